// Stand-in for com.qq.e.ads.interstitial2.UnifiedInterstitialAD of the GDT (Tencent) ad SDK, which no registry serves. No ad service here: every load answers onNoAD; there is nothing to show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.NoAd;

public class UnifiedInterstitialAD {

    private UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener,
            java.util.Map<String, String> params, String token) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(() -> {
            if (listener != null) {
                listener.onNoAD(NoAd.error());
            }
        });
    }

    public void show() {
    }

    public void show(Activity activity) {
    }

    public boolean isValid() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
