package com.torviria.core.shape;

import android.text.TextUtils;

/**
 * Null-safe checks of texts, tags and boxed values the widgets read.
 */
public class LayoutManagerUtils {

    /** The simple class name of the object, "null" for none. */
    public static String getClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static int getOrDefault(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** A Boolean tag's value, or the default when the tag is not a Boolean. */
    public static boolean getBooleanTag(Object tag, boolean defaultValue) {
        return tag instanceof Boolean ? (Boolean) tag : defaultValue;
    }

    /** Empty, or the text of a null ("null"). */
    public static boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    /** An Integer's value, or the default for anything else. */
    public static int getInt(Object value, int defaultValue) {
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
