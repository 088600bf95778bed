package org.brivirel.common.b;

import android.os.Handler;
import android.os.Looper;

import org.brivirel.common.executors.BackgroundExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * An executor of the runtime: post(task) hands the task to it, schedule(task, delay) after the
 * delay.
 */
public class RuntimeExecutor extends FeatureExecutor {

    private final Executor executor;

    public RuntimeExecutor(Executor executor) {
        this.executor = executor;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    @Override
    public void execute(Runnable task) {
        post(task);
    }

    public ScheduledTask schedule(Runnable task, long delayMillis) {
        if (executor instanceof BackgroundExecutor) {
            return new ScheduledTask(((BackgroundExecutor) executor).schedule(task, delayMillis));
        }
        // The main-thread executor: the task waits on the main looper.
        FutureTask<Void> future = new FutureTask<>(task, null);
        new Handler(Looper.getMainLooper()).postDelayed(future, delayMillis);
        return new ScheduledTask(future);
    }
}
