package com.vivo.hybrid.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Builds request urls: the parameters go after the url's query, url-encoded in UTF-8. */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty() || TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (first) {
                sb.append('?');
                first = false;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /** The download service reads its query through Uri, so the parameters go in through Uri.Builder. */
    public static String buildDownloadUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty() || TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build().toString();
    }

    public static String appendParams(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    public static String appendQueryParams(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    public static String encodeUrlWithParams(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, "encode failed: " + value, e);
            return value;
        }
    }
}
