package org.brivirel.common.b;

import java.util.concurrent.Future;

/** A task handed to an executor with a delay: a() whether it is done (run or cancelled), a(interrupt) cancels it. */
public class f_2 {
    private final Future<?> future;

    public f_2(Future<?> future) {
        this.future = future;
    }

    public boolean a() {
        return future.isDone();
    }

    public boolean a(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
