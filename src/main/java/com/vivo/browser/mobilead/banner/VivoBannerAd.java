package com.vivo.browser.mobilead.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner ad of the browser's ad SDK. No ad service is reachable here: a load answers "no ad" to
 * the listener on the main thread, and there is no banner view.
 */
public class VivoBannerAd {
    private final BannerAdParams adParams;
    private final com.vivo.browser.mobilead.c.a_2 listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VivoBannerAd(Activity activity, BannerAdParams adParams, com.vivo.browser.mobilead.c.a_2 listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    /** the banner view, null while no ad is loaded */
    public View a() {
        return null;
    }

    /** load */
    public void b() {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(new com.vivo.browser.mobilead.e.a_2(
                        com.vivo.browser.mobilead.e.a_2.NO_AD, "no ad: the ad service is not available"));
            }
        });
    }

    /** destroy: drops any answer still waiting */
    public void c() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
