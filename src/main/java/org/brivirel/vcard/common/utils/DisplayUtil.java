/*
 * Converts lengths between a design coordinate space and device pixels by scaling against a screen
 * width, and reports display facts: screen sides, status bar height, dp and centimetre conversions
 * and fold state. The HapEngine overloads take design width, scale and host id from the engine and
 * base width on the runtime's minimum screen size; the others read the context's display metrics.
 */
package org.brivirel.vcard.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.RuntimeEnvironment;

public class DisplayUtil {

    private static final String TAG = DisplayUtil.class.getSimpleName();

    private DisplayUtil() {

    }

    public static float getRealPxByWidth(HapEngine hapEngine, float designPx) {
        if (hapEngine == null) {
            // Without an engine the design width falls back to 750, so 75 design px on a 1080 px
            // wide screen becomes 108 px.
            return getRealPxByWidth(designPx, 750);
        }
        int designWidth = hapEngine.getDesignWidth();

        // Shrink to the realPx.
        return designPx * getScreenWidth(ApplicationDelegate.getInstance().getContext(), hapEngine)
                / designWidth;
    }

    /**
     * A designWidth of zero gives Infinity or NaN rather than an exception.
     */
    public static float getRealPxByWidth(float designPx, final int designWidth) {
        // Shrink to the realPx.
        return designPx * getScreenWidth(ApplicationDelegate.getInstance().getContext())
                / designWidth;
    }

    /**
     * This is the inverse of getRealPxByWidth: with width 750 and a 1080 px screen, 108 real px
     * maps back to 75.
     */
    public static float getDesignPxByWidth(HapEngine hapEngine, float realPx) {
        if (hapEngine == null) {
            return getDesignPxByWidth(realPx, 750);
        }
        int designWidth = hapEngine.getDesignWidth();

        // Enlarge to the designPx.
        return realPx / getScreenWidth(ApplicationDelegate.getInstance().getContext(), hapEngine)
                * designWidth;
    }

    public static float getDesignPxByWidth(float realPx, final int designWidth) {
        // Enlarge to the designPx.
        return realPx / getScreenWidth(ApplicationDelegate.getInstance().getContext())
                * designWidth;
    }

    public static boolean isLandscapeMode(Context context) {
        boolean result = false;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm.widthPixels > dm.heightPixels) {
                result = true;
            }
        }
        return result;
    }

    public static int getScreenWidth(Context context, HapEngine hapEngine) {
        double foldable = 1.0;
        // The width factor drops to 0.564 only when the engine's host id matches, the device is
        // foldable and the screen is not an extreme aspect ratio.
        if ("0007".equals(hapEngine.getHostId()) && SystemPropertiesUtils.isFoldable()
                && !SystemPropertiesUtils.isExtremeAspectRatio(context)) {
            foldable = 0.564;
        }
        // The cast truncates, so a minimum side of 1080 at scale 1.0 with the reduced factor gives
        // 609.
        return (int) (RuntimeEnvironment.getInstance().getScreenMinSize() * hapEngine.getScale()
                * foldable);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // This returns the shorter side whatever the orientation, while getScreenHeight below
        // returns the longer.
        if (isLandscapeMode(context)) {
            return dm.heightPixels;
        }
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (isLandscapeMode(context)) {
            return dm.widthPixels;
        }
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not found, which leaves the height
        // at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Converts a length in centimetres to px.
     */
    public static int parseCmToPx(Context context, float chiLen) {
        // densityDpi counts dots per inch and an inch is 2.54 cm, so 1 cm at 480 dpi rounds to 189
        // px.
        return Math.round(
                chiLen * context.getResources().getDisplayMetrics().densityDpi / 2.54f);
    }

    /**
     * convert DIP or DP to pixel.
     *
     * @param context Context
     * @param dip     to be converted value
     * @return converted value
     */
    public static int dip2Pixel(Context context, int dip) {
        // Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 10 dp at
        // density 2.75 gives 28 px.
        float reSize = dip * context.getResources().getDisplayMetrics().density + 0.5f;
        return (int) reSize;
    }

    public static int dip2PixelFloat(Context context, float dip) {
        float reSize = dip * context.getResources().getDisplayMetrics().density + 0.5f;
        return (int) reSize;
    }

    public static int getDestinyDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isFold(Context context) {
        if (context == null || !SystemPropertiesUtils.isFoldable()) {
            return false;
        }
        try {
            // Reports folded when the configuration does not mark the layout as long; a failure
            // reading it counts as not folded.
            int longBits = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_LONG_MASK;
            return longBits != Configuration.SCREENLAYOUT_LONG_YES;
        } catch (Exception e) {
            CardLogger.d(TAG, "isFold"+ ":e", e);
            return false;
        }
    }

}
