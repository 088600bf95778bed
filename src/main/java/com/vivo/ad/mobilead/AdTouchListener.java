package com.vivo.ad.mobilead;

import android.view.View;

/**
 * Told of an interaction with an ad's interactive area: a click or slide on a view (with the touch
 * coordinates), or a shake or move given by two values.
 */
public interface AdTouchListener {

    void onWidgetAction(int clickArea, double value, View view, int rawX, int rawY, int x, int y);

    void onShake(double first, double second);
}
