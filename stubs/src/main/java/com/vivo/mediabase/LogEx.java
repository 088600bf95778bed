// Stand-in for com.vivo.mediabase.LogEx of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase;

import android.util.Log;

/**
 * Logging of the media SDKs (player, proxy cache).
 */
public class LogEx {
    protected static final String PREFIX = "MediaSDK_";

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
}
