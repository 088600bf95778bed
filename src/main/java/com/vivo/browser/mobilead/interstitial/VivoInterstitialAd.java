package com.vivo.browser.mobilead.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.browser.mobilead.b.a_2;

/**
 * An interstitial ad of the browser's ad SDK. No ad service is reachable here: a load answers
 * "no ad" to the listener on the main thread, and nothing is ever ready to show.
 */
public class VivoInterstitialAd {
    private final a_2 adParams;
    private final com.vivo.browser.mobilead.c.a_2 listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VivoInterstitialAd(Context context, a_2 adParams, com.vivo.browser.mobilead.c.a_2 listener) {
        this.adParams = adParams;
        this.listener = listener;
    }

    /** load */
    public void a() {
        answerNoAd();
    }

    /** show: there is no loaded ad, so it fails as a load does */
    public void a(Activity activity) {
        answerNoAd();
    }

    private void answerNoAd() {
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
}
