package com.vivo.proxy.system;

import android.util.Log;

/**
 * Log output of the http dns part.
 */
public final class MessageTask {
    private static final String PREFIX = "HttpDns-";

    private MessageTask() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, Throwable e) {
        Log.e(PREFIX + tag, String.valueOf(e), e);
    }
}
