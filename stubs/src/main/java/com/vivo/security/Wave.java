// Stand-in for com.vivo.security.Wave of the vendor security SDK, which signs request parameters
// with a key kept in its native library; no registry serves it. The key is not here, so nothing can
// be signed: every signature is "" and servers that check it refuse the request.
package com.vivo.security;

import android.content.Context;

import java.util.Map;

public class Wave {

    public static String getValueForCookies(Context context, Map<String, String> params) {
        return "";
    }

    public static String getValueForGetRequest(Context context, String url) {
        return "";
    }

    public static String getValueForPostRequest(Context context, String url, Map<String, String> params) {
        return "";
    }
}
