package com.vivo.browser.mobilead.a;

import android.app.Activity;

import com.vivo.browser.mobilead.banner.VivoBannerAd;

/**
 * VivoBannerAd under its obfuscated name.
 */
public class b_2 extends VivoBannerAd {
    public b_2(Activity activity, a_2 adParams, com.vivo.browser.mobilead.c.a_2 listener) {
        super(activity, adParams, listener);
    }
}
