/*
 * Lazily created singleton wrapping one SecBoxCipherClient, which encrypts strings or string maps
 * with a key the caller supplies and exposes the client's key and version. The holder class is
 * initialized on the first getInstance call, which the JVM does once, so one client is built per
 * process.
 */
package com.vivo.mobilead.util;

import com.vivo.secboxsdk.SecBoxCipherException;
import com.vivo.secboxsdk.SecBoxCipherClient;

import java.util.Map;

public class EncryptionHelper {

    private SecBoxCipherClient cipher = null;

    public static EncryptionHelper getInstance(){
        return SingletonHolder.instance;
    }

    public byte[] getCipherKey() throws SecBoxCipherException {
        return cipher.getCipherKey();
    }

    public int getVersionCode() {
        return SecBoxCipherClient.getVersionCode();
    }

    public String getVersionName() {
        return SecBoxCipherClient.getVersionName();
    }

    private EncryptionHelper() {
        cipher = SecBoxCipherClient.newInstance();
    }

    public String encryptString(String dataStr, byte[] key) throws SecBoxCipherException{
        return cipher.encrypt(dataStr, key);
    }

    public Map<String, String> encryptMap(Map<String, String> maps, byte[] key) throws SecBoxCipherException {
        return cipher.encrypt(maps, key);
    }

    public static class SingletonHolder{
        static final EncryptionHelper instance = new EncryptionHelper();
    }
}
