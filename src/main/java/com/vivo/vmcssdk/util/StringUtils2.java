package com.vivo.vmcssdk.util;

import android.text.TextUtils;

/**
 * String helpers of the message centre SDK.
 */
public final class StringUtils2 {
    private StringUtils2() {
    }

    /**
     * The values' texts joined without separator; null becomes "null".
     */
    public static String concat(Object... values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object value : values) {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Splits on the literal separator; an empty text gives an empty array.
     */
    public static String[] split(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new String[0];
        }
        return TextUtils.split(text, java.util.regex.Pattern.quote(separator));
    }

    /**
     * The text before the first separator, or the whole text when it has none.
     */
    public static String substringBefore(String text, String separator) {
        if (text == null || separator == null) {
            return text;
        }
        int index = text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }
}
