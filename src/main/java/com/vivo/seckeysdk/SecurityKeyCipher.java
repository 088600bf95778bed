package com.vivo.seckeysdk;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cipher helpers of the security key SDK.
 */
public final class SecurityKeyCipher {
    private SecurityKeyCipher() {
    }

    /**
     * SHA-256 of the data as lower-case hex.
     */
    public static String sha256(byte[] data) throws SecurityKeyException {
        if (data == null) {
            throw new SecurityKeyException("data is null", -1000);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityKeyException(e, -1000);
        }
    }
}
