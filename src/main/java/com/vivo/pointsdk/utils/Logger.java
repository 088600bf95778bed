package com.vivo.pointsdk.utils;

import android.util.Log;

/**
 * Log output of the points SDK, under tags starting with "PointSdk.".
 */
public final class Logger {
    private static final String PREFIX = "PointSdk.";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(PREFIX + tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(PREFIX + tag, msg, t);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(PREFIX + tag, msg, t);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
