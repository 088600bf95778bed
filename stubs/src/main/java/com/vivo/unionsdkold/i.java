// Stand-in for com.vivo.unionsdkold.i of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The SDK's logger: a = info, d = error, b = debug, c = warn.
package com.vivo.unionsdkold;

import android.util.Log;

public class i {

    public static void a(String tag, String msg) { Log.i(tag, msg); }
    public static void b(String tag, String msg) { Log.d(tag, msg); }
    public static void c(String tag, String msg) { Log.w(tag, msg); }
    public static void d(String tag, String msg) { Log.e(tag, msg); }
}
