/*
 * Keeps five dedicated HandlerThreads, each created and started when the class loads, and routes
 * tasks to them by purpose. Tasks posted to the same handler run one at a time in posting order,
 * while different handlers run concurrently with each other. Null tasks are logged and dropped
 * rather than posted. The performance thread's Looper is also handed out to callers.
 */
package com.vivo.hybrid.game.runtime.brivirel.tm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.hybrid.log.Logger;

/**
 * Schedules tasks on named background handler threads.
 */
public class WorkerThread {
    private static final String TAG = "WorkerThread";

    /**
     * These initializers start all five threads on first use of the class, and nothing in this
     * class stops them.
     */
    private static Handler sScheduleHandler = makeScheduleHandler("Game # Schedule");
    private static Handler sDBScheduleHandler = makeScheduleHandler("Game # handlerDb");
    private static Handler sMMKVScheduleHandler = makeScheduleHandler("Game # handlerMMKV");
    private static Handler sJSAssistScheduleHandler = makeScheduleHandler("Game # JSAssist");
    private static Handler sPerformanceScheduleHandler = makeScheduleHandler("Game # Performance");

    /**
     * The thread must be started first, because getLooper returns null for a thread that is not
     * alive. After start, getLooper blocks until the Looper is ready.
     */
    public static Handler makeScheduleHandler(String name) {
        HandlerThread workerThread = new HandlerThread(name);
        workerThread.start();
        return new Handler(workerThread.getLooper());
    }

    /**
     * Same as the overload above, but the thread runs at the given priority.
     */
    public static Handler makeScheduleHandler(String name, int priority) {
        HandlerThread workerThread = new HandlerThread(name, priority);
        workerThread.start();
        return new Handler(workerThread.getLooper());
    }

    /**
     * Run the specified task in worker thread.
     * @param runnable The task runnable.
     */
    @Deprecated
    public static void run(Runnable runnable) {
        if (runnable == null) {
            Logger.error(TAG, "runnable cannot be null");
            return;
        }
        sScheduleHandler.post(runnable);
    }

    /**
     * Removes pending posts only from the general schedule handler used by run and runDelay. Tasks
     * queued on the other four handlers are unaffected.
     */
    public static void removeCallbacks(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        sScheduleHandler.removeCallbacks(runnable);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runDB(Runnable runnable) {
        if (runnable == null) {
            Logger.error(TAG, "runnable cannot be null");
            return;
        }
        sDBScheduleHandler.post(runnable);
    }

    public static void runMMKV(Runnable runnable) {
        if (runnable == null) {
            Logger.error(TAG, "runnable cannot be null");
            return;
        }
        sMMKVScheduleHandler.post(runnable);
    }

    public static void runJSAssist(Runnable runnable) {
        if (runnable == null) {
            Logger.error(TAG, "runnable cannot be null");
            return;
        }
        sJSAssistScheduleHandler.post(runnable);
    }

    public static void runPerformance(Runnable r) {
        if (r == null) {
            Logger.error(TAG, "runnable cannot be null");
            return;
        }
        sPerformanceScheduleHandler.post(r);
    }


    public static void runDelay(Runnable r, long delayMillis) {
        // Negative delays are logged and dropped. A delay of zero queues the task behind whatever
        // is already waiting on the schedule thread.
        if(r == null || delayMillis < 0) {
            Logger.error(TAG, "Failed to execute delay task, delay = " + delayMillis);
            return;
        }
        sScheduleHandler.postDelayed(r, delayMillis);
    }

    /**
     * Returns the Looper of the performance thread, the same thread that runPerformance posts to.
     */
    public static Looper getPerformanceLooper() {

        return sPerformanceScheduleHandler.getLooper();
    }

}
