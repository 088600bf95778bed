package com.vivo.pointsdk.utils;

/**
 * A unit of work posted to a handler or executor. A throwable from execute goes to onError and
 * does not reach the thread running it.
 */
public abstract class Task implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            onError(t);
        }
    }

    public abstract void execute();

    public void onError(Throwable throwable) {
        Logger.error("Task", "task execute failed", throwable);
    }
}
