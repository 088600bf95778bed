/*
 * Writes info and error logs tagged "SecAppStore." plus the module, but only while the static
 * enabled flag, which starts false, is set.
 */
package com.vivo.ad.mobilead;

import android.util.Log;

class SecAppStoreLog {
    static boolean enabled = false;

    static void info(String module, String msg) {
        if (enabled)
            Log.i("SecAppStore." + module, msg);
    }

    static void error(String module, String msg, Throwable throwable) {
        if (enabled)
            Log.e("SecAppStore." + module, msg, throwable);
    }
}
