package org.brivirel.common.utils;

import android.os.Handler;
import android.os.Looper;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * Threads: isMainThread(); runOnMainThread(r) posts r to the main thread; runOnUiThread(r) runs r
 * on the main thread, at once when already there; runAsync(r) runs r on the background executor.
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runAsync(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }
}
