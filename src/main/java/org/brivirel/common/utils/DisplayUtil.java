package org.brivirel.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.Runtime;

/** Screen sizes and the conversion of an app's design pixels to device pixels. */
public class DisplayUtil {

    private static volatile HapEngine sHapEngine;

    /** The engine of the app this process shows now; its pages are the ones measured. */
    public static void setHapEngine(HapEngine hapEngine) {
        sHapEngine = hapEngine;
    }

    public static HapEngine getHapEngine() {
        return sHapEngine;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2Pixel(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Device pixels of designPx on a page laid out for designWidth; for example designPx 75 on a
     * 1080 px wide screen with design width 750 gives 108 px.
     */
    public static float getRealPxByWidth(float designPx, int designWidth) {
        return designPx * getScreenWidth(Runtime.getInstance().getContext()) / designWidth;
    }

    /** The height of the navigation bar the system reserves, 0 without one. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean hasBottomNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
