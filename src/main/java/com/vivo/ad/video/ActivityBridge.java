package com.vivo.ad.video;

/**
 * The activity events a playing video ad takes from the activity that shows it.
 */
public interface ActivityBridge {

    boolean onBackPressed();

    void onPause();

    void onResume();
}
