package org.brivirel.vcard.bridge;

import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a feature call: a code (CODE_SUCCESS or an error code) and its content, a message
 * for an error and the result data for a success.
 */
public class BridgeResponse {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 100;
    public static final int CODE_GENERIC_ERROR = 200;
    public static final int CODE_NO_ACTION = 404;

    public static final BridgeResponse SUCCESS = new BridgeResponse(CODE_SUCCESS, "success");
    public static final BridgeResponse ERROR = new BridgeResponse(CODE_GENERIC_ERROR, "generic error");
    public static final BridgeResponse NO_ACTION = new BridgeResponse(CODE_NO_ACTION, "no such action");
    /**
     * Returned by a call that answers later through its callback.
     */
    public static final BridgeResponse NO_RESULT = new BridgeResponse(CODE_SUCCESS, null);

    private final int code;
    private final Object content;

    public BridgeResponse(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public BridgeResponse(int code) {
        this(code, null);
    }

    public BridgeResponse(Object content) {
        this(CODE_SUCCESS, content);
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("content", content == null ? JSONObject.NULL
                    : content instanceof JsParams ? ((JsParams) content).toJson() : wrap(content));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Maps and collections as JSON objects and arrays; anything JSON cannot hold as its text.
     */
    private static Object wrap(Object content) {
        Object wrapped = JSONObject.wrap(content);
        return wrapped != null ? wrapped : String.valueOf(content);
    }
}
