/*
 * Returns the status bar height in pixels by resolving the android package's status_bar_height
 * dimen identifier and reading its size.
 */
package com.torviria.core.shape;

import android.content.Context;

public class StatusBarUtils {

    private static int cachedHeight = 0;

    public static int getStatusBarHeight(Context context) {
        int id = NightModeUtils.getIdentifier(context, "status_bar_height", "dimen", "android");
        return ColorResUtils.getDimensionPixelSize(context, id);
    }
}
