package org.brivirel.common.b;

import java.util.concurrent.Executor;

/** An executor of the runtime: a(task) hands the task to it. */
public class h {

    private final Executor executor;

    public h(Executor executor) {
        this.executor = executor;
    }

    public void a(Runnable task) {
        executor.execute(task);
    }
}
