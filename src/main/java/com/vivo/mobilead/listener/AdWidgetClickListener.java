package com.vivo.mobilead.listener;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

/**
 * Told of a click on one of an ad's widgets (its button, its card, an area of the video page):
 * the view, the down and up points and which widget or area. The video page tells it as
 * onWidgetClick; a format that takes it as onAreaClick gets it there.
 */
public interface AdWidgetClickListener {

    default void onWidgetClick(View view, int downX, int downY, int upX, int upY, int clickArea, AdEventModel.ClickType clickType) {
        onAreaClick(view, downX, downY, upX, upY, clickArea, clickType);
    }

    default void onAreaClick(View view, int downX, int downY, int upX, int upY, int clickArea, AdEventModel.ClickType clickType) {
    }
}
