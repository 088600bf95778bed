/*
 * Routes calls from the JS side into a feature instance and packs the result into a ParamsObject.
 * jsInvoke wraps a JSON string and an optional byte buffer, and baseInvoke passes them to
 * invokeImpl. invokeImpl builds a request through buildRequest and either runs it inline or queues
 * it on an executor. The response's JSON goes under a "data" key, and byte[] content becomes the
 * array buffer. A "destroy" action also releases the native peer on the JS thread through
 * finalizeNativeObject.
 */
package com.vivo.hybrid.game.feature;

import com.cocos.game.JNI;
import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.jsruntime.AsyncDispatcher;
import com.vivo.hybrid.game.jsruntime.CachedResponse;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.ParamsObject;
import com.vivo.hybrid.game.jsruntime.ParamsRequest;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.HybridManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.PageContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public abstract class GameMultiInstanceFeature extends CallbackHybridFeature {
    private static final String INVOKE_ACTION = "action";
    private static final String INVOKE_PARAMS = "params";
    private static final String INVOKE_CALLBACK = "callback";
    private static final String TAG = "GameMultiInstanceFeature-JsBridge";
    public static final String ACTION_DESTROY = "destroy";

    protected String mParams;

    public GameMultiInstanceFeature(String params) {
        this.mParams = params;
    }

    private Object jsInvoke(String dataString, byte[] arrayBuffer) {
        ParamsObject paramsObject = new ParamsObject();
        paramsObject.setDataString(dataString);
        paramsObject.setArrayBuffer(arrayBuffer);
        return baseInvoke(paramsObject);
    }

    /**
     * Only the first data string is parsed, and it must be a JSON object with "action", "params"
     * and "callback" keys. A missing key becomes an empty string through optString. Malformed JSON
     * throws, and invokeImpl turns that into a null response.
     */
    protected Request buildRequest(ParamsObject jsObject) throws Exception {
        JSONObject data = new JSONObject(jsObject.getDataString()[0]);
        ParamsRequest request = new ParamsRequest();
        request.setAction(data.optString(INVOKE_ACTION));
        request.setRawParams(data.optString(INVOKE_PARAMS));
        request.setArrayBuffer(jsObject.getArrayBuffer());
        request.setApplicationContext(GameRuntime.getInstance().getApplicationContext());
        // The callback carries only the JS callback id. The manager, page context and mode are
        // null because JsCallback sends replies through GameRuntime.
        request.setCallback(new JsCallback(null, null, data.optString(INVOKE_CALLBACK), null));
        return request;
    }

    protected Object baseInvoke(ParamsObject jsObject) {

        ParamsObject result = new ParamsObject();
        // The request runs before the destroy check, so the feature handles "destroy" itself
        // before the native peer is released.
        Response response = invokeImpl(jsObject);
        try {
            // The data string is parsed a second time here. If it is not valid JSON, the exception
            // is caught below and the result returned so far is kept.
            if (ACTION_DESTROY.equals(new JSONObject(jsObject.getDataString()[0]).optString(INVOKE_ACTION))) {
                finalizeNativeObject();
            }
            if (response == null) {
                // A failed build or invocation gives an empty ParamsObject, not null.
                return result;
            }

            if (response.toJSON() != null) {
                JSONObject resultDataString = new JSONObject();
                resultDataString.put("data", response.toJSON());
                result.setDataString(resultDataString.toString());
            }

            // Binary content is forwarded only for a CachedResponse; any other response type
            // returns only its JSON.
            if (response instanceof CachedResponse && response.getContent() instanceof byte[]) {
                result.setArrayBuffer((byte[]) response.getContent());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    private Response invokeImpl(ParamsObject request) {
        try {
            Request signedRequest = buildRequest(request);
            Extension.Mode mode = getInvocationMode(signedRequest);
            // SYNC and CALLBACK modes run on the calling thread; every other mode is handled as
            // async.
            if (mode == Extension.Mode.SYNC || mode == Extension.Mode.CALLBACK) {
                return invokeInner(signedRequest);
            } else {
                // async
                Executor executor = getExecutor(signedRequest);
                // Falls back to the shared default executor when the feature supplies none.
                if (executor == null) {
                    executor = AsyncDispatcher.defaultExecutor;
                }
                new AsyncDispatcher.AsyncTask2(this, signedRequest, executor).execute();
                // The caller gets a shared placeholder response at once, while the work itself
                // runs on the executor.
                return AsyncDispatcher.asyncResponse;
            }
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "invokeImpl exception:", e);
            return null;
        }
    }

    /**
     * Turns a binary class name into slash form, for example com.vivo.Foo becomes com/vivo/Foo.
     * The dot is escaped because replaceAll takes a regex, and nested-class '$' separators are
     * left as they are.
     */
    public static String getClassPath(Class clazz) {
        String name = clazz.getName();
        return name.replaceAll("\\.", "/");
    }

    /**
     * Posted to the JS thread so the native call is made there, passing this object's id with an
     * empty ParamsObject and a true flag.
     */
    public void finalizeNativeObject() {
        GameRuntime.getInstance().runOnJsThread(new Runnable() {
            @Override
            public void run() {
                JNI.nativeHandleJavaObjectCallBack(getJavaObjectId(), new ParamsObject(), true);
            }
        });
    }

    public static class JsCallback extends Callback {
        public JsCallback(HybridManager hybridManager,
                          PageContext pageContext, String jsCallback, Extension.Mode mode) {
            super(hybridManager, pageContext, jsCallback, mode);
        }

        @Override
        public void callback(Response response, boolean keepCallback) {
            // Replies go through GameRuntime using the stored callback id, so the null hybrid
            // manager and page context are never needed.
            GameRuntime.getInstance().jsCallback(response, mJsCallback, keepCallback);
        }
    }
}
