package com.vivo.mobilead.util;

import android.text.TextUtils;

/**
 * Turns a server play URL into the one the player opens. No local cache proxy runs in this SDK,
 * so it is the server URL itself, trimmed.
 */
public class UrlTransformer {

    private static class InstanceHolder {
        private static final UrlTransformer INSTANCE = new UrlTransformer();
    }

    public static UrlTransformer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String transform(String url) {
        return TextUtils.isEmpty(url) ? url : url.trim();
    }
}
