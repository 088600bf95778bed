package org.brivirel.webviewapp.jsruntime;

import android.os.Handler;
import android.util.SparseArray;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

/**
 * The timers of a web app's script: setTimeout/setInterval register a timer id the script keeps,
 * and when the time comes the thread calls the script's __timerCallback(id) on its own looper.
 */
public class WebJsBridgeTimer extends V8Object {
    private final WebJsThread jsThread;
    private final Handler handler;
    private final SparseArray<Runnable> timers = new SparseArray<>();

    public WebJsBridgeTimer(WebJsThread jsThread, Handler handler) {
        super(jsThread.getV8());
        this.jsThread = jsThread;
        this.handler = handler;
    }

    public void setTimeout(final int timerId, long delay) {
        schedule(timerId, delay, false);
    }

    public void setInterval(final int timerId, long period) {
        schedule(timerId, period, true);
    }

    public void clearTimeout(int timerId) {
        cancel(timerId);
    }

    public void clearInterval(int timerId) {
        cancel(timerId);
    }

    private void schedule(final int timerId, final long delay, final boolean repeat) {
        cancel(timerId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (repeat) {
                    handler.postDelayed(this, Math.max(0, delay));
                } else {
                    timers.remove(timerId);
                }
                fire(timerId);
            }
        };
        timers.put(timerId, task);
        handler.postDelayed(task, Math.max(0, delay));
    }

    private void fire(int timerId) {
        if (jsThread.getV8() == null || jsThread.getV8().isReleased()) {
            return;
        }
        V8Array args = new V8Array(jsThread.getV8()).push(timerId);
        try {
            jsThread.getV8().executeVoidFunction("__timerCallback", args);
        } finally {
            args.release();
        }
    }

    private void cancel(int timerId) {
        Runnable task = timers.get(timerId);
        if (task != null) {
            handler.removeCallbacks(task);
            timers.remove(timerId);
        }
    }

    /** Cancels every pending timer. */
    void clear() {
        for (int i = 0; i < timers.size(); i++) {
            handler.removeCallbacks(timers.valueAt(i));
        }
        timers.clear();
    }
}
