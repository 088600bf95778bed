package com.vivo.ad.video;

import android.app.Activity;

import com.vivo.ad.model.AdItem2;

/**
 * The view of a full-screen video ad (ad type 44). It plays, reports and closes as the rewarded
 * video view does; the screen picks it by ad type.
 */
public class FullScreenVideoAdView extends RewardVideoAdView {

    public FullScreenVideoAdView(Activity activity, AdItem2 adItem, String adId, int requestType,
                                 VideoAdListener videoListener, boolean noExposureForShow) {
        super(activity, adItem, adId, requestType, videoListener, noExposureForShow);
    }
}
