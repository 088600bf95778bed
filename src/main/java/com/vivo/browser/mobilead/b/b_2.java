package com.vivo.browser.mobilead.b;

import android.content.Context;

import com.vivo.browser.mobilead.interstitial.VivoInterstitialAd;

/**
 * VivoInterstitialAd under its obfuscated name.
 */
public class b_2 extends VivoInterstitialAd {
    public b_2(Context context, a_2 adParams, com.vivo.browser.mobilead.c.a_2 listener) {
        super(context, adParams, listener);
    }
}
