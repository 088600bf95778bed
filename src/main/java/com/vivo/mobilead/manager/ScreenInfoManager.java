package com.vivo.mobilead.manager;

import android.view.View;

import com.vivo.mobilead.util.DisplayUtils2;

/**
 * The screen's size in pixels and where a view lies on it, for laying out an ad.
 */
public class ScreenInfoManager {

    public static int getScreenWidth() {
        return DisplayUtils2.getDefaultScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtils2.getScreenHeight();
    }

    /**
     * The view's x and y on screen.
     */
    public static int[] getViewLocation(View view) {
        return view == null ? null : DisplayUtils2.getViewLocation(view);
    }
}
