package com.torviria.core.shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Reads the library's resources (colours, dimensions, drawables, strings) and converts sizes. */
public class ColorResUtils {

    private static final String TAG = "ColorResUtils";

    public static int getColor(Context context, int resId) {
        // No resource (0: no global theme colour) reads as colour 0, which callers take as none set.
        if (!isValidResId(resId)) {
            return 0;
        }
        return context.getResources().getColor(resId, context.getTheme());
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getResources().getColorStateList(resId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }

    /** The drawable of a resource id, or null where the id is no valid one or, with nullIfInvalid, cannot be loaded. */
    public static Drawable getDrawableRes(Context context, int resId, boolean nullIfInvalid) {
        if (!isValidResId(resId)) {
            return null;
        }
        try {
            return getDrawable(context, resId);
        } catch (Exception e) {
            DebugLog.e(TAG, "getDrawable error: " + e);
            if (nullIfInvalid) {
                return null;
            }
            throw e;
        }
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getInteger(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }

    public static boolean getBoolean(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getDimenPixelSize(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimensionPixel(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getDimenPx(Context context, int resId) {
        return getDimensionPixelSize(context, resId);
    }

    public static int getIdentifier(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /** An id of the app's own package. */
    public static int getResId(Context context, String name, String type) {
        return getIdentifier(context, name, type, context.getPackageName());
    }

    /** An id from a full name ("package:type/name"), or from the parts where the name is a plain one. */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return getIdentifier(context, name, type, packageName);
    }

    public static int dp2Px(float dp) {
        return DensityUtils.dp2Px(dp);
    }

    public static int dp2px(float dp) {
        return DensityUtils.dp2Px(dp);
    }

    public static int dpToPx(float dp) {
        return DensityUtils.dp2Px(dp);
    }

    public static int dp2PxInt(float dp) {
        return DensityUtils.dp2Px(dp);
    }

    /** The size in px of an icon of the given size in dp (VListContent.ICON_SIZE_24 ...). */
    public static int getIconSizePx(int iconSizeDp) {
        return DensityUtils.dp2Px(iconSizeDp);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isValidResId(int resId) {
        return resId != 0 && resId != -1;
    }

    public static boolean isResIdValid(int resId) {
        return isValidResId(resId);
    }

    public static boolean isValidDrawable(Drawable drawable) {
        return drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0;
    }

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
