package org.brivirel.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The runtime's executors: one shared background pool (getInstance, instance, getDefault,
 * background, scheduled and getPostExecutor all return it), a pool for file and network io, a
 * single ordered thread, and ui(), which runs each task on the main thread. getExecutor() also
 * returns the shared background pool.
 */
public class BackgroundExecutor extends MessageTask implements org.dornetor.common.executors.WorkExecutor {

    private static final BackgroundExecutor BACKGROUND =
            new BackgroundExecutor(Executors.newScheduledThreadPool(4, factory("background")));
    private static final BackgroundExecutor IO =
            new BackgroundExecutor(Executors.newScheduledThreadPool(4, factory("io")));
    private static final BackgroundExecutor SINGLE =
            new BackgroundExecutor(Executors.newSingleThreadScheduledExecutor(factory("single")));
    private static final Executor UI = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private final ScheduledExecutorService service;

    private BackgroundExecutor(ScheduledExecutorService service) {
        this.service = service;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "BackgroundExecutor-" + name + "-"
                        + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static BackgroundExecutor getInstance() {
        return BACKGROUND;
    }

    public static BackgroundExecutor instance() {
        return BACKGROUND;
    }

    public static BackgroundExecutor getExecutor() {
        return BACKGROUND;
    }

    public static BackgroundExecutor getDefault() {
        return BACKGROUND;
    }

    public static BackgroundExecutor background() {
        return BACKGROUND;
    }

    public static BackgroundExecutor scheduled() {
        return BACKGROUND;
    }

    public static BackgroundExecutor getPostExecutor() {
        return BACKGROUND;
    }

    public static BackgroundExecutor io() {
        return IO;
    }

    public static BackgroundExecutor single() {
        return SINGLE;
    }

    public static Executor ui() {
        return UI;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }

    public ScheduledFuture<?> schedule(Runnable command, long delayMillis) {
        return service.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> executeWithDelay(Runnable command, long delayMillis) {
        return schedule(command, delayMillis);
    }
}
