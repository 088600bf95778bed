package org.brivirel.common.utils;

import android.graphics.Color;

import java.util.Locale;

/**
 * Reads the CSS colours of app styles as Android colour ints: #rgb, #rrggbb, #rrggbbaa, rgb(r, g,
 * b), rgba(r, g, b, a) with a from 0 to 1, and the colour names Android knows.
 */
public class ColorParser {

    /** The colour, or transparent when the text is no colour. */
    public static int parse(String color) {
        return parse(color, Color.TRANSPARENT);
    }

    public static int parseColor(String color) {
        return parse(color);
    }

    public static int parseWithDefault(String color, int fallback) {
        return parse(color, fallback);
    }

    public static int parse(String color, int fallback) {
        if (color == null) {
            return fallback;
        }
        String text = color.trim().toLowerCase(Locale.US);
        try {
            if (text.startsWith("#")) {
                String hex = text.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                            + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    return (int) (0xFF000000L | Long.parseLong(hex, 16));
                }
                if (hex.length() == 8) {
                    long rgba = Long.parseLong(hex, 16);
                    return (int) (((rgba & 0xFF) << 24) | (rgba >>> 8));
                }
                return fallback;
            }
            if (text.startsWith("rgb")) {
                String[] parts = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'))
                        .split(",");
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(a, r, g, b);
            }
            return Color.parseColor(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
