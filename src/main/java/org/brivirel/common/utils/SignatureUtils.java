package org.brivirel.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signatures: getSignDigest(signature) is the SHA-256 digest of a signature, in lower-case hex. */
public class SignatureUtils {

    public static String getSignDigest(byte[] signature) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
