package com.vivo.vmcssdk.util;

import android.util.Log;

/**
 * Log output of the message centre SDK, under tags starting with "VMCS.".
 */
public final class SdkLog {
    private static final String PREFIX = "VMCS.";

    private SdkLog() {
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

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(t), t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void logException(String tag, Throwable t) {
        exception(tag, t);
    }
}
