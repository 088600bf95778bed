/*
 * Static helpers that read screen size, orientation, navigation bar height, view positions and the
 * host package name. Several of them return 0 or "" instead of failing when no context is
 * available.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import com.vivo.mobilead.manager.VivoAdManager;

public class DisplayUtils2 {
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }

        // Looks up the platform's navigation_bar_height dimension by name at run time and converts
        // it to whole pixels for the current density.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Requires a non-null context; there is no null guard here.
     */
    public static boolean isLandscape(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns {x, y} of the view's top-left corner in absolute screen coordinates.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Any exception, including one from a null context, yields 0.
     */
    public static int getScreenWidth(final Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getViewLocationY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Uses the global app context rather than a passed one, and returns 0 if it is missing.
     */
    public static int getScreenHeight() {
        try {
            return AppContextHolder.getAppContext().getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The screen size in pixels as "width*height"; "" without a context.
     */
    public static String getScreenInfo() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 2340 display gives "1080*2340".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Reads the context held by VivoAdManager, not AppContextHolder, so it can return "" while the
     * other helpers still see a context.
     */
    public static String getAppPackageName() {
        Context context = VivoAdManager.getInstance().getContext();
        if (context != null) {
            return context.getPackageName();
        } else {
            return "";
        }
    }

    /**
     * Returns the right and bottom edges of the view's visible rectangle in global coordinates,
     * not its width and height.
     */
    public static int[] getVisibleBounds(View view) {
        int[] bounds = new int[2];
        Rect viewBounds = new Rect();
        view.getGlobalVisibleRect(viewBounds);
        bounds[0] = viewBounds.right;
        bounds[1] = viewBounds.bottom;
        return bounds;
    }

    public static int getDefaultScreenWidth() {
        try {
            return AppContextHolder.getAppContext().getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }
}
