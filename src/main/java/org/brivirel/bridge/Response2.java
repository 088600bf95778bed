package org.brivirel.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a feature answers to a request: a status code and its content (a JSONObject, JSONArray,
 * string, number, boolean or script value). Code 0 is success; the others name the failure.
 */
public class Response2 {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 100;
    public static final int CODE_GENERIC_ERROR = 200;
    public static final int CODE_USER_DENIED = 201;
    public static final int CODE_ILLEGAL_ARGUMENT = 202;
    public static final int CODE_FEATURE_ERROR = 203;
    public static final int CODE_TIMEOUT = 204;
    public static final int CODE_TOO_MANY_REQUEST = 205;
    public static final int CODE_BUSY = 206;
    public static final int CODE_REFUSED = 207;
    public static final int CODE_NOT_SUPPORTED_FEATURE = 208;

    public static final Response2 SUCCESS = new Response2(CODE_SUCCESS, "success");
    public static final Response2 CANCEL = new Response2(CODE_CANCEL, "cancel");
    public static final Response2 ERROR = new Response2(CODE_GENERIC_ERROR, "generic error");
    public static final Response2 USER_DENIED = new Response2(CODE_USER_DENIED, "user denied");
    public static final Response2 NO_ACTION = new Response2(CODE_FEATURE_ERROR, "no such action");
    public static final Response2 NOT_SUPPORTED = new Response2(CODE_FEATURE_ERROR, "not supported");
    public static final Response2 TOO_MANY_REQUEST =
            new Response2(CODE_TOO_MANY_REQUEST, "too many requests");
    public static final Response2 LAST_REQUEST_BUSY =
            new Response2(CODE_BUSY, "last request not finished");
    public static final Response2 SUCCESS_REFUSED = new Response2(CODE_REFUSED, "user refused");
    public static final Response2 DENIED_UNSUPPORTED_FEATURE =
            new Response2(CODE_NOT_SUPPORTED_FEATURE, "feature not supported for this app");

    private final int code;
    private final Object content;

    public Response2(Object content) {
        this(CODE_SUCCESS, content);
    }

    public Response2(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    /** USER_DENIED, or with forbidden set, the denial that will not ask the user again. */
    public static Response2 getUserDeniedResponse(boolean forbidden) {
        return forbidden ? new Response2(CODE_USER_DENIED, "user denied, never ask again")
                : USER_DENIED;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("content", content == null ? JSONObject.NULL : content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
