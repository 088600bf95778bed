/*
 * Lazily starts one shared HandlerThread and exposes its Looper and a Handler on it, so all posted
 * work runs in order on that thread.
 */
package com.vivo.vmcssdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SdkWorker {
    public final Looper looper;
    final Handler handler;

    private SdkWorker() {
        HandlerThread t = new HandlerThread("VMCSSDKThread");
        t.start();
        looper = t.getLooper();
        handler = new Handler(looper);
    }

    public static SdkWorker getInstance() {
        SdkWorker worker = instance;
        if (worker == null) {
            synchronized (SdkWorker.class) {
                // Re-read under the lock so two racing callers cannot each start a thread.
                worker = instance;
                if (worker == null) {
                    worker = new SdkWorker();
                    instance = worker;
                }
            }
        }
        return worker;
    }

    private static volatile SdkWorker instance;
}
