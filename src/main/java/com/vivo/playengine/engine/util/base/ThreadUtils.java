package com.vivo.playengine.engine.util.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The play engine's threads: the main thread and one background task thread.
 */
public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MAIN.post(command);
            }
        }
    };
    private static final ExecutorService TASK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PlayEngine_task");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getMainThread() {
        return MAIN_EXECUTOR;
    }

    public static Executor getTaskThread() {
        return TASK;
    }
}
