/*
 * Converts loosely typed values, usually strings or numbers, into ints, floats, doubles, strings
 * and booleans. The caller's default is returned for null, for the empty string and for text that
 * does not parse. toFloat also understands a px suffix, and toInt rounds the float it returns.
 */
package org.brivirel.webviewapp.util;

import android.util.Log;

import org.brivirel.common.utils.DisplayUtil;

public class ValueConverter {
    private static final String TAG = ValueConverter.class.getSimpleName();

    private ValueConverter() {
    }

    /**
     * Goes through toFloat, so "10.6" gives 11 and a px value gives its scaled width, rounded;
     * Math.round rounds halves up, so -2.5 gives -2.
     */
    public static int toInt(Object source, int defaultValue) {
        return Math.round(toFloat(source, (float)defaultValue));
    }

    /**
     * Multiplies before rounding: "1.5" with factor 3 gives 4.5, rounded to 5. A px suffix is not
     * stripped here, so "10px" falls back to the default.
     */
    public static int toScaledInt(Object source, int defaultValue, float factor) {
        if (source != null && !"".equals(source)) {
            String strValue = source.toString().trim();

            try {
                return Math.round(Float.parseFloat(strValue) * factor);
            } catch (NumberFormatException e) {
                Log.e(TAG, "error" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static float toScaledFloat(Object source, float defaultValue, float factor) {
        if (source != null && !"".equals(source)) {
            String strValue = source.toString().trim();

            try {
                // Rounds to a whole number even though it returns a float, so "1.2" with factor 2
                // gives 2.0.
                return (float)Math.round(Float.parseFloat(strValue) * factor);
            } catch (NumberFormatException e) {
                Log.e(TAG, "error" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static float toFloat(Object source, float defaultValue) {
        // Only an empty String equals "" here; a whitespace-only string gets past this check,
        // trims to empty and falls back through the parse error.
        if (source != null && !"".equals(source)) {
            String strValue = source.toString().trim();
            boolean hasUnit = false;
            // The suffix check is case-sensitive, so "10PX" fails to parse and returns the
            // default.
            if (strValue.endsWith("px")) {
                hasUnit = true;
                strValue = strValue.substring(0, strValue.length() - "px".length());
            }

            try {
                float value = Float.parseFloat(strValue);
                // "px" values are given against a 750-wide design
                return hasUnit ? DisplayUtil.getRealPxByWidth(value, 750) : value;
            } catch (NumberFormatException e) {
                Log.e(TAG, "error" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static double toDouble(Object source, double defaultValue) {
        if (source != null && !"".equals(source)) {
            try {
                return Double.parseDouble(source.toString().trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "error" + e);
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static String asString(Object source) {
        return asStringOr(source, null);
    }

    public static String asStringOr(Object source, String defaultValue) {
        if (source != null && !"".equals(source)) {
            // Any other object is returned as its toString(), e.g. 3 becomes "3"; only null and ""
            // map to the default.
            return source instanceof String ? (String)source : source.toString();
        } else {
            return defaultValue;
        }
    }

    public static boolean toBoolean(Object value, Boolean defaultValue) {
        // Accepts only real Boolean objects, so the string "true" or 1 returns the default; a null
        // default then throws NullPointerException when unboxed.
        return !(value instanceof Boolean) ? defaultValue : (Boolean)value;
    }
}
