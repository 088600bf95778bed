package com.vivo.browser.mobilead.f;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The native ad loader of the browser's ad SDK. No ad service is reachable here: a load answers
 * onNoAD on the main thread.
 */
public class b_2 {
    private final a_2 adParams;
    private final com.vivo.browser.ad.b.a_2 listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public b_2(Activity activity, a_2 adParams, com.vivo.browser.ad.b.a_2 listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    /** load */
    public void a() {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new com.vivo.browser.ad.a.a_2(
                        com.vivo.browser.mobilead.e.a_2.NO_AD, "no ad: the ad service is not available"));
            }
        });
    }
}
