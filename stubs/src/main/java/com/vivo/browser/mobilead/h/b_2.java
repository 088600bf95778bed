// Stand-in for com.vivo.browser.mobilead.h.b_2 of the vendor browser ad SDK (obfuscated build), which no
// registry serves. RewardVideoAd under its obfuscated name.
package com.vivo.browser.mobilead.h;

import android.content.Context;

import com.vivo.browser.ad.c.a_2;
import com.vivo.browser.mobilead.video.RewardVideoAd;
import com.vivo.browser.mobilead.video.VideoAdParams;

public class b_2 extends RewardVideoAd {
    public b_2(Context context, VideoAdParams params, com.vivo.browser.ad.c.b_2 listener) {
        super(context, params, listener);
    }

    /** getActivityBridge */
    public a_2 b() {
        return getActivityBridge();
    }
}
