package com.vivo.ad.view;

import android.content.Context;
import android.view.View;

import com.vivo.ad.mobilead.AdTouchListener;
import com.vivo.ad.model.AdItem2;

/**
 * The shake (or slide) layer an ad's show-area config asks for, laid over an ad card. It is built
 * through AdViewController, so touches, slides and shakes reach the touch listener as they do on a
 * video's float layer; getView is null when the ad has no valid area or its animation is not
 * cached.
 */
public class ShakeView {
    protected final AdViewController controller;

    public ShakeView(Context context, AdItem2 adItem, int orientation, WidgetClickListener clickListener,
            AdTouchListener touchListener) {
        controller = new AdViewController(context, adItem, orientation, clickListener,
                adItem == null ? null : adItem.getShowAreaConfig(), touchListener);
    }

    /**
     * The validator hears whether the layer's animation loaded, and reports it.
     */
    public void setMaterialValidator(AdMaterialValidator validator) {
        controller.setLottieListener(validator);
    }

    public View getView() {
        return controller.getLayerView();
    }

    /**
     * The motion the shake detector read last on each axis, for the dismiss report.
     */
    public double getDownX() {
        return controller.getSensorValueX();
    }

    public double getDownY() {
        return controller.getSensorValueY();
    }

    public double getUpX() {
        return controller.getSensorValueZ();
    }
}
