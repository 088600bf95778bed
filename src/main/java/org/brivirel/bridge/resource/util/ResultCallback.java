package org.brivirel.bridge.resource.util;

import android.net.Uri;

import org.brivirel.bridge.uri.internal.InternalUriUtils;

/** InternalUriUtils under the name the native components use. */
public class ResultCallback {

    public static boolean isInternalUri(Uri uri) {
        return InternalUriUtils.isInternalUri(uri);
    }
}
