/*
 * Static logging facade over LogUtil: each method adds the shared tag prefix and forwards the
 * message at its level, with or without a throwable. Only the two debug methods consult isEnabled;
 * info, warn, error and verbose log without any check.
 */
package org.dornetor.sdk.util;

import vivo.util.LogUtil;

/**
 * Every tag gets the prefix "DorneTor_SDK.", so tag "Foo" logs as "DorneTor_SDK.Foo".
 */
public class SdkLogger {
    /**
     * Evaluated once at class initialisation; it is true only when the property is exactly "yes",
     * and a missing, empty or unreadable property counts as "no".
     */
    private static final boolean DEBUG_ENABLED = "yes".equals(ReflectUtils.getSystemProperty("persist.sys.log.ctrl", "no"));

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            LogUtil.debug("DorneTor_SDK." + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        if (isEnabled()) {
            LogUtil.debug("DorneTor_SDK." + tag, msg, throwable);
        }
    }

    public static void info(String tag, String msg) {
        LogUtil.info("DorneTor_SDK." + tag, msg);
    }

    public static void info(String tag, String msg, Throwable throwable) {
        LogUtil.info("DorneTor_SDK." + tag, msg, throwable);
    }

    public static void warn(String tag, String msg) {
        LogUtil.warn("DorneTor_SDK." + tag, msg);
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        LogUtil.warn("DorneTor_SDK." + tag, msg, throwable);
    }

    public static void error(String tag, String msg) {
        LogUtil.error("DorneTor_SDK." + tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        LogUtil.error("DorneTor_SDK." + tag, msg, throwable);
    }

    public static void verbose(String tag, String msg) {
        LogUtil.verbose("DorneTor_SDK." + tag, msg);
    }

    // Debug logging is always on; DEBUG_ENABLED is not consulted.
    public static boolean isEnabled() {
        return true;
    }
}
