package org.brivirel.render.jsruntime;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;

/**
 * Stand-in for the thread of the script engine that runs an app's pages. This build has no script
 * engine: the thread and its feature bridge run, and responses meant for the script are logged and
 * dropped.
 */
public class JsThread extends HandlerThread {

    private static final String TAG = "JsThread";

    private final Handler handler;
    private final ExtensionManager bridgeManager;

    public JsThread(HybridManager hybridManager) {
        super("JsThread");
        start();
        handler = new Handler(getLooper());
        bridgeManager = new ExtensionManager(this, hybridManager);
    }

    public ExtensionManager getBridgeManager() {
        return bridgeManager;
    }

    public void postInJsThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void postCallback(final String callbackId, final Response2 response) {
        postInJsThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "no script engine; callback " + callbackId + " dropped: " + response);
            }
        });
    }
}
