package com.torviria.core.shape;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Whether the navigation bar shows and how tall it is: it shows unless gesture navigation is on
 * (the system setting "navigation_gesture_on"), and its height is the system's navigation bar
 * height.
 */
public class NavigationBarUtils {

    public static boolean hasNavigationBar(Context context) {
        // An absent setting counts as 0, so the navigation bar is treated as shown.
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 0;
    }

    /** The navigation bar's height in pixels, 0 when it does not show. */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
