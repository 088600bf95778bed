// Stand-in for vivo.util.a_2 of the vendor framework (its obfuscated log: a info, b debug, c warn, d error, e fatal), which no registry serves: hands
// on to android.util.Log.
package vivo.util;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void a(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void b(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void c(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.wtf(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.wtf(tag, String.valueOf(msg), t);
    }
}
