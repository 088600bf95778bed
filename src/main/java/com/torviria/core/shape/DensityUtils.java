package com.torviria.core.shape;

import android.content.res.Resources;

/** dp / px conversions at the device's display density. */
public class DensityUtils {

    public static int dp2Px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return dp2Px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2Px(dp);
    }

    public static int px2dp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(float px) {
        return px2dp(px);
    }
}
