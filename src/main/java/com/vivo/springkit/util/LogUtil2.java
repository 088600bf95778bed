/*
 * Gates SpringKit logging on values read once at class load. Verbose and info output appears on
 * eng or branddebug builds, or when persist.sys.log.ctrl is yes and persist.debug.springkit is
 * true. logError and logVivo always forward their message, and every tag is prefixed with
 * SpringKit-.
 */
package com.vivo.springkit.util;

import android.os.Build;
import android.util.Log;

public class LogUtil2 {

    public static final boolean debugProperty = SystemUtil2.getSystemProperty("persist.debug.springkit", "false").equals("true");
    public static final boolean debugBuild = Build.TYPE.equals("eng") || Build.TYPE.equals("branddebug");
    private static boolean logControlEnabled = false;
    private static boolean logEnabled = false;

    static {
        try {
            logControlEnabled = SystemUtil2.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
            logEnabled = debugBuild || (logControlEnabled && debugProperty);
        } catch (Exception e) {
            // If reading the property throws, logEnabled keeps its false default, so only logError
            // and logVivo produce output.
            logError("", e.getMessage());
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (logEnabled) {
            Log.v("SpringKit-" + tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logEnabled) {
            Log.i("SpringKit-" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e("SpringKit-" + tag, msg);
    }

    public static void logVivo(String tag, String msg) {
        vivo.util.a_2.b("SpringKit-" + tag, msg);
    }

}
