package org.brivirel.common.utils;

import android.net.Uri;
import android.text.TextUtils;

/** Uri helpers of the runtime. */
public class UriUtils {

    /**
     * The uri text names when it is absolute (has a scheme: http, file, internal ...); null for an
     * empty text or a path, which the caller resolves against its page.
     */
    public static Uri computeUri(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Uri uri = Uri.parse(text);
        return TextUtils.isEmpty(uri.getScheme()) ? null : uri;
    }

    public static Uri parseUri(String text) {
        return computeUri(text);
    }
}
