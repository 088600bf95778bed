package com.vivo.pointsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks: post, postDelayed and runOnMainThread on the main thread (views, web
 * views and image loads), runInBackground on one background thread in order.
 */
public final class PointExecutor {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private PointExecutor() {
    }

    public static void post(Task task) {
        MAIN_HANDLER.post(task);
    }

    public static void postDelayed(Task task, long delayMillis) {
        MAIN_HANDLER.postDelayed(task, delayMillis);
    }

    /**
     * Removes a task posted with post or postDelayed that has not run yet.
     */
    public static void cancel(Task task) {
        MAIN_HANDLER.removeCallbacks(task);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnMainThread(Task task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    public static void runInBackground(Task task) {
        BACKGROUND.execute(task);
    }
}
