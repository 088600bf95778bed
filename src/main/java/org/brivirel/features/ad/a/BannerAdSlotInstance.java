package org.brivirel.features.ad.a;

import android.app.Activity;

import org.brivirel.features.ad.b.BannerAdFeatureInstance;

/** The base of the banner ad instances: the ad slot (posId) of the activity, with its style. */
public abstract class BannerAdSlotInstance extends BannerAdFeatureInstance {
    protected final Activity activity;
    protected final String posId;
    protected final int packageType;

    public BannerAdSlotInstance(Activity activity, String posId, BannerAdFeatureInstance.BannerStyle style, int packageType) {
        this.activity = activity;
        this.posId = posId;
        this.packageType = packageType;
        this.currentStyle = style;
    }
}
