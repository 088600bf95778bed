package com.vivo.ad.mobilead;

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
}
