package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;

/** Sizes on the screen: dp to pixels, and the screen height in pixels. */
public class DisplayUtil {

    /** The pixels that dp density-independent pixels take on this screen, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
