package com.vivo.mobilead.util;

import android.graphics.Color;

/**
 * Colours given as "#RRGGBB" / "#AARRGGBB" strings by the SDK's views and the ad's style config.
 */
public class ColorUtil2 {

    /**
     * An unparsable or empty colour string gives transparent instead of throwing into the view
     * code.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }
}
