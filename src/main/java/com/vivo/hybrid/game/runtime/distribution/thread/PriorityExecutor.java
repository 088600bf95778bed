/*
 * Thread pool that carries an integer priority with each task by wrapping it in
 * ComparableFutureTask. The newTaskFor overrides hand that wrapper back as the future instead of
 * wrapping it again, so the queue holds objects that compare by priority. Higher numbers run
 * first, but only if the supplied queue orders by natural ordering.
 */
package com.vivo.hybrid.game.runtime.distribution.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {
    public static final int CORE_POOL_SIZE = 10;
    public static final int MAXIMUM_POOL_SIZE = 100;
    public static final long KEEP_ALIVE_MILLISECONDS = 30000;

    public PriorityExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            ThreadPoolExecutor.DiscardOldestPolicy handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,threadFactory, handler);
    }

    public Future<?> submit(Runnable task,int priority){
        // The returned future is the ComparableFutureTask itself, so cancelling it cancels the
        // queued task.
        Future<?> result =super.submit(new ComparableFutureTask<Object>(task,null, priority));
        return result;
    }

    public void execute(Runnable runnable,int priority) {
        super.execute(new ComparableFutureTask<Object>(runnable,null, priority));
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Returns the object it is given, cast, because submit already wrapped the task in a
        // ComparableFutureTask.
        return (RunnableFuture<T>) callable;
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return (RunnableFuture<T>) runnable;
    }

    class ComparableFutureTask<T> extends FutureTask<T> implements
            Comparable<ComparableFutureTask<T>> {

        volatile int priority = 0;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public ComparableFutureTask(Runnable runnable, T result, int p) {
            super(runnable, result);
            priority = p;
        }

        public ComparableFutureTask(Callable<T> callable, int p) {
            super(callable);
            priority = p;
        }

        // Higher priority sorts first.
        @Override
        public int compareTo(ComparableFutureTask<T> another) {

            // Example: this priority 5 against another's 3 returns -1, so this sorts first; equal
            // priorities return 0, which leaves their order to the queue.
            if (another.getPriority() == priority) {
                return 0;
            }

            if (another.getPriority() < priority) {
                return -1;
            } else {
                return 1;
            }

        }
    }
}
