package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.os.Handler;
import android.util.SparseArray;

import com.quickjs.JSArray;
import com.quickjs.JSContext;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.render.jsruntime.JsValueReleaser;

/**
 * The timers of a card's QuickJS runtime: QuickJsServiceThread makes each public method a global
 * function taking the script's arguments ([timerId, delay] or [timerId]); when the time comes the
 * runtime's thread calls the script's __timerCallback(id), as the J2V8 runtime's timers do.
 */
public class QuickJSTimer {
    private static final String TAG = "QuickJSTimer";

    private final JSContext jsContext;
    private final Handler handler;
    private final SparseArray<Runnable> timers = new SparseArray<>();

    public QuickJSTimer(JSContext jsContext, Handler handler) {
        this.jsContext = jsContext;
        this.handler = handler;
    }

    public void setTimeout(JSArray args) {
        schedule(args.getInteger(0), (long) args.getDouble(1), false);
    }

    public void setInterval(JSArray args) {
        schedule(args.getInteger(0), (long) args.getDouble(1), true);
    }

    public void clearTimeout(JSArray args) {
        cancel(args.getInteger(0));
    }

    public void clearInterval(JSArray args) {
        cancel(args.getInteger(0));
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
        JSArray args = new JSArray(jsContext).push(timerId);
        try {
            jsContext.executeVoidFunction("__timerCallback", args);
        } catch (RuntimeException e) {
            CardLogger.error(TAG, "timer callback failed", e);
        } finally {
            JsValueReleaser.release(args);
        }
    }

    private void cancel(int timerId) {
        Runnable task = timers.get(timerId);
        if (task != null) {
            handler.removeCallbacks(task);
            timers.remove(timerId);
        }
    }
}
