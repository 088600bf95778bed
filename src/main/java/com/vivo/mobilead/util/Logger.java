/*
 * Routes log calls to VivoLog, adding tagPrefix to each tag, behind one static switch. Every
 * method returns at once while enabled is false, its initial value, so nothing is logged while it
 * stays false.
 */
package com.vivo.mobilead.util;

import android.util.Log;

import vivo.util.VivoLog;

public final class Logger {
    private static boolean enabled = false;
    private static String tagPrefix = "";

    public static void debug(String tag, String message) {
        if (!enabled) return;
        VivoLog.debug(tagPrefix + tag, message);
    }

    public static void error(String tag, String message) {
        if (!enabled) return;
        VivoLog.error(tagPrefix + tag, message);
    }

    public static void warn(String tag, String message) {
        if (!enabled) return;
        VivoLog.warn(tagPrefix + tag, message);
    }

    public static void info(String tag, String message) {
        if (!enabled) return;
        VivoLog.info(tagPrefix + tag, message);
    }

    public static void trace(String tag, String message) {
        if (!enabled) return;
        VivoLog.trace(tagPrefix + tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (!enabled) return;

        VivoLog.debug(tagPrefix + tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (!enabled) return;
        VivoLog.error(tagPrefix + tag, message, throwable);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (!enabled) return;
        VivoLog.trace(tagPrefix + tag, message, throwable);
    }

    public static void print(String message) {
        if (!enabled) return;
        // Untagged messages go out at error level under the tag prefix plus "print".
        VivoLog.error(tagPrefix + "print", message);
    }

    public static void printStackTrace(Throwable throwable) {
        if (!enabled) return;
        // Log.getStackTraceString turns the throwable into text so it fits the message-only error
        // call.
        VivoLog.error(tagPrefix + "print", Log.getStackTraceString(throwable));
    }

    public static void printException(Exception exception) {
        // Delegates so that exceptions share the enabled check and the output of printStackTrace.
        printStackTrace(exception);
    }
}
