package org.brivirel.features.ad.a;

import android.app.Activity;

/** The base of the rewarded video ad instances: the ad slot (posId) of the activity. */
public abstract class RewardedVideoAdSlotInstance extends org.brivirel.features.ad.b.RewardedVideoAdFeatureInstance {
    protected final Activity activity;
    protected final String posId;

    public RewardedVideoAdSlotInstance(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }
}
