package com.vivo.hybrid.game.runtime.hapjs.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game feature answers to a request: a status code and its content. Code 0 is success; the
 * others name the failure. The alliance responses answer true or false as their content, as the
 * quick app alliance interfaces expect.
 */
public class Response {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 100;
    public static final int CODE_GENERIC_ERROR = 200;
    public static final int CODE_USER_DENIED = 201;
    public static final int CODE_ILLEGAL_ARGUMENT = 202;
    public static final int CODE_FEATURE_ERROR = 1000;

    public static final Response SUCCESS = new Response(CODE_SUCCESS, "success");
    public static final Response CANCEL = new Response(CODE_CANCEL, "cancel");
    public static final Response ERROR = new Response(CODE_GENERIC_ERROR, "generic error");
    public static final Response USER_DENIED = new Response(CODE_USER_DENIED, "user denied");
    public static final Response NO_MODULE = new Response(CODE_FEATURE_ERROR, "no such module");
    public static final Response SUCCESS_ALLIANCE = new Response(CODE_SUCCESS, true);
    public static final Response ERROR_ALLIANCE = new Response(CODE_GENERIC_ERROR, false);

    private final int mCode;
    private final Object mContent;
    private final int mJavaObjectId;
    private long mLength;

    public Response(Object content) {
        this(CODE_SUCCESS, content);
    }

    public Response(int code, Object content) {
        this(code, content, 0);
    }

    /** A response for the feature instance the native side knows by javaObjectId. */
    public Response(int code, Object content, int javaObjectId) {
        mCode = code;
        mContent = content;
        mJavaObjectId = javaObjectId;
    }

    public int getCode() {
        return mCode;
    }

    public Object getContent() {
        return mContent;
    }

    public int getJavaObjectId() {
        return mJavaObjectId;
    }

    /** The byte length of the content, where a caller records one (cached file data). */
    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", mCode);
            json.put("content", mContent == null ? JSONObject.NULL : mContent);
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
