package com.vivo.hybrid.game.runtime.hapjs.bridge;

import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.JavaSerializeObject;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of a feature from the script: the action, its raw parameters (a JSON string), the
 * callback that carries the answer back, and the app and activity it runs for.
 */
public class Request {
    private String mAction;
    private Object mRawParams;
    private Callback mCallback;
    private ApplicationContext mApplicationContext;
    private NativeInterface mNativeInterface;

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getRawParams() {
        return mRawParams == null ? null : mRawParams.toString();
    }

    public void setRawParams(Object rawParams) {
        mRawParams = rawParams;
    }

    /** The raw parameters as a JSON object; null when there are none. */
    public JSONObject getJSONParams() throws JSONException {
        String rawParams = getRawParams();
        if (rawParams == null || rawParams.isEmpty()) {
            return null;
        }
        return new JSONObject(rawParams);
    }

    /** The raw parameters as a SerializeObject; an empty one when there are none. */
    public SerializeObject getSerializeParams() throws SerializeException {
        if (mRawParams instanceof SerializeObject) {
            return (SerializeObject) mRawParams;
        }
        try {
            JSONObject params = getJSONParams();
            return params == null ? new JavaSerializeObject() : new JavaSerializeObject(params);
        } catch (JSONException e) {
            throw new SerializeException("Fail to parse params", e);
        }
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        mApplicationContext = applicationContext;
    }

    public NativeInterface getNativeInterface() {
        return mNativeInterface;
    }

    public void setNativeInterface(NativeInterface nativeInterface) {
        mNativeInterface = nativeInterface;
    }

    @Override
    public String toString() {
        return "action:" + mAction + ", rawParams:" + mRawParams;
    }
}
