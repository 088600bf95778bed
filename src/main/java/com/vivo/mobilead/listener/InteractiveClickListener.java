package com.vivo.mobilead.listener;

/**
 * Told which choice the user took in an interactive ad's prompt, at the touch's raw and local
 * points: close the ad, or continue with it.
 */
public interface InteractiveClickListener {

    void onCloseClick(int rawX, int rawY, int x, int y);

    void onContinueClick(int rawX, int rawY, int x, int y);
}
