/*
 * Lazily creates one shared executor with double-checked locking, and the volatile field lets
 * other threads see the finished pool. With no core threads, one maximum thread and an unbounded
 * queue, tasks run one at a time in submission order, and the single worker exits after 30 seconds
 * idle.
 */
package com.vivo.hybrid.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {
    private static volatile ThreadPoolExecutor executor;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolUtils.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(0, 1, 30000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("[sp]-"));
                    executor.allowCoreThreadTimeOut(true);
                }
            }
        }
        return executor;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;

        NamedThreadFactory(String prefix) {
            namePrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Threads inherit daemon status from their creator; clearing it keeps workers
            // non-daemon. Names look like "[sp]-42".
            thread.setName(namePrefix + thread.getId());
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }
}
