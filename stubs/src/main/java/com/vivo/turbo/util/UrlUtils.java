// Stand-in for com.vivo.turbo.util.UrlUtils of the vendor turbo SDK: whether a URL is a valid
// http(s) URL.
package com.vivo.turbo.util;

import android.net.Uri;

public class UrlUtils {

    public static boolean isValid(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
    }
}
