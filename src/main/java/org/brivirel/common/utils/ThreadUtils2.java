package org.brivirel.common.utils;

import android.os.Handler;
import android.os.Looper;

import org.brivirel.common.executors.BackgroundExecutor;

/** Main-thread and background helpers of the runtime. */
public class ThreadUtils2 {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isBackgroundThread() {
        return !isMainThread();
    }

    /** Throws when called off the main thread. */
    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    /** Runs r at once when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void post(Runnable r) {
        MAIN_HANDLER.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    public static void postOnUiThreadDelayed(Runnable r, long delayMillis) {
        MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    public static void execute(Runnable r) {
        BackgroundExecutor.getInstance().execute(r);
    }

    public static void executeAsync(Runnable r) {
        execute(r);
    }

    /** Runs r at once when off the main thread, else hands it to the background pool. */
    public static void runInBackground(Runnable r) {
        if (isBackgroundThread()) {
            r.run();
        } else {
            execute(r);
        }
    }
}
