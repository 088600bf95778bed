package com.vivo.mobilead.listener;

/**
 * A click in a pop-up window: on its button or elsewhere, with the touch's down and up points.
 */
public interface PopWindowClickListener {

    void onButtonClick(int downX, int downY, int upX, int upY);

    void onOtherClick(int downX, int downY, int upX, int upY);
}
