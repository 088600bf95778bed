package com.vivo.hybrid.game.runtime.brivirel.common.utils;

/** String helpers with null-safe, commons-lang style semantics. */
public class StringUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    /** The leftmost len characters (all of str if it is shorter; "" for a negative len). */
    public static String left(String str, int len) {
        if (str == null) {
            return null;
        }
        if (len < 0) {
            return "";
        }
        return str.length() <= len ? str : str.substring(0, len);
    }

    /** The rightmost len characters (all of str if it is shorter; "" for a negative len). */
    public static String right(String str, int len) {
        if (str == null) {
            return null;
        }
        if (len < 0) {
            return "";
        }
        return str.length() <= len ? str : str.substring(str.length() - len);
    }

    /** str padded on the left with repeats of padStr up to size characters. */
    public static String leftPad(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        String padding = padding(size - str.length(), padStr);
        return padding.isEmpty() ? str : padding.concat(str);
    }

    /** str padded on the right with repeats of padStr up to size characters. */
    public static String rightPad(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        String padding = padding(size - str.length(), padStr);
        return padding.isEmpty() ? str : str.concat(padding);
    }

    /** str without the leading remove, when it starts with it. */
    public static String removeStart(String str, String remove) {
        if (str == null || str.isEmpty() || remove == null || remove.isEmpty()) {
            return str;
        }
        return str.startsWith(remove) ? str.substring(remove.length()) : str;
    }

    private static String padding(int pads, String padStr) {
        if (pads <= 0) {
            return "";
        }
        if (padStr == null || padStr.isEmpty()) {
            padStr = " ";
        }
        StringBuilder sb = new StringBuilder(pads);
        while (sb.length() < pads) {
            sb.append(padStr);
        }
        sb.setLength(pads);
        return sb.toString();
    }
}
