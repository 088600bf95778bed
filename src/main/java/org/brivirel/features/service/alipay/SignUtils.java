/*
 * Turns a Base64-encoded signature into a lowercase hex digest. digest decodes the bytes, hashes
 * them with the MessageDigest algorithm named by its mode argument, and hex-encodes the hash
 * through toHex. Any failure in decoding or hashing is logged and yields an empty result.
 */
package org.brivirel.features.service.alipay;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class SignUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String digestBase64(String signature) {
        return digest(signature, "");
    }

    private static String digest(String signature, String mode) {
        try {
            byte[] data = Base64.decode(signature, Base64.DEFAULT);
            MessageDigest md = MessageDigest.getInstance(mode);
            md.update(data);
            byte[] digestBytes = md.digest();
            String returnVal = toHex(digestBytes);
            return returnVal;
        } catch (Exception e) {
            Log.e("SignUtils", "Md5 algorithm NOT found.", e);
        }
        return "".toLowerCase();
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. Masking with 0xFF keeps
     * negative bytes in range, so (byte) -85 becomes 171 and then "ab".
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[v >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(chars);
    }
}
