package com.vivo.ad.mobilead;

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
}
