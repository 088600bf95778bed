package org.brivirel.component.constants;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Log;

import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.component.Component;
import org.brivirel.model.ConfigInfo;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.render.Page;
import org.brivirel.runtime.HapEngine;

/**
 * Static converters for attribute values, as the card runtime's Attributes. For the converters that
 * take a default, null or "" always returns it. A "px" number is in the app's design pixels and is
 * scaled to the screen by the app's design width.
 */
public class Attributes {

    private static final String TAG = "Attributes";

    private Attributes() {
    }

    public static int getInt(HapEngine hapEngine, Object value) {
        return getInt(hapEngine, value, 0);
    }

    public static int getInt(HapEngine hapEngine, Object value, int defValue) {
        return Math.round(getFloat(hapEngine, value, defValue));
    }

    public static int getInt(HapEngine hapEngine, Object value, int defValue, Component component) {
        return getInt(hapEngine, value, defValue);
    }

    public static int getInt(HapEngine hapEngine, Object value, Component component) {
        return getInt(hapEngine, value, 0);
    }

    /** As getFloat(hapEngine, value, defValue), NaN when value is no number. */
    public static float getFloat(HapEngine hapEngine, Object value) {
        return getFloat(hapEngine, value, Float.NaN);
    }

    public static float getFloat(HapEngine hapEngine, Object value, float defValue, Component component) {
        return getFloat(hapEngine, value, defValue);
    }

    /**
     * "px" without an engine, or a parse failure, returns defValue; "dp" is in the device's dp; a
     * bare number is kept.
     */
    public static float getFloat(HapEngine hapEngine, Object value, float defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        if (val.endsWith("dp")) {
            try {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        Float.parseFloat(val.substring(0, val.length() - 2)),
                        Resources.getSystem().getDisplayMetrics());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Attribute get float error: " + val, e);
                return defValue;
            }
        }
        boolean endWithPx = val.endsWith("px");
        if (endWithPx) {
            val = val.substring(0, val.length() - 2);
        }
        try {
            float result = Float.parseFloat(val);
            if (endWithPx) {
                return hapEngine == null ? defValue
                        : DisplayUtil.getRealPxByWidth(result, designWidth(hapEngine));
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "Attribute get float error: " + val, e);
        }
        return defValue;
    }

    private static int designWidth(HapEngine hapEngine) {
        BaseAppInfo appInfo = hapEngine.getApplicationContext().getAppInfo();
        ConfigInfo config = appInfo == null ? null : appInfo.getConfigInfo();
        return config == null ? ConfigInfo.DEFAULT_DESIGN_WIDTH : config.getDesignWidth();
    }

    public static double getDouble(Object value) {
        return getDouble(value, Double.NaN);
    }

    public static double getDouble(Object value, double defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            Log.w(TAG, "Attribute get double error: " + val, e);
        }
        return defValue;
    }

    public static String getString(Object value) {
        return getString(value, null);
    }

    public static String getString(Object value, String defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        return value.toString();
    }

    /** Only the exact lowercase "true" and "false" are recognised. */
    public static boolean getBoolean(Object value, Boolean defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        if (TextUtils.equals("false", value.toString())) {
            return false;
        }
        if (TextUtils.equals("true", value.toString())) {
            return true;
        }
        return defValue;
    }

    /** "50%" or "50" gives 0.5. */
    public static float getPercent(Object value, float defValue) {
        if (value == null || "".equals(value)) {
            return defValue;
        }
        String val = value.toString().trim();
        if (val.endsWith("%")) {
            val = val.substring(0, val.length() - 1);
        }
        try {
            return Float.parseFloat(val) / 100f;
        } catch (Exception e) {
            Log.w(TAG, "Attribute get percent error: " + val, e);
        }
        return defValue;
    }

    public static int getFontSize(HapEngine hapEngine, Page page, String fontSize, Component component) {
        return getFontSize(hapEngine, page, fontSize, 0, component);
    }

    /**
     * A font size in screen pixels: "dp" in the device's dp, "px" (or a bare number) as getFloat
     * reads it; defValue when it does not parse.
     */
    public static int getFontSize(HapEngine hapEngine, Page page, Object fontSize, int defValue,
            Component component) {
        if (fontSize == null || fontSize.toString().trim().isEmpty()) {
            return defValue;
        }
        String val = fontSize.toString().trim();
        if (val.endsWith("dp")) {
            try {
                return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        Float.parseFloat(val.substring(0, val.length() - 2)),
                        Resources.getSystem().getDisplayMetrics()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Attribute get font size error: " + val, e);
                return defValue;
            }
        }
        float size = getFloat(hapEngine, val, Float.NaN);
        return Float.isNaN(size) ? defValue : Math.round(size);
    }
}
