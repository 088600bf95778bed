package org.brivirel.widgets.video;

import android.net.Uri;

/** Video urls: c(uri) is the extension of the uri's last path segment, lower-case and without the dot; "" when it has none. */
public class f_2 {

    public static String c(Uri uri) {
        String segment = uri == null ? null : uri.getLastPathSegment();
        if (segment == null) {
            return "";
        }
        int dot = segment.lastIndexOf('.');
        return dot < 0 || dot == segment.length() - 1 ? "" : segment.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }
}
