package com.vivo.pointsdk.utils;

import android.net.Uri;
import android.text.TextUtils;
import com.vivo.ic.multiwebview.CommonWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {
    private UrlEncoder() {
    }

    /**
     * UTF-8 form encoding; "" for null.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The port of the page the web view shows, "" when it has none.
     */
    public static String getPort(CommonWebView webView) {
        if (webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return "";
        }
        int port = Uri.parse(webView.getUrl()).getPort();
        return port < 0 ? "" : String.valueOf(port);
    }
}
