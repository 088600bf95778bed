package org.brivirel.vcard.bridge;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.quickjs.JSContext;
import com.quickjs.JSObject;

import java.util.HashMap;
import java.util.Map;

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

    /** The answer as an object of the card's J2V8 runtime: {code, content}. */
    public V8Object toJsValue(V8 v8) {
        if (content instanceof JsParams) {
            V8Object result = new V8Object(v8);
            result.add("code", code);
            V8Object object = ((JsParams) content).toV8Object(v8);
            result.add("content", object);
            object.release();
            return result;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("content", content);
        return V8ObjectUtils.toV8Object(v8, result);
    }

    /** The answer as an object of the card's QuickJS runtime: {code, content}. */
    public JSObject toJsValue(JSContext context) {
        try {
            return new JSObject(context, new JSONObject(toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
