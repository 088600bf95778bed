package org.brivirel.bridge;

import android.text.TextUtils;
import android.util.Log;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.render.jsruntime.JsThread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the feature calls of one app's script: invoke finds the feature in MetaDataSet, makes its
 * extension once, and hands it a Request. A SYNC method answers through the return value; the
 * others run in the background and answer through the callback, which callback() passes to the
 * script's thread. A callback id of "-1" or none means the script asked for no answer.
 */
public class ExtensionManager {

    private static final String TAG = "ExtensionManager";
    private static final String NO_CALLBACK = "-1";

    private final JsThread jsThread;
    protected HybridManager hybridManager;
    private final Map<String, FeatureExtension> extensions = new ConcurrentHashMap<>();

    public ExtensionManager(JsThread jsThread, HybridManager hybridManager) {
        this.jsThread = jsThread;
        this.hybridManager = hybridManager;
    }

    /** The manager of the app whose script calls run here (a preloaded thread gets it when its app is known). */
    public void setHybridManager(HybridManager hybridManager) {
        this.hybridManager = hybridManager;
    }

    public static boolean isValidCallback(String callbackId) {
        return !TextUtils.isEmpty(callbackId) && !NO_CALLBACK.equals(callbackId);
    }

    public Response2 invoke(String feature, String action, String rawParams, String callbackId,
                            int instanceId) {
        return invoke(feature, action, rawParams, callbackId, instanceId, null);
    }

    /** As invoke, but an asynchronous answer goes to answer (when given) instead of the script. */
    public Response2 invoke(String feature, String action, String rawParams, String callbackId,
                            int instanceId, final Callback2 answer) {
        FeatureDefinition definition = MetaDataSet.getInstance().getFeature(feature);
        FeatureDefinition.Method method = definition == null ? null : definition.getMethod(action);
        if (method == null) {
            Log.w(TAG, "no such action: " + feature + "." + action);
            return new Response2(Response2.CODE_FEATURE_ERROR, "no such action: " + feature + "." + action);
        }
        final FeatureExtension extension;
        try {
            extension = getExtension(definition);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return AbstractExtension.getExceptionResponse(action, e);
        }
        final Request request = new Request();
        request.setAction(action)
                .setRawParams(rawParams)
                .setJsCallback(callbackId)
                .setInstanceId(instanceId < 0 ? null : String.valueOf(instanceId))
                .setCallback(answer == null ? new Callback(this, callbackId, method.mode)
                        : new Callback(this, callbackId, method.mode) {
                            @Override
                            public void callback(Response2 response) {
                                answer.callback(response);
                            }
                        })
                .setHybridManager(hybridManager);
        if (hybridManager != null) {
            request.setApplicationContext(hybridManager.getHapContext())
                    .setView(hybridManager.getHybridView())
                    .setNativeInterface(hybridManager.getHost() instanceof NativeInterface
                            ? (NativeInterface) hybridManager.getHost() : new NativeInterface(hybridManager))
                    .setHapEngine(hybridManager.getHapEngine());
        }
        if (method.mode == ApiTypes.ExecutionMode.SYNC) {
            return run(extension, request);
        }
        java.util.concurrent.Executor executor = extension.getExecutor(request);
        if (executor == null && extension instanceof org.brivirel.webviewapp.bridge.WebFeatureExtension) {
            executor = ((org.brivirel.webviewapp.bridge.WebFeatureExtension) extension).getExtensionHandler(request);
        }
        (executor == null ? BackgroundExecutor.getInstance() : executor).execute(new Runnable() {
            @Override
            public void run() {
                Response2 response = ExtensionManager.this.run(extension, request);
                if (response != null) {
                    request.getCallback().callback(response);
                }
            }
        });
        return null;
    }

    private Response2 run(FeatureExtension extension, Request request) {
        try {
            return extension.invoke(request);
        } catch (Exception e) {
            return AbstractExtension.getExceptionResponse(request, e);
        }
    }

    private FeatureExtension getExtension(FeatureDefinition definition)
            throws ReflectiveOperationException {
        FeatureExtension extension = extensions.get(definition.getName());
        if (extension == null) {
            extension = (FeatureExtension) Class.forName(definition.getClassName())
                    .getDeclaredConstructor().newInstance();
            extensions.put(definition.getName(), extension);
        }
        return extension;
    }

    /** Passes a response to the script, under the callback id it gave with the call. */
    public void callback(Response2 response, String callbackId) {
        if (jsThread != null && isValidCallback(callbackId)) {
            jsThread.postCallback(callbackId, response);
        }
    }
}
