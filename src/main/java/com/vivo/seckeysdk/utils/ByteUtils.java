package com.vivo.seckeysdk.utils;

/**
 * Byte helpers of the security key SDK.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /**
     * The bytes as lower-case hex, two digits each; "" for null.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
