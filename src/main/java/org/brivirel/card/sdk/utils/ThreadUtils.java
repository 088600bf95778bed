package org.brivirel.card.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the card SDK's background work (install results and the like) on one shared pool. */
public class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void runAsync(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
