package com.vivo.browser.mobilead.c;

/**
 * Listener of a banner or interstitial ad of the browser's ad SDK.
 */
public interface a_2 {
    void onAdReady();

    void onAdFailed(com.vivo.browser.mobilead.e.a_2 adError);

    void onAdShow();

    void onAdClick();

    void onAdClosed();
}
