package com.vivo.vmcssdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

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
    public static List<String> split(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(TextUtils.split(text, Pattern.quote(separator))));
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
