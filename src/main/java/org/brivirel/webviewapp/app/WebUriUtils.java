package org.brivirel.webviewapp.app;

import android.net.Uri;

import org.brivirel.bridge.Request2;

/** WebResourceHelper's uri parsing under the name the web-view features call. */
public class WebUriUtils {

    /** The uri a web app's path or url stands for (its resources, its cache, or the url itself). */
    public static Uri tryParseUri(Request2 request, String fileUrl) {
        return WebResourceHelper.tryParseUri(request, fileUrl);
    }
}
