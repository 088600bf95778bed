/*
 * Forwards each log call to LogWrapper with a fixed prefix added to the tag. A message is dropped
 * when the flag for its level is false.
 */
package com.vivo.popcorn.base.log;

import vivo.util.LogWrapper;

public class PlayerLog {
    /**
     * Prepended to every tag, so the tag "Cache" is logged as "playersdk-proxy.Cache".
     */
    static String tagPrefix = "playersdk-proxy.";

    /**
     * Package-private level switches, all on by default. Both warn methods share warningEnabled,
     * and both error methods share errorEnabled.
     */
    static boolean verboseEnabled = true;
    static boolean infoEnabled = true;
    static boolean warningEnabled = true;
    static boolean errorEnabled = true;

    public static void verbose(String tag, String message) {
        if (verboseEnabled) {
            LogWrapper.verbose(tagPrefix + tag, message);
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        if (warningEnabled) {
            LogWrapper.warn(tagPrefix + tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (infoEnabled) {
            LogWrapper.info(tagPrefix + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (warningEnabled) {
            LogWrapper.warn(tagPrefix + tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            LogWrapper.error(tagPrefix + tag, message, throwable);
        }
    }

    public static void error(String tag, String message) {
        if (errorEnabled) {
            LogWrapper.error(tagPrefix + tag, message);
        }
    }
}
