package org.brivirel.card.sdk.utils;

import android.util.Log;

/**
 * Logger of the card SDK and card runtime: every call goes to android.util.Log under the caller's
 * tag. The long names (debug, info, warn, error) and the short ones (d, i, w, e) log at the same
 * levels; logDebug and logInfo are the forms the remote responses use.
 */
public class CardLogger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }
}
