package org.brivirel.features.ad.a;

import android.app.Activity;

import org.brivirel.features.ad.b.b_2;

/** The base of the banner ad instances: the ad slot (posId) of the activity, with its style. */
public abstract class a_2 extends b_2 {
    protected final Activity activity;
    protected final String posId;
    protected final int packageType;

    public a_2(Activity activity, String posId, b_2.a_2 style, int packageType) {
        this.activity = activity;
        this.posId = posId;
        this.packageType = packageType;
        this.b = style;
    }
}
