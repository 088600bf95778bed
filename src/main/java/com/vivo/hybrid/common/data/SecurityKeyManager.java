package com.vivo.hybrid.common.data;

import android.content.Context;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Front of the device's security-key (SK) cipher. The key service is part of the vendor's system
 * image and is not present on this host: the manager is never available, has no key, and callers
 * fall back to their other encryption levels; the url, form and response calls hand the data on
 * unchanged.
 */
public class SecurityKeyManager {
    private static final String TAG = "SecurityKeyManager";

    private static volatile Context sContext;

    public static void init(Context context, boolean enableLog) {
        sContext = context == null ? null : context.getApplicationContext();
        if (enableLog) {
            Logger.info(TAG, "security key service not available");
        }
    }

    public static boolean isAvailable() {
        return false;
    }

    /** No key without the key service. */
    public static String getKey() {
        return "";
    }

    public static String encryptUrl(String url) {
        return url;
    }

    public static String encryptJsonUrl(Context context, String json) {
        return json;
    }

    public static Map<String, String> encryptPostParams(Map<String, String> params) {
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static String decryptResponse(String response) {
        return response;
    }

    public static String decryptResponse(byte[] response) {
        return response == null ? null : new String(response, java.nio.charset.StandardCharsets.UTF_8);
    }
}
