// Stand-in for com.vivo.unionsdkold.BackgroundExecutor of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. Runs work on a background thread pool.
package com.vivo.unionsdkold;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
