package org.brivirel.common.utils;

/** FloatUtil under the name the widgets call. */
public class FloatCompare extends org.brivirel.vcard.common.utils.FloatUtil {

    /** Two floats closer than the style epsilon are equal. */
    public static boolean isEqual(float f1, float f2) {
        return floatsEqual(f1, f2);
    }
}
