package org.brivirel.render.jsruntime;

import android.content.Context;

/**
 * Keeps the script engine's thread of a precreated process: preload starts it before an app is
 * known, so that the app's launch does not wait for it.
 */
public class JsRuntimeManager {

    private static final JsRuntimeManager INSTANCE = new JsRuntimeManager();

    private JsThread preloadedThread;

    public static JsRuntimeManager getInstance() {
        return INSTANCE;
    }

    /** Starts the engine's thread once; later calls keep the one started. */
    public synchronized void preload(Context context) {
        if (preloadedThread == null) {
            preloadedThread = new JsThread(null);
        }
    }

    /** Hands the preloaded thread to the app that launches, once; null when none was preloaded. */
    public synchronized JsThread take() {
        JsThread thread = preloadedThread;
        preloadedThread = null;
        return thread;
    }
}
