package org.brivirel.bridge.utils.uri;

import android.net.Uri;

/** Uris of the apps' own storage: isAssetUri tells an internal:// uri (an app's files, cache ...). */
public class UriUtils {
    private static final String SCHEME_INTERNAL = "internal";

    public static boolean isAssetUri(Uri uri) {
        return uri != null && SCHEME_INTERNAL.equals(uri.getScheme());
    }
}
