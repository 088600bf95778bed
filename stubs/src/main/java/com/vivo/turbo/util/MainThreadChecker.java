// Stand-in for com.vivo.turbo.util.MainThreadChecker of the vendor turbo SDK: reports (to the log)
// a call that is not on the main thread.
package com.vivo.turbo.util;

import android.os.Looper;
import android.util.Log;

public class MainThreadChecker {

    public static boolean check() {
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        if (!main) {
            Log.e("MainThreadChecker", "not on the main thread", new Throwable());
        }
        return main;
    }
}
