package com.vivo.ad.video;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The content view of the reward video screen. The screen hands its lifecycle on to it: show
 * builds it (onCreate), each resume starts and resumes it, each pause pauses and stops it, back
 * asks it first, and the screen's end destroys it.
 */
public abstract class BaseVideoAdView extends RelativeLayout implements ActivityBridge {

    public BaseVideoAdView(Context context) {
        super(context);
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public void show() {
        onCreate();
    }

    /**
     * @return true when the view took the back key and the screen stays
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public void beforePause() {
        onPause();
    }

    public void afterPause() {
        onStop();
    }

    public void beforeResume() {
        onStart();
    }

    public void afterResume() {
        onResume();
    }

    public void release() {
        onDestroy();
    }
}
