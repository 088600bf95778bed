package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.os.Handler;
import android.util.SparseArray;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8RuntimeException;

import org.brivirel.vcard.render.jsruntime.V8ValueUtils;

/**
 * The timers of a card's J2V8 runtime. It makes setTimeout, setInterval, clearTimeout and
 * clearInterval global functions of the runtime (so its own handle may be released); the script
 * keeps the timer id, and when the time comes the runtime's thread calls the script's
 * __timerCallback(id), as the web app runtime's timers do.
 */
public class V8Timer extends V8Object {
    private final V8 v8;
    private final Handler handler;
    private final V8ErrorListener errorListener;
    private final SparseArray<Runnable> timers = new SparseArray<>();

    public V8Timer(V8 v8, Handler handler, V8ErrorListener errorListener) {
        super(v8);
        this.v8 = v8;
        this.handler = handler;
        this.errorListener = errorListener;
        v8.registerJavaMethod(this, "setTimeout", "setTimeout", new Class[]{int.class, long.class});
        v8.registerJavaMethod(this, "setInterval", "setInterval", new Class[]{int.class, long.class});
        v8.registerJavaMethod(this, "clearTimeout", "clearTimeout", new Class[]{int.class});
        v8.registerJavaMethod(this, "clearInterval", "clearInterval", new Class[]{int.class});
    }

    public void setTimeout(int timerId, long delay) {
        schedule(timerId, delay, false);
    }

    public void setInterval(int timerId, long period) {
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
        if (v8.isReleased()) {
            return;
        }
        V8Array args = new V8Array(v8).push(timerId);
        try {
            v8.executeVoidFunction("__timerCallback", args);
        } catch (V8RuntimeException e) {
            errorListener.onError(e);
        } finally {
            V8ValueUtils.release(args);
        }
    }

    private void cancel(int timerId) {
        Runnable task = timers.get(timerId);
        if (task != null) {
            handler.removeCallbacks(task);
            timers.remove(timerId);
        }
    }

    /** Cancels every pending timer and releases the handle. */
    @Override
    public void release() {
        for (int i = 0; i < timers.size(); i++) {
            handler.removeCallbacks(timers.valueAt(i));
        }
        timers.clear();
        super.release();
    }
}
