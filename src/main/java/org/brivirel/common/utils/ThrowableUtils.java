package org.brivirel.common.utils;

import android.util.Log;

/** Throwable helpers. */
public class ThrowableUtils {

    /** The throwable's stack trace as text, with its causes. */
    public static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
