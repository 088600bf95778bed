package com.vivo.ad.mobilead;

import java.util.Locale;

/**
 * Small helpers of the media parsers: four-character codes, null-safe equality and MIME types.
 */
public final class MimeUtils {

    /**
     * The big-endian integer of up to four ASCII characters, as a container's tags are compared:
     * "OggS" gives 0x4F676753.
     */
    public static int toIntCode(String code) {
        int result = 0;
        for (int i = 0; i < code.length(); i++) {
            result <<= 8;
            result |= code.charAt(i);
        }
        return result;
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The MIME type of a Content-Type value: lower-cased, without parameters such as "charset";
     * null stays null.
     */
    public static String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        int separator = contentType.indexOf(';');
        String type = separator >= 0 ? contentType.substring(0, separator) : contentType;
        return type.trim().toLowerCase(Locale.US);
    }
}
