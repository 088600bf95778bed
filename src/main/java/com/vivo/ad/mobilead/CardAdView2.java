package com.vivo.ad.mobilead;

import android.content.Context;

/**
 * The second card template (material type 4): the picture or video first, the ad's title and
 * description below it.
 */
public class CardAdView2 extends CardAdView {

    public CardAdView2(Context context) {
        super(context);
    }

    @Override
    protected boolean isTextFirst() {
        return false;
    }
}
