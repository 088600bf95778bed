/*
 * Provides two bounded thread pools for background work: a shared static pool sized from the
 * processor count, and one pool per instance whose execute method forwards tasks and lets any
 * rejection reach the caller.
 */
package org.brivirel.webviewfeature.network.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
            128);

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // With zero core threads, one worker drains the 128-slot queue, and more threads start
        // only once that queue is full; with 4 processors the cap is 4*2+1 = 9.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, MAX_POOL_SIZE, 30L,
                TimeUnit.SECONDS, POOL_WORK_QUEUE);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private final ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(32);

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(2, 10, 30, TimeUnit.SECONDS, workQueue);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The first two tasks start core threads, then up to 32 wait in the queue, then threads grow
     * to 10; a task beyond that throws RejectedExecutionException.
     */
    public void execute(Runnable command) throws RejectedExecutionException {
        executor.execute(command);
    }
}
