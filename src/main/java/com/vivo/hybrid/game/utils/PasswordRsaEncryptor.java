/*
 * Encrypts a string with a fixed embedded RSA public key and returns the ciphertext as Base64
 * text. The public entry point retries the private encryption once if it throws. If the retry also
 * throws, it logs the error and hands back the input unchanged.
 */
package com.vivo.hybrid.game.utils;

import android.util.Base64;

import com.vivo.logging.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PasswordRsaEncryptor {

    /**
     * Encrypt password with RSA-ECB-PKCS1Padding.
     *
     * @param password Password in plain text.
     * @return Encrypted password.
     */
    public static String encodePassword(String password) {
        try {
            return encryptByPublicKey(password);
        } catch (Exception e) {
            try {
                return encryptByPublicKey(password);
            } catch (Exception e2) {
                LogUtils.logError("RSAUtil", "encodePwdByRsa()", e2);
                // Reached only when an exception escapes encryptByPublicKey, such as a null
                // password failing at getBytes; the caller then receives the plain input.
                return password;
            }
        }
    }

    /**
     * Encrypt password with public key.
     */
    private static String encryptByPublicKey(String data) {
        // Stays empty when a caught crypto or IO exception interrupts the work, so the method
        // still returns the Base64 encoding of zero bytes instead of throwing.
        byte[] decodedData = new byte[0];
        try {
            // Uses the platform default charset.
            byte[] dataToEncrypt = data.getBytes();
            String publicKeyString =
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVixUYt/+rDuy6Sa9d9Z+ESzwuui/duq" +
                    "+6KGE+XLBa8T5GJFX/LxTCLXhDqh0067yv+t+OESZshVQktbKXz6UfvJsP" +
                    "1Cbobiyy5iykZEnMyyUIVHYnojJFN1qiJM7ZewhJ/xwSgPrqLgMQOhd0W3rZY6wcu8Npy6XbhU842oEYhwIDAQAB";
            // Flag 0 is Base64.DEFAULT; the decoded bytes are the X.509 SubjectPublicKeyInfo form
            // that X509EncodedKeySpec expects.
            byte[] publicKeyBytes = Base64.decode(publicKeyString, 0);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, pubKey);
            int inputLength = dataToEncrypt.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            int index = 0;
            // Plaintext is cut into chunks of at most this many bytes, and each chunk is encrypted
            // by its own doFinal call. For example, 250 bytes give chunks of 117, 117 and 16,
            // whose cipher blocks are concatenated in that order.
            int MAX_ENCRYPT_BLOCK = 117;
            while (inputLength - offSet > 0) {
                byte[] cache;
                if (inputLength - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(dataToEncrypt, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataToEncrypt, offSet, inputLength - offSet);
                }
                out.write(cache, 0, cache.length);
                index++;
                offSet = MAX_ENCRYPT_BLOCK * index;
            }
            decodedData = out.toByteArray();
            out.close();
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException
                | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException e) {
            LogUtils.logWtf("RSAUtil", "encryptByPublicKey  encrypt: " + e);
        } catch (IOException e) {
            LogUtils.logWtf("RSAUtil", "encryptByPublicKey io: " + e);
        }
        // Flag 2 is Base64.NO_WRAP, so the result is a single line with no line breaks.
        return Base64.encodeToString(decodedData, 2);
    }

}
