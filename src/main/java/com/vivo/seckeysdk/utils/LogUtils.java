package com.vivo.seckeysdk.utils;

import android.util.Log;

/**
 * Log output of the security key SDK, under tags starting with "SecurityKey.".
 */
public final class LogUtils {
    private static final String PREFIX = "SecurityKey.";

    private LogUtils() {
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
