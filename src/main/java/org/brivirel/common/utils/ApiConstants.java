package org.brivirel.common.utils;

/** Float helpers of the layout code: an undefined size is NaN, and equality allows rounding. */
public class ApiConstants {

    private static final float EPSILON = 0.00001f;

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }

    /** Equal within rounding, and two undefined values are equal. */
    public static boolean floatsEqual(float a, float b) {
        if (Float.isNaN(a) || Float.isNaN(b)) {
            return Float.isNaN(a) && Float.isNaN(b);
        }
        return Math.abs(b - a) < EPSILON;
    }
}
