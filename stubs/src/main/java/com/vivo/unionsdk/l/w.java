// Stand-in for com.vivo.unionsdk.l.w of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The SDK facade. No payment service runs here: init answers the
// init callback with INIT_NOT_SUPPORTED, every payment is answered, on the main thread, with
// PAY_NOT_SUPPORTED (unpaid), and there are never missed orders.
package com.vivo.unionsdk.l;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class w {

    private static final String TAG = "UnionSdk";
    public static final int INIT_NOT_SUPPORTED = -1;
    public static final int PAY_NOT_SUPPORTED = -100;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** init(application, appId, debug, config) */
    public static void a(Application application, String appId, boolean debug, n config) {
        Log.w(TAG, "init: no payment service");
        if (config != null && config.initCallback != null) {
            final d_2 callback = config.initCallback;
            sHandler.post(() -> callback.onInit(INIT_NOT_SUPPORTED));
        }
    }

    /** setExtraParams(extra) */
    public static void b(String extra) {
    }

    /** payV2(activity, order, callback): unpaid. */
    public static void a(Activity activity, q order, p callback) {
        if (callback == null) {
            return;
        }
        final f_2 result = new f_2.a_2().c(order == null ? null : order.m()).a();
        sHandler.post(() -> callback.onVivoPayResult(PAY_NOT_SUPPORTED, result));
    }

    /** registerAccount(activity, openId, token, userName, key): nobody is signed in here. */
    public static void a(Activity activity, String openId, String token, String userName, String key) {
    }

    /** registerMissOrderEventHandler(context, handler): there are no missed orders. */
    public static void a(Application application, e_2 handler) {
    }

    /** setConfig(config) */
    public static void a(String config) {
    }

    /** setConfigList(configs, offlineMode) */
    public static void a(List configs, boolean offlineMode) {
    }

    /** onPrivacyAgreed() */
    public static void a() {
    }
}
