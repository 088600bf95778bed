package org.dornetor.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a feature answers to a request: a status code and its content (a JSONObject, JSONArray,
 * string, number, boolean or script value). Code 0 is success; the others name the failure.
 */
public class ApiResult {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 100;
    public static final int CODE_GENERIC_ERROR = 200;
    public static final int CODE_USER_DENIED = 201;
    public static final int CODE_ILLEGAL_ARGUMENT = 202;
    public static final int CODE_FEATURE_ERROR = 203;
    public static final int CODE_TIMEOUT = 204;
    public static final int CODE_TOO_MANY_REQUEST = 205;
    public static final int CODE_BUSY = 206;
    public static final int CODE_SERIALIZE_ERROR = 209;
    public static final int CODE_IO_ERROR = 300;
    public static final int CODE_NO_APP_INFO = 1001;

    public static final ApiResult SUCCESS = new ApiResult(CODE_SUCCESS, "success");
    public static final ApiResult CANCEL = new ApiResult(CODE_CANCEL, "cancel");
    public static final ApiResult USER_CANCEL = new ApiResult(CODE_CANCEL, "user cancel");
    public static final ApiResult ABORTED = new ApiResult(CODE_CANCEL, "aborted");
    public static final ApiResult ERROR = new ApiResult(CODE_GENERIC_ERROR, "generic error");
    public static final ApiResult FAILURE = new ApiResult(CODE_GENERIC_ERROR, "failure");
    public static final ApiResult USER_DENIED = new ApiResult(CODE_USER_DENIED, "user denied");
    public static final ApiResult NO_ACTION = new ApiResult(CODE_FEATURE_ERROR, "no such action");
    public static final ApiResult NOT_SUPPORTED = new ApiResult(CODE_FEATURE_ERROR, "not supported");
    public static final ApiResult TOO_MANY_REQUESTS =
            new ApiResult(CODE_TOO_MANY_REQUEST, "too many requests");
    public static final ApiResult BUSY = new ApiResult(CODE_BUSY, "busy");
    public static final ApiResult REQUEST_NOT_FINISHED =
            new ApiResult(CODE_BUSY, "last request not finished");
    public static final ApiResult SERIALIZE_ERROR =
            new ApiResult(CODE_SERIALIZE_ERROR, "serialize error");
    public static final ApiResult NO_APP_INFO = new ApiResult(CODE_NO_APP_INFO, "no app info");

    private final int code;
    private final Object content;

    public ApiResult(Object content) {
        this(CODE_SUCCESS, content);
    }

    public ApiResult(int code, Object content) {
        this.code = code;
        this.content = content;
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
