package com.vivo.hybrid.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task at a time in the order posted.
 */
public class WorkerExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "hybrid-worker"));

    private WorkerExecutor() {
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
