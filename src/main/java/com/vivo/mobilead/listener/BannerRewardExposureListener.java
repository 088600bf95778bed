package com.vivo.mobilead.listener;

import android.view.View;

/**
 * Told when the reward banner of a video ad comes on screen.
 */
public interface BannerRewardExposureListener {

    void onExposure(View view);
}
