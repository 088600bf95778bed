// Stand-in for com.facebook.vcard.stetho.common.LogUtil of a relocated copy of stetho's common
// classes, which no registry serves under this name: hands on to android.util.Log.
package com.facebook.vcard.stetho.common;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "stetho";

    public static void e(String msg) { Log.e(TAG, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(Throwable t, String msg) { Log.e(TAG, msg, t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    public static void w(String msg) { Log.w(TAG, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void w(Throwable t, String msg) { Log.w(TAG, msg, t); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void d(String msg) { Log.d(TAG, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void v(String msg) { Log.v(TAG, msg); }
}
