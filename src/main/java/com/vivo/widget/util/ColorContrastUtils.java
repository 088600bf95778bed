package com.vivo.widget.util;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

/**
 * Sizes in dp and the relative luminance a text colour is chosen against.
 */
public class ColorContrastUtils {

    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /**
     * The colour's relative luminance, 0 for black to 1 for white.
     */
    public static double calculateLuminance(int color) {
        return ColorUtils.calculateLuminance(color);
    }
}
