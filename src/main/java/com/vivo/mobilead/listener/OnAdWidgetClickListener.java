package com.vivo.mobilead.listener;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

/**
 * A video ad screen's click listener: the video page's widget clicks (see AdWidgetClickListener),
 * and clicks on the ad itself with the area, the action and how the click came.
 */
public interface OnAdWidgetClickListener extends AdWidgetClickListener {

    void onAdWidgetClick(View view, int downX, int downY, int upX, int upY, String area, int clickType, int adAction,
                         boolean fromVideo, boolean gridNativeMode, String slideDirection, AdEventModel.ClickType type);
}
