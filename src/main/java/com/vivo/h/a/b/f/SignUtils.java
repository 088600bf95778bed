package com.vivo.h.a.b.f;

import android.text.TextUtils;

import com.vivo.proxy.system.MessageTask;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs a host for an http dns query: md5 over host, secret key and an expiry timestamp ten
 * minutes ahead, joined by '-'. Returns null without a host or key.
 */
public final class SignUtils {
    private static final long EXPIRE_SECONDS = 10 * 60;

    private SignUtils() {
    }

    public static SignResult signAli(String secretKey, String host) {
        return sign(secretKey, host);
    }

    public static SignResult signBaidu(String secretKey, String host) {
        return sign(secretKey, host);
    }

    public static SignResult signInternal(String secretKey, String host) {
        return sign(secretKey, host);
    }

    private static SignResult sign(String secretKey, String host) {
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(host)) {
            return null;
        }
        long timestamp = System.currentTimeMillis() / 1000 + EXPIRE_SECONDS;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((host + "-" + secretKey + "-" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new SignResult(sb.toString(), timestamp);
        } catch (Exception e) {
            MessageTask.error("SignUtils", e);
            return null;
        }
    }
}
