// Stand-in for com.evmerel.sdk.download.util.AppLogger of the vendor app store download SDK, which no registry serves. The SDK's logger.
package com.evmerel.sdk.download.util;

import android.util.Log;

public class AppLogger {

    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void info(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
}
