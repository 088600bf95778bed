package com.vivo.httpdns.log;

import android.util.Log;

/**
 * Log output of the HTTP DNS service. Debug lines are written only while debugEnabled is set.
 */
public final class HttpDnsLogger {
    private static final String PREFIX = "HttpDns-";
    public static volatile boolean debugEnabled = false;

    private HttpDnsLogger() {
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(PREFIX + tag, msg);
        }
    }
}
