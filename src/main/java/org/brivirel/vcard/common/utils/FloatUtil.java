package org.brivirel.vcard.common.utils;

/**
 * Style values are floats, NaN standing for a value that is not set.
 */
public class FloatUtil {
    private static final float EPSILON = 0.00001f;

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }

    /**
     * Two unset values are equal; otherwise values closer than 0.00001 are.
     */
    public static boolean floatsEqual(float f1, float f2) {
        if (Float.isNaN(f1) || Float.isNaN(f2)) {
            return Float.isNaN(f1) && Float.isNaN(f2);
        }
        return Math.abs(f2 - f1) < EPSILON;
    }
}
