/*
 * Builds ids and hex digests. hashString feeds a string's default-charset bytes to digestToHex,
 * and the UUID helpers hash, shorten or timestamp random UUIDs.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

public class HashUtils {
    public static String digestToHex(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(data);

            byte[] digestBytes = messageDigest.digest();
            // Masking with 0xFF stops sign extension, and short values get a leading zero, so byte
            // -1 becomes "ff" and 10 becomes "0a". On any exception the stack trace is printed and
            // the hex built so far is returned.
            for (int i = 0; i < digestBytes.length; i++) {
                String hex = Integer.toHexString(digestBytes[i] & 0xFF);

                if (hex.length() < 2) {
                    hex = "0" + hex;
                }

                stringBuffer.append(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    public static String generateHashedUuid() {
        String id = UUID.randomUUID().toString();
        return hashString(id);
    }

    public static String generateShortId() {
        String base = generateHashedUuid();

        // Keeps the first 16 hex chars, or the whole result when it is shorter, including "".
        if (!TextUtils.isEmpty(base) && base.length() >= 16) {
            return base.substring(0, 16);
        }

        return base;
    }

    public static String generateUuid() {
        // Dropping the four dashes leaves 32 hex chars.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String hashString(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        return digestToHex(input.getBytes());
    }

    public static String generateTimeBasedId() {
        return System.currentTimeMillis() + "_" + generateUuid();
    }
}
