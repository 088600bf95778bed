package org.brivirel.common.utils;

import android.text.TextUtils;

public class UrlUtils {

    /** Whether the text is a network address (http or https) that has to be fetched. */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase(java.util.Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
