/*
 * Runs tasks on one background HandlerThread, which is started when the class is first loaded.
 * Posted tasks therefore never run at the same time as each other. Both post methods refuse a null
 * task by returning false instead of posting it.
 */
package com.vivo.hybrid.common;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.hybrid.log.Logger;

public class ScheduleWorker {
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("Schedule-Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static boolean post(Runnable task) {
        if (task == null) return false;

        handler.post(task);
        return true;
    }

    public static boolean postDelayed(Runnable task, long delayMills) {
        // A negative delay or a null task is logged and refused. A delay of zero is accepted and
        // runs as soon as the queue reaches it.
        if (delayMills < 0 || task == null) {
            Logger.info("WorkerThread", "Failed to execute delay task, delay = " + delayMills);
            return false;
        }
        handler.postDelayed(task, delayMills);
        return true;
    }
}
