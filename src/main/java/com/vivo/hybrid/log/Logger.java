package com.vivo.hybrid.log;

import android.util.Log;

/**
 * The host's logger: every level goes to android.util.Log under the tag prefix the process sets
 * (setTagPrefix). Debug and verbose lines are written only in debug mode (persist.sys.log.ctrl),
 * and isSecureMode tells callers to hide private values (urls, ids) from the log.
 */
public class Logger {
    private static final String LOG_CTRL_PROPERTY = "persist.sys.log.ctrl";

    private static String sTagPrefix = "";

    private static final boolean DEBUG = "yes".equals(getSystemProperty(LOG_CTRL_PROPERTY, "no"));

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.e("Logger", "get system properties failed.", e);
        } catch (NoSuchMethodError e) {
            Log.e("Logger", "get system properties failed.no such method", e);
        }
        return (value == null || value.length() == 0) ? defaultValue : value;
    }

    public static void setTagPrefix(String prefix) {
        sTagPrefix = prefix == null ? "" : prefix;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugMode() {
        return DEBUG;
    }

    /** In secure mode (no debug) private values stay out of the log. */
    public static boolean isSecureMode() {
        return !DEBUG;
    }

    private static String tag(String tag) {
        return sTagPrefix + tag;
    }

    private static void print(int priority, String tag, String message, Throwable throwable) {
        if ((priority == Log.DEBUG || priority == Log.VERBOSE) && !DEBUG) {
            return;
        }
        String text = message == null ? "" : message;
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag(tag), text);
    }

    public static void v(String tag, String message) {
        print(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message) {
        print(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        print(Log.VERBOSE, tag, message, throwable);
    }

    public static void d(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        print(Log.DEBUG, tag, message, throwable);
    }

    public static void b(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        print(Log.DEBUG, tag, message, throwable);
    }

    public static void logDebug(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void logDebug(String tag, String message, Throwable throwable) {
        print(Log.DEBUG, tag, message, throwable);
    }

    public static void log(String tag, String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        print(Log.INFO, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        print(Log.INFO, tag, message, throwable);
    }

    public static void logInfo(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
        print(Log.INFO, tag, message, throwable);
    }

    public static void w(String tag, String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message, throwable);
    }

    public static void warning(String tag, String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message, throwable);
    }

    public static void logWarning(String tag, String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message, throwable);
    }

    public static void warnException(String tag, String message, Throwable throwable) {
        print(Log.WARN, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        print(Log.ERROR, tag, message, throwable);
    }

    public static void fatal(String tag, String message, Throwable throwable) {
        print(Log.ASSERT, tag, message, throwable);
    }
}
