// Stand-in for com.vivo.c.a.a_2 (the obfuscated log of a vendor SDK: a debug, b info, c warn, d verbose, e error, f warn), which no registry serves: hands on to
// android.util.Log.
package com.vivo.c.a;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void a(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void c(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void d(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.v(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void f(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void f(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }
}
