/*
 * Runs background work on one process-wide thread pool that a static initializer builds when the
 * class loads. Threads are named GameExecutorThread plus a running count. execute hands off a
 * Runnable, and submit hands off a Callable and returns its Future.
 */
package com.vivo.hybrid.game.runtime.brivirel.tm;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for running a task execution.
 */
public class ExecutorThread {

    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 100;
    private static final long KEEP_ALIVE_MILLISECONDS = 3 * 1000;
    private static ExecutorService INSTANCE;

    static {
        ThreadFactory factory = new ThreadFactory() {
            // The counter starts at 1, so the first thread created is named GameExecutorThread #1.
            private final AtomicInteger count = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                if (runnable == null) {
                    return new Thread("GameExecutorThread #" + count.getAndIncrement());
                } else {
                    return new Thread(runnable, "GameExecutorThread #" + count.getAndIncrement());
                }
            }
        };

        // The work queue is unbounded, so tasks beyond the ten core threads wait in the queue
        // instead of starting new threads. For example, an eleventh task arriving while ten are
        // busy queues until a core thread frees up.
        INSTANCE = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_MILLISECONDS, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), factory);
    }

    /**
     * Run the specified task in background thread.
     *
     * @param runnable The task runnable.
     * @return Whether the task was handed to the executor.
     */
    public static boolean execute(Runnable runnable) {
        // A null task is turned away here with false, instead of reaching
        // ThreadPoolExecutor.execute, which throws on null.
        if (runnable == null) {
            return false;
        }
        INSTANCE.execute(runnable);
        return true;
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return INSTANCE.submit(task);
    }

}
