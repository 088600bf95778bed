package com.vivo.hybrid.common.data;

import android.content.Context;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Front of the device's security SDK (AES url, form and response encryption). The SDK is part of
 * the vendor's system image and is not present on this host, so the manager reports itself
 * disabled: callers take their plain path (url, form and response unchanged), and the calls that
 * require the SDK (decodeStringStrict, requireEncryptPostParams, the binary ciphers) fail with a
 * CryptoException.
 */
public class SecuritySdkManager {
    private static final String TAG = "SecuritySdkManager";

    private static volatile Context sContext;

    private static volatile boolean sDisabled = true;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
        // No security SDK on this host: stay disabled.
        sDisabled = true;
        Logger.info(TAG, "security sdk not available, disabled");
    }

    public static void initAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        }, "security-sdk-init").start();
    }

    public static boolean isDisabled() {
        return sDisabled;
    }

    private static void requireSdk() throws CryptoException {
        if (sDisabled) {
            throw new CryptoException("security sdk is disabled");
        }
    }

    public static String aesEncryptUrl(String url) {
        return url;
    }

    public static String aesEncryptUrlV2(String url) {
        return url;
    }

    public static String encodeUrl(String url) {
        return url;
    }

    public static String encodeUrlWithParams(String url, Map<String, String> params) {
        return com.vivo.hybrid.common.util.HttpUtils.buildUrl(url, params);
    }

    public static Map<String, String> encodeUrlParams(Map<String, String> params) {
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static Map<String, String> aesEncryptPostParams(Map<String, String> params) {
        return params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static Map<String, String> aesEncryptPostParamsV2(Map<String, String> params) {
        return aesEncryptPostParams(params);
    }

    public static Map<String, String> requireEncryptPostParams(Map<String, String> params) throws CryptoException {
        requireSdk();
        return aesEncryptPostParams(params);
    }

    public static String aesDecryptResponse(String response) {
        return response;
    }

    public static String aesDecryptResponse(byte[] response) {
        return response == null ? null : new String(response, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String decryptResponse(String response) {
        return aesDecryptResponse(response);
    }

    /** Keys hidden in the code stay hidden: without the SDK the text comes back as it is. */
    public static String aesDecryptString(String data) {
        return data;
    }

    public static String decodeString(String data) {
        return data;
    }

    public static String decodeStringStrict(String data) throws CryptoException {
        requireSdk();
        return data;
    }

    public static byte[] aesEncryptBinary(byte[] data) throws CryptoException {
        requireSdk();
        return data;
    }

    public static byte[] aesDecryptBinary(byte[] data) throws CryptoException {
        requireSdk();
        return data;
    }

    public static byte[] decodeBinary(byte[] data) throws CryptoException {
        requireSdk();
        return data;
    }
}
