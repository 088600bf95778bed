package com.vivo.hybrid.main.urlserver;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** The path and the decoded query parameters of a request line's url ("/x?i=app&p=/page"). */
class UrlStruct {
    String path;
    Map<String, String> params;

    static UrlStruct parse(String urlText) {
        if (urlText == null) {
            return null;
        }
        Uri uri = Uri.parse(urlText);
        if (uri.isOpaque()) {
            return null;
        }
        UrlStruct struct = new UrlStruct();
        struct.path = uri.getPath();
        struct.params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            struct.params.put(name, uri.getQueryParameter(name));
        }
        return struct;
    }
}
