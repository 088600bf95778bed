package com.vivo.hybrid.game.jsruntime;

import android.text.TextUtils;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Feature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.FeatureMap;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the script's calls to the game features: the feature named in the feature table is made
 * once per game, the request built from the call, and the action run on the calling thread (SYNC,
 * CALLBACK) or on an executor (ASYNC), whose result goes back by the call's callback id. Answers
 * reach the script through its "execInvokeCallback" function.
 */
public class AsyncDispatcher {

    private static final String TAG = "AsyncDispatcher";
    private static final String JS_CALLBACK_FUNCTION = "execInvokeCallback";
    /** Stateless (every call goes to the GameRuntime singleton): one serves all requests. */
    private static final GameNativeInterface NATIVE_INTERFACE = new GameNativeInterface();

    /** The executor of asynchronous actions whose feature names none. */
    public static final Executor defaultExecutor = Executors.newCachedThreadPool();
    /** One thread in call order, for the file features whose actions must not overlap. */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final Executor executor = EXECUTOR;
    /** What an asynchronous call answers at once; its result follows by callback. */
    public static final Response asyncResponse = new Response(Response.CODE_SUCCESS, "async");

    private final Map<String, AbstractHybridFeature> mFeatures = new ConcurrentHashMap<>();

    /** A callback id the script can be answered by: given, and not -1 (no callback). */
    public static boolean isValid(String callbackId) {
        return !TextUtils.isEmpty(callbackId) && !"-1".equals(callbackId);
    }

    /** Runs a feature's action on an executor and sends the response to the request's callback. */
    public static class AsyncTask2 implements Runnable {
        private final AbstractHybridFeature mFeature;
        private final Request mRequest;
        private final Executor mExecutor;

        public AsyncTask2(AbstractHybridFeature feature, Request request, Executor executor) {
            mFeature = feature;
            mRequest = request;
            mExecutor = executor == null ? defaultExecutor : executor;
        }

        public void execute() {
            mExecutor.execute(this);
        }

        @Override
        public void run() {
            Response response = mFeature.invoke(mRequest);
            // an asynchronous action's SUCCESS only acknowledges the call: its result comes by callback
            if (response != null && response != Response.SUCCESS && mRequest.getCallback() != null) {
                mRequest.getCallback().callback(response);
            }
        }
    }

    /** Runs action of feature with rawParams; the answer as JSON text. */
    public String invoke(String pkg, String featureName, String action, String rawParams, int callbackId) {
        Response response = dispatch(pkg, featureName, action, rawParams, null, callbackId);
        return response == null ? null : response.toString();
    }

    /** Runs action of feature with params that may carry an array buffer; the Response. */
    public Object invokeWithData(String pkg, String featureName, ParamsObject params, String action, int callbackId) {
        return dispatch(pkg, featureName, action, null, params, callbackId);
    }

    /** Answers the script's callback callbackId with response. */
    public void sendCallback(Response response, String callbackId, boolean keepCallback) {
        if (response == null || !isValid(callbackId)) {
            return;
        }
        GameRuntime.getInstance().executeJavascriptFunction(JS_CALLBACK_FUNCTION, false,
                callbackId, response.toString(), String.valueOf(keepCallback));
    }

    private Response dispatch(String pkg, String featureName, String action, String rawParams,
            ParamsObject params, int callbackId) {
        AbstractHybridFeature feature = getFeature(featureName);
        if (feature == null) {
            LogUtils.logWarning(TAG, "no feature " + featureName + " for " + pkg);
            return Response.NO_MODULE;
        }
        ParamsRequest request = new ParamsRequest();
        request.setAction(action);
        if (params != null) {
            request.setRawParams(params);
            request.setArrayBuffer(params.getArrayBuffer());
        } else {
            request.setRawParams(rawParams);
        }
        request.setApplicationContext(GameRuntime.getInstance().getApplicationContext());
        request.setNativeInterface(NATIVE_INTERFACE);
        Extension.Mode mode = feature.getInvocationMode(request);
        request.setCallback(new GameCallback(String.valueOf(callbackId), mode));
        if (mode == Extension.Mode.SYNC || mode == Extension.Mode.CALLBACK) {
            return feature.invoke(request);
        }
        new AsyncTask2(feature, request, feature.getExecutor(request)).execute();
        return asyncResponse;
    }

    /** The feature the table names, made on first use; null when it names none or it cannot be made. */
    private AbstractHybridFeature getFeature(String name) {
        if (name == null) {
            return null;
        }
        AbstractHybridFeature feature = mFeatures.get(name);
        if (feature != null) {
            return feature;
        }
        Map<String, ? extends Feature> table = FeatureMap.getFeatureMap();
        Feature metadata = table == null ? null : table.get(name);
        if (metadata == null) {
            return null;
        }
        try {
            feature = (AbstractHybridFeature) Class.forName(metadata.getModule()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogUtils.logError(TAG, "cannot make feature " + name, e);
            return null;
        }
        AbstractHybridFeature previous = mFeatures.putIfAbsent(name, feature);
        return previous == null ? feature : previous;
    }
}
