package com.vivo.pointsdk.utils;

/**
 * A unit of work posted to a handler or executor. An exception thrown by execute is logged and
 * does not reach the thread running it.
 */
public abstract class Task implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            Logger.error("Task", "task execute failed", t);
        }
    }

    public abstract void execute();
}
