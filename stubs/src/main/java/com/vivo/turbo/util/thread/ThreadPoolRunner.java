// Stand-in for com.vivo.turbo.util.thread.ThreadPoolRunner of the vendor turbo SDK: runs work on a
// background thread pool.
package com.vivo.turbo.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolRunner {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
