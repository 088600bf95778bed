package com.vivo.hybrid.game.runtime.brivirel.tm;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Run task in main thread after some time.
     *
     * @param runnable The task runnable.
     * @param delay The time gap of running delay, in milliseconds.
     * @return Whether the task was placed in the message queue.
     */
    public static boolean postDelayed(Runnable runnable, long delay) {
        if (runnable == null) {
            return false;
        }
        // False means the main looper is quitting. A negative delay is treated as zero.
        return mMainHandler.postDelayed(runnable, delay);
    }

    /**
     * Run the specified task in main thread.
     *
     * @param runnable The task runnable.
     * @return Whether the task was placed in the message queue.
     */
    public static boolean post(Runnable runnable) {
        if (runnable == null) {
            return false;
        }
        return mMainHandler.post(runnable);
    }

    /**
     * Remove callbacks of main thread.
     *
     * @param runnable The task runnable to be removed.
     */
    public static void removeCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mMainHandler.removeCallbacks(runnable);
    }

    public static void removeAllCallbacks() {
        // The null token clears every pending callback and message on the shared main handler,
        // including those posted by other callers.
        mMainHandler.removeCallbacksAndMessages(null);
    }

}
