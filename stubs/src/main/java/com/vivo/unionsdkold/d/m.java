// Stand-in for com.vivo.unionsdkold.d.m of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy SDK facade. No payment service runs here: every payment is
// answered, on the main thread, as failed (unpaid) with code PAY_NOT_SUPPORTED.
package com.vivo.unionsdkold.d;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class m {

    public static final String PAY_NOT_SUPPORTED = "-100";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void a(Application application, String appId, boolean debug, d_2 config) {
    }

    public static void a(String extra) {
    }

    public static void a(Activity activity, g order, f_2 callback) {
        if (callback != null) {
            final String orderNumber = order == null ? null : order.orderNumber;
            sHandler.post(() -> callback.onVivoPayResult(orderNumber, false, PAY_NOT_SUPPORTED));
        }
    }

    public static void a() {
    }
}
