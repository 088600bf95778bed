package com.vivo.ad.video;

import android.app.Activity;

/**
 * A loaded video ad, handed to the app to play in one of its activities.
 */
public interface VideoAdResponse {

    String getVideoUrl();

    void playVideoAD(Activity activity);
}
