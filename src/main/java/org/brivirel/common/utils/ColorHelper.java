package org.brivirel.common.utils;

import androidx.core.graphics.ColorUtils;

/** ColorParser under the name the widgets call, with the color difference the ad button checks. */
public class ColorHelper extends ColorParser {

    /** The color, or transparent when the text is no color. */
    public static int toColor(String color) {
        return parse(color);
    }

    /** The color as text, "#AARRGGBB". */
    public static String colorToString(int color) {
        return String.format("#%08X", color);
    }

    /** The color, or fallback when the text is no color. */
    public static int toColor(String color, int fallback) {
        return parse(color, fallback);
    }

    /**
     * How far apart two colors look: the distance of their CIE Lab values (0 for the same color,
     * about 100 for black and white). Alpha is left out.
     */
    public static double colorDistance(int color1, int color2) {
        double[] lab1 = new double[3];
        double[] lab2 = new double[3];
        ColorUtils.colorToLAB(color1 | 0xFF000000, lab1);
        ColorUtils.colorToLAB(color2 | 0xFF000000, lab2);
        return ColorUtils.distanceEuclidean(lab1, lab2);
    }
}
