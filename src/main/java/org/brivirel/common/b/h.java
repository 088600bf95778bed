package org.brivirel.common.b;

import android.os.Handler;
import android.os.Looper;

import org.brivirel.common.executors.BackgroundExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** An executor of the runtime: a(task) hands the task to it, a(task, delay) after the delay. */
public class h extends d_2 {

    private final Executor executor;

    public h(Executor executor) {
        this.executor = executor;
    }

    public void a(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void execute(Runnable task) {
        a(task);
    }

    public f_2 a(Runnable task, long delayMillis) {
        if (executor instanceof BackgroundExecutor) {
            return new f_2(((BackgroundExecutor) executor).schedule(task, delayMillis));
        }
        // The main-thread executor: the task waits on the main looper.
        FutureTask<Void> future = new FutureTask<>(task, null);
        new Handler(Looper.getMainLooper()).postDelayed(future, delayMillis);
        return new f_2(future);
    }
}
