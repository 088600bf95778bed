package org.brivirel.common.b;

import java.util.concurrent.Future;

/**
 * A task handed to an executor with a delay: isDone() whether it is done (run or cancelled),
 * cancel(interrupt) cancels it.
 */
public class ScheduledTask {
    private final Future<?> future;

    public ScheduledTask(Future<?> future) {
        this.future = future;
    }

    public boolean isDone() {
        return future.isDone();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
