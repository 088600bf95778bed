package org.brivirel.features.ad.a;

import android.app.Activity;

/** The base of the rewarded video ad instances: the ad slot (posId) of the activity. */
public abstract class d_2 extends org.brivirel.features.ad.b.e_2 {
    protected final Activity activity;
    protected final String posId;

    public d_2(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }
}
