package com.vivo.hybrid.ad.splashad.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

/**
 * View helpers of the splash ad: the bottom inset its overlays leave free for the navigation bar,
 * and the shown state of an overlay (visible and keeping the screen on while it shows).
 */
public class SplashAdViewUtils {

    /**
     * The height of the navigation bar the window shows at its bottom, -1 when it shows none or
     * the window is not attached yet.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return -1;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return -1;
        }
        int bottom = insets.getSystemWindowInsetBottom();
        return bottom > 0 ? bottom : -1;
    }

    public static void setShowing(View view, boolean showing) {
        if (view == null) {
            return;
        }
        view.setVisibility(showing ? View.VISIBLE : View.GONE);
        view.setKeepScreenOn(showing);
    }
}
