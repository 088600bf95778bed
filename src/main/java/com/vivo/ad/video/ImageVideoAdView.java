package com.vivo.ad.video;

import android.app.Activity;

import com.vivo.ad.model.AdItem2;

/**
 * The view of a content-incentive ad without a playable video: the screen shows it for every
 * content-incentive ad that is not a type 44 video. The screen hands it no preload flag, so it
 * is built as not preloaded; the rest runs as in the rewarded video view.
 */
public class ImageVideoAdView extends RewardVideoAdView {

    public ImageVideoAdView(Activity activity, AdItem2 adItem, String adId, int requestType,
                            VideoAdListener videoListener) {
        super(activity, adItem, adId, requestType, videoListener, false);
    }
}
