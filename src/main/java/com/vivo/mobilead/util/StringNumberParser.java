package com.vivo.mobilead.util;

/**
 * Reads an int from text; 0 for null, blank or not a number.
 */
public class StringNumberParser {

    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
