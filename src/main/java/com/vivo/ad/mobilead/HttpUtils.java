package com.vivo.ad.mobilead;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ad.model.ShakeReportData;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connection helpers of the ad SDK's HttpRequestExecutor.
 */
public class HttpUtils {

    /**
     * The default SSL setup: the platform's default socket factory and host name check.
     */
    public static void configureSsl(HttpsURLConnection connection) {
        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /**
     * Response headers as one value a name (several values joined by ","); the status line,
     * which has no name, is left out.
     */
    public static Map<String, String> convertHeaders(Map<String, List<String>> headerFields) {
        Map<String, String> headers = new HashMap<>();
        if (headerFields == null) {
            return headers;
        }
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            headers.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        return headers;
    }

    /**
     * value URL-encoded as UTF-8; "" for null.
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

    public static String encodeValue(String value) {
        return encode(value);
    }

    /**
     * The map as a JSON object string; "" for a null or empty map.
     */
    public static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        return new JSONObject(map).toString();
    }

    /**
     * A tracking URL from its template: the client time replaces __CURRENT_CLIENT_TIMESTAMP__,
     * and the event's values are added to the query.
     */
    public static String buildReportUrl(String template, long time, int retry, int downX, int downY, int upX, int upY,
                                        int realDownX, int realDownY, int realUpX, int realUpY, int width, int height,
                                        String extraValue, int price, String reportTime) {
        if (TextUtils.isEmpty(template)) {
            return template;
        }
        Uri.Builder builder = Uri.parse(template.replace("__CURRENT_CLIENT_TIMESTAMP__", String.valueOf(time))).buildUpon();
        appendEventValues(builder, retry, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY);
        builder.appendQueryParameter("width", String.valueOf(width));
        builder.appendQueryParameter("height", String.valueOf(height));
        appendIfPresent(builder, "extra", extraValue);
        builder.appendQueryParameter("price", String.valueOf(price));
        appendIfPresent(builder, "reportTime", reportTime);
        return builder.build().toString();
    }

    public static String buildReportUrl(String template, long time, int retry, int downX, int downY, int upX, int upY,
                                        int realDownX, int realDownY, int realUpX, int realUpY, ShakeReportData shakeData,
                                        int clickSource, String actionValue, String labelValue, String sceneValue,
                                        String sourceValue, String extraValue, int price, String reportTime,
                                        String trackValue, String token, String message, String suffixValue) {
        if (TextUtils.isEmpty(template)) {
            return template;
        }
        Uri.Builder builder = Uri.parse(template.replace("__CURRENT_CLIENT_TIMESTAMP__", String.valueOf(time))).buildUpon();
        appendEventValues(builder, retry, downX, downY, upX, upY, realDownX, realDownY, realUpX, realUpY);
        if (shakeData != null) {
            builder.appendQueryParameter("sensorAngle", String.valueOf(shakeData.getSensorAngle()));
            builder.appendQueryParameter("sensorSpeed", String.valueOf(shakeData.getSensorSpeed()));
        }
        builder.appendQueryParameter("clickSource", String.valueOf(clickSource));
        appendIfPresent(builder, "action", actionValue);
        appendIfPresent(builder, "label", labelValue);
        appendIfPresent(builder, "scene", sceneValue);
        appendIfPresent(builder, "source", sourceValue);
        appendIfPresent(builder, "extra", extraValue);
        builder.appendQueryParameter("price", String.valueOf(price));
        appendIfPresent(builder, "reportTime", reportTime);
        appendIfPresent(builder, "track", trackValue);
        appendIfPresent(builder, "token", token);
        appendIfPresent(builder, "message", message);
        String url = builder.build().toString();
        return TextUtils.isEmpty(suffixValue) ? url : url + suffixValue;
    }

    private static void appendEventValues(Uri.Builder builder, int retry, int downX, int downY, int upX, int upY,
                                          int realDownX, int realDownY, int realUpX, int realUpY) {
        builder.appendQueryParameter("retry", String.valueOf(retry));
        builder.appendQueryParameter("downX", String.valueOf(downX));
        builder.appendQueryParameter("downY", String.valueOf(downY));
        builder.appendQueryParameter("upX", String.valueOf(upX));
        builder.appendQueryParameter("upY", String.valueOf(upY));
        builder.appendQueryParameter("realDownX", String.valueOf(realDownX));
        builder.appendQueryParameter("realDownY", String.valueOf(realDownY));
        builder.appendQueryParameter("realUpX", String.valueOf(realUpX));
        builder.appendQueryParameter("realUpY", String.valueOf(realUpY));
    }

    private static void appendIfPresent(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
