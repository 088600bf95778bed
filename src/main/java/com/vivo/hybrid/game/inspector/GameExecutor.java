/*
 * Runs background tasks on one shared thread pool built once in a static initializer; execute
 * refuses a null task and returns false, and otherwise queues the task and returns true.
 */
package com.vivo.hybrid.game.inspector;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GameExecutor {
    private static Executor executor;

    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger integer = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                if (r == null) {
                    return new Thread("GameExecutorThread #" + integer.getAndIncrement());
                } else {
                    return new Thread(r, "GameExecutorThread #" + integer.getAndIncrement());
                }
            }
        };

        // With an unbounded LinkedBlockingQueue the queue never fills, so the pool never grows
        // past its three core threads, and the maximum of 30 and the 3000 ms keep-alive stay
        // unused.
        executor = new ThreadPoolExecutor(3, 30, 3000,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    public static boolean execute(Runnable task) {
        if (task == null) {
            return false;
        }
        executor.execute(task);
        return true;
    }
}
