package com.vivo.hybrid.main.urlserver;

import android.os.SystemClock;

import java.io.Closeable;
import java.io.IOException;

import vivo.util.VivoLog;

/** State shared by the url server threads: when the server started, and quiet closing. */
class InterceptManager {
    /** Elapsed realtime when the url server was last started. */
    static volatile long startElapsedTime = SystemClock.elapsedRealtime();

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            VivoLog.e("InterceptManager", "close failed.", e);
        }
    }
}
