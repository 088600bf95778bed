package com.vivo.playengine.engine.util.base;

import android.util.Log;

/**
 * Logging of the play engine.
 */
public class BBKLog {
    private static final String PREFIX = "PlayEngine_";

    public static void d(String tag, String msg, Object... args) {
        Log.d(PREFIX + tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(PREFIX + tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(PREFIX + tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(PREFIX + tag, format(msg, args));
    }

    /**
     * msg with its %s/%d placeholders filled from args, when args are given.
     */
    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0 || msg == null) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (java.util.IllegalFormatException e) {
            return msg;
        }
    }

    public static void printStackTrace(Throwable tr) {
        Log.e(PREFIX + "Exception", Log.getStackTraceString(tr));
    }
}
