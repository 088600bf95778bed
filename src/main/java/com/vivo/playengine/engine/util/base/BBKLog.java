package com.vivo.playengine.engine.util.base;

import android.util.Log;

/**
 * Logging of the play engine.
 */
public class BBKLog {
    private static final String PREFIX = "PlayEngine_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void printStackTrace(Throwable tr) {
        Log.e(PREFIX + "Exception", Log.getStackTraceString(tr));
    }
}
