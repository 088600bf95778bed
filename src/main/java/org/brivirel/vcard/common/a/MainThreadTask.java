package org.brivirel.vcard.common.a;

import android.os.Handler;

/**
 * A task MainThreadExecutor runs on the main thread; cancel(mayInterrupt) cancels it while it has
 * not run (a running main-thread task is never interrupted).
 */
public class MainThreadTask implements Runnable {
    private final Handler handler;
    private final Runnable task;
    private volatile boolean cancelled;
    private volatile boolean ran;

    MainThreadTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        if (!cancelled) {
            ran = true;
            task.run();
        }
    }

    /** @return true when the task had not run yet */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        handler.removeCallbacks(this);
        return !ran;
    }
}
