package com.vivo.mobilead.listener;

import android.view.View;

/**
 * Told when a view of an ad comes on screen; the video layout takes it as its reward banner's listener.
 */
public interface ViewExposureListener extends BannerRewardExposureListener {

    void onExposure(View v);
}
