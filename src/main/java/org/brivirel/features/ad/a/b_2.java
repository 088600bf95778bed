package org.brivirel.features.ad.a;

import android.app.Activity;

/** The base of the interstitial ad instances: the ad slot (posId) of the activity. */
public abstract class b_2 extends org.brivirel.features.ad.b.c_2 {
    protected final Activity activity;
    protected final String posId;

    public b_2(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }
}
