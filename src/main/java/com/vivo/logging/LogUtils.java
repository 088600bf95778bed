/*
 * Static logging front end: each call goes to VivoLog with tagPrefix prepended to the tag, then to
 * the LogListener, if one is set, with the unprefixed tag. The two-argument logInfo and logVerbose
 * write to VivoLog only when debugEnabled is true, a value fixed once at class load from a system
 * property; the listener is called either way. The short forms at the end all go through the
 * three-argument methods.
 */
package com.vivo.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import vivo.util.VivoLog;

public class LogUtils {
    /**
     * Cached by getVersionCode; it stays empty until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    private static String versionCode = "";

    private static String tagPrefix = "";

    /**
     * Read once when the class loads, so a later change to the property has no effect in a running
     * process.
     */
    private static final boolean debugEnabled =
            LogUtils.getSystemProperty("", "").equals("yes");
    private static LogListener listener = null;

    /**
     * Calls the hidden SystemProperties.get(String) by reflection. defaultValue is not passed to
     * that call; it is returned when the lookup throws or yields null or an empty string.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            VivoLog.error("LogUtils",
                    "get system properties failed.", e);
        } catch (NoSuchMethodError e) {
            VivoLog.error("LogUtils",
                    "get system properties failed.no such method", e);
        }
        return (value == null || value.length() == 0) ? defaultValue : value;
    }

    /**
     * Reads versionCode from the package manager on the first success and caches it as text, e.g.
     * 123 becomes "123". On failure it logs through logError and returns the still-empty cache.
     */
    private static String getVersionCode(Context context) {
        if (TextUtils.isEmpty(versionCode)){
            try {
                PackageInfo info = context.getApplicationContext().getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(info.versionCode);
            } catch (Exception e) {
                logError("LogUtils","getVersionCode failed",e);
            }
        }
        return versionCode;
    }

    /**
     * Changes tagPrefix only when a version code is available; otherwise the earlier prefix stays.
     * The prefix is shared static state, so it affects every later call from any caller.
     */
    public static void initTag(Context context) {
        if(!TextUtils.isEmpty(getVersionCode(context))){
            tagPrefix = String.format("",getVersionCode(context),"HybridGame.");
        }
    }

    /**
     * Same as initTag(Context), but name is also passed to the format call.
     */
    public static void initTag(Context context,String name) {
        if(!TextUtils.isEmpty(getVersionCode(context))){
            tagPrefix = String.format("",getVersionCode(context),name,"HybridGame.");
        }
    }

    public interface LogListener {
        void onVerbose(String tag, String message, Throwable throwable);
        void onInfo(String tag, String message, Throwable throwable);
        void onWarning(String tag, String message, Throwable throwable);
        void onDebug(String tag, String message, Throwable throwable);
        void onError(String tag, String message, Throwable throwable);
        void onWtf(String tag, String message, Throwable throwable);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setListener(LogListener listener) {
        LogUtils.listener = listener;
    }

    /**
     * The two-argument logInfo is gated by debugEnabled and writes through VivoLog.verbose and
     * onVerbose. The three-argument form always writes through VivoLog.info and onInfo.
     */
    public static void logInfo(String tag, String message) {
        if (debugEnabled) {
            VivoLog.verbose(tagPrefix + tag, message);
        }
        // Copied to a local before the null check, so a concurrent setListener(null) cannot clear
        // it between the check and the call.
        LogListener current = listener;
        if (current != null) {
            current.onVerbose(tag, message, null);
        }
    }

    public static void logVerbose(String tag, String message, Throwable throwable) {
        if (debugEnabled) {
            VivoLog.verbose(tagPrefix + tag, message, throwable);
        }
        LogListener current = listener;
        if (current != null) {
            current.onVerbose(tag, message, throwable);
        }
    }

    /**
     * Each two-argument form from here on uses a different VivoLog method than its three-argument
     * namesake: logWarning uses info, logDebug uses warn, logError uses debug and logWtf uses
     * error, each with the listener callback of that level.
     */
    public static void logWarning(String tag, String message) {
        VivoLog.info(tagPrefix + tag, message);
        LogListener current = listener;
        if (current != null) {
            current.onInfo(tag, message, null);
        }
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
        VivoLog.info(tagPrefix + tag, message, throwable);
        LogListener current = listener;
        if (current != null) {
            current.onInfo(tag, message, throwable);
        }
    }

    public static void logDebug(String tag, String message) {
        VivoLog.warn(tagPrefix + tag, message);
        LogListener current = listener;
        if (current != null) {
            current.onWarning(tag, message, null);
        }
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        VivoLog.warn(tagPrefix + tag, message, throwable);
        LogListener current = listener;
        if (current != null) {
            current.onWarning(tag, message, throwable);
        }
    }

    public static void logError(String tag, String message) {
        VivoLog.debug(tagPrefix + tag, message);
        LogListener current = listener;
        if (current != null) {
            current.onDebug(tag, message, null);
        }
    }

    public static void logDebug(String tag, String message, Throwable throwable) {
        VivoLog.debug(tagPrefix + tag, message, throwable);
        LogListener current = listener;
        if (current != null) {
            current.onDebug(tag, message, throwable);
        }
    }

    public static void logWtf(String tag, String message) {
        VivoLog.error(tagPrefix + tag, message);
        LogListener current = listener;
        if (current != null) {
            current.onError(tag, message, null);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        VivoLog.error(tagPrefix + tag, message, throwable);
        LogListener current = listener;
        if (current != null) {
            current.onError(tag, message, throwable);
        }
    }

    public static void logWtf(String tag, String message, Throwable throwable) {
        VivoLog.wtf(tagPrefix + tag, message, throwable);
        LogListener current = listener;
        if (current != null) {
            current.onWtf(tag, message, throwable);
        }
    }

    // Short forms the game code calls; each hands on to the level method of the same name.

    public static void d(String tag, String message) {
        logDebug(tag, message, null);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message, null);
    }

    /**
     * i and info reach the three-argument logInfo, so they always write through VivoLog.info, even
     * when debugEnabled is false.
     */
    public static void i(String tag, String message) {
        logInfo(tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        logInfo(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message, null);
    }

    public static void w(String tag, String message) {
        logWarning(tag, message, null);
    }

    public static void warn(String tag, String message) {
        logWarning(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logError(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        logError(tag, message, throwable);
    }

    /**
     * f reaches the three-argument logWtf, so it writes through VivoLog.wtf and calls onWtf.
     */
    public static void f(String tag, String message) {
        logWtf(tag, message, null);
    }
}
