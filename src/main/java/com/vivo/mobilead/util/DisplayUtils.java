/*
 * Converts between dp and px and reads screen size, orientation, density and status bar height
 * from a Context's resources. Most helpers fall back to a fixed value instead of failing when the
 * context, its Resources or its Configuration is missing: conversions return the input truncated
 * to int, ratios return 1.0f and orientation falls back to portrait. Screen sizes use -1 as their
 * "unreadable" marker, and the width and height ratios treat that marker as a ratio of 1.0f. The
 * ratios divide screen pixels by a 1080 by 2160 reference whose sides swap with orientation.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Returns null when the context or its Resources is null, so each caller can pick its own
     * fallback.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return null;
        }

        Resources res = context.getResources();

        if (res == null) {
            return null;
        }

        return res.getDisplayMetrics();
    }

    /**
     * dp换px
     */
    public static int dpToPxByTypedValue(Context context, float dp) {
        DisplayMetrics dm = getDisplayMetrics(context);

        if (dm == null) {
            return (int) dp;
        } else {
            // applyDimension multiplies by density and the cast truncates, so 10dp at density 2.75
            // gives 27, while dpToPx rounds the same input to 28.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
            return px;
        }
    }

    /**
     * px换dp
     */
    public static int pxToDp(Context context, float px) {
        DisplayMetrics dm = getDisplayMetrics(context);

        if (dm == null) {
            return (int) px;
        } else {
            // Adding 0.5 before the cast rounds non-negative values to nearest: 100px at density
            // 2.75 is 36.36, which becomes 36.
            int dp = (int) (px / dm.density + 0.5f);
            return dp;
        }
    }

    /*
     * 取到以1080为基准的配置
     * */
    public static float getWidthRatio(Context context) {
        if (context == null) {
            return 1.0f;
        }
        Resources res = context.getResources();

        if (res == null) {
            return 1.0f;
        }

        Configuration config = res.getConfiguration();
        if (config == null) {
            return 1.0f;
        }
        int screenWidth = getScreenWidth(context);

        // Portrait uses a 1080 reference width and anything else uses 2160; for example, 1440px
        // wide in portrait gives about 1.333.
        float baseWidth = config.orientation == Configuration.ORIENTATION_PORTRAIT ? 1080 : 2160;

        float ret = 1.0f;
        // A width of -1 means it could not be read, so the ratio stays at 1.0f.
        if (screenWidth != -1) {
            ret = (screenWidth * 1.0f) / baseWidth;
        }

        return ret;
    }

    public static float getHeightRatio(Context context) {
        if (context == null) {
            return 1.0f;
        }

        Resources res = context.getResources();

        if (res == null) {
            return 1.0f;
        }

        Configuration config = res.getConfiguration();
        if (config == null) {
            return 1.0f;
        }

        int screenHeight = getScreenHeight(context);

        // The reference is swapped relative to width: 2160 in portrait and 1080 otherwise, so
        // 2400px tall in portrait gives about 1.111.
        float baseHeight = config.orientation == Configuration.ORIENTATION_PORTRAIT ? 2160 : 1080;

        float ret = 1.0f;
        if (screenHeight != -1) {
            ret = (screenHeight * 1.0f) / baseHeight;
        }

        return ret;
    }

    public static float getWidthScale(Context context) {
        if (context == null) {
            return 1.0f;
        }
        // Gives the same result as getWidthRatio; reading the width before the null checks is
        // harmless because getScreenWidth catches its own exceptions.
        int screenWidth = getScreenWidth(context);

        Resources res = context.getResources();

        if (res == null) {
            return 1.0f;
        }

        Configuration config = res.getConfiguration();
        if (config == null) {
            return 1.0f;
        }

        float baseScale = config.orientation == Configuration.ORIENTATION_PORTRAIT ? 1080 : 2160;

        float ret = 1.0f;
        if (screenWidth != -1) {
            ret = (screenWidth * 1.0f) / baseScale;
        }

        return ret;
    }

    public static int getOrientation(Context context) {
        if (context == null || context.getResources() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }

        Configuration config = context.getResources().getConfiguration();
        if (config == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return config.orientation;
    }

    public static int getOrientationType(Context context) {
        if (context == null || context.getResources() == null) {
            // Returns 1 for portrait and 2 for every other orientation value, and also 1 when
            // context, Resources or Configuration is missing.
            return 1;
        }

        Configuration config = context.getResources().getConfiguration();
        if (config == null) {
            return 1;
        }
        return config.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    }

    public static int getScreenHeight(Context context) {
        int ret = -1;
        // Any exception, including one from a null context, leaves -1, which the ratio helpers
        // check for.
        try {
            ret = context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
        }
        return ret;
    }

    public static int getScreenWidth(Context context) {
        int ret = -1;
        try {
            ret = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
        }
        return ret;
    }

    public static int getStatusBarHeight(Context context) {
        int ret = 0;
        if (context == null || context.getResources() == null) {
            return ret;
        }
        // Looks up the platform's dimension by name; an id of 0 means it was not found, and the
        // result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ret = context.getResources().getDimensionPixelSize(resourceId);
        }
        return ret;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics dm = getDisplayMetrics(context);

        if (dm == null) {
            return (int) dp;
        } else {
            // Rounds to nearest for non-negative input: 10dp at density 2.75 is 27.5, and adding
            // 0.5 gives 28.
            int px = (int) (dp * dm.density + 0.5f);
            return px;
        }
    }

    public static int dip2px(Context context, float dp) {
        // dip2px and dp2px both delegate to the rounding dpToPx, not to the truncating
        // dpToPxByTypedValue.
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenOrientation(Context context) {
        // Returns the 1 or 2 from getOrientationType rather than the raw Configuration value.
        return getOrientationType(context);
    }

    public static float getDensity(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm == null ? 1.0f : dm.density;
    }

    public static float getDensityDpi(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Falls back to DisplayMetrics.DENSITY_DEFAULT when no metrics are available, returned as
        // a float.
        return dm == null ? DisplayMetrics.DENSITY_DEFAULT : dm.densityDpi;
    }

    public static float getXdpi(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Uses the same DENSITY_DEFAULT fallback as the dpi helper when metrics are missing.
        return dm == null ? DisplayMetrics.DENSITY_DEFAULT : dm.xdpi;
    }
}
