package com.vivo.ad.view;

import android.view.View;

/**
 * An animated call-to-action view.
 */
public interface IActionView {

    View getView();

    void playAnimation();

    void cancelAnimation();

    boolean isAnimating();
}
