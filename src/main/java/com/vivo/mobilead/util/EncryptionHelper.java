package com.vivo.mobilead.util;

import com.vivo.secboxsdk.SecBoxCipherException;
import com.vivo.secboxsdk.a_2;

import java.util.Map;

/**
 * Process-wide singleton, so every call shares the one cipher created in the constructor.
 */
public class EncryptionHelper {

    private a_2 cipher = null;

    public static EncryptionHelper getInstance(){
        return SingletonHolder.instance;
    }

    public byte[] getCipherKey() throws SecBoxCipherException {
        return cipher.d();
    }

    public int getVersionCode() {
        return a_2.b();
    }

    public String getVersionName() {
        return a_2.c();
    }

    private EncryptionHelper() {
        cipher = a_2.a();
    }

    public String encryptString(String dataStr, byte[] key) throws SecBoxCipherException{
        return cipher.a(dataStr, key);
    }

    public Map<String, String> encryptMap(Map<String, String> maps, byte[] key) throws SecBoxCipherException {
        return cipher.a(maps, key);
    }

    /**
     * The instance is built when the holder class is first loaded by getInstance, and JVM class
     * initialization makes that happen once.
     */
    public static class SingletonHolder{
        static final EncryptionHelper instance = new EncryptionHelper();
    }
}
