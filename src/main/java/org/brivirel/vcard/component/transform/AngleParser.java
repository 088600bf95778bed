package org.brivirel.vcard.component.transform;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Parses a CSS angle ("45deg", "0.5turn", "1.2rad", "100grad", or a bare number of degrees)
 * into degrees, the unit View rotations take.
 */
public class AngleParser {

    /**
     * NaN for an empty or unparsable angle.
     */
    public static double parse(String angle) {
        if (TextUtils.isEmpty(angle)) {
            return Double.NaN;
        }
        String value = angle.trim().toLowerCase(Locale.ROOT);
        try {
            if (value.endsWith("deg")) {
                return Double.parseDouble(value.substring(0, value.length() - 3).trim());
            } else if (value.endsWith("grad")) {
                return Double.parseDouble(value.substring(0, value.length() - 4).trim()) * 0.9;
            } else if (value.endsWith("rad")) {
                return Math.toDegrees(
                        Double.parseDouble(value.substring(0, value.length() - 3).trim()));
            } else if (value.endsWith("turn")) {
                return Double.parseDouble(value.substring(0, value.length() - 4).trim()) * 360;
            }
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
