package org.brivirel.webviewapp.jsruntime;

import android.os.HandlerThread;

import com.eclipsesource.v8.V8;

/**
 * The script runtime of one web app: a V8 runtime made on, and used only from, the app's
 * WebJsThread.
 */
public class JsContext {
    private final HandlerThread jsThread;
    private V8 v8;

    public JsContext(HandlerThread jsThread) {
        this.jsThread = jsThread;
        this.v8 = V8.createV8Runtime();
    }

    public HandlerThread getJsThread() {
        return jsThread;
    }

    public V8 getV8() {
        return v8;
    }

    /** Releases the runtime; getV8 answers null afterwards. */
    public void dispose() {
        if (v8 != null && !v8.isReleased()) {
            v8.release(false);
        }
        v8 = null;
    }
}
