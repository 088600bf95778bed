package org.brivirel.webviewapp.view.refreshlayout.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels with the system's display density.
 */
public class DensityUtil {

    public static int dp2px(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(float dpValue) {
        return dp2px(dpValue);
    }
}
