package com.vivo.ad.mobilead;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's threads: a pool for requests, downloads and reports, and the main thread's handler for
 * callbacks to the app and for timeouts (a delayed task can be taken back with cancel/remove).
 */
public class TaskExecutor {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new NamedThreadFactory("ad-worker"));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }

    public static void executeInit(Runnable task) {
        WORKER.execute(task);
    }

    public static void runInBackground(Runnable task) {
        WORKER.execute(task);
    }

    public static void runOnWorker(Runnable task) {
        WORKER.execute(task);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return WORKER.submit(task);
    }

    public static Future<?> submit(Runnable task) {
        return WORKER.submit(task);
    }

    public static <T> Future<T> executeRequest(Callable<T> task) {
        return WORKER.submit(task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    /**
     * Runs a timeout task after delayMillis; cancel/remove takes it back before it runs.
     */
    public static void execute(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void schedule(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void submitDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void cancel(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void remove(Runnable task) {
        MAIN.removeCallbacks(task);
    }

    public static void removeTask(Runnable task) {
        MAIN.removeCallbacks(task);
    }
}
