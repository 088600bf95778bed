package org.brivirel.bridge.uri.internal;

import android.net.Uri;

/** The app's own files are named by internal:// uris. */
public class InternalUriUtils {
    public static final String SCHEME = "internal";

    public static boolean isInternalUri(Uri uri) {
        return uri != null && SCHEME.equals(uri.getScheme());
    }
}
