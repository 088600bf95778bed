package com.vivo.secboxsdk;

import java.util.Map;

/**
 * Stand-in for the SecBox cipher client. The SecBox key service is part of the device's secure
 * environment, which this host does not have: no key is given out and nothing is encrypted; each
 * such call throws {@link SecBoxCipherException} with ERROR_NOT_SUPPORTED.
 */
public final class SecBoxCipherClient {
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0";

    private SecBoxCipherClient() {
    }

    /** the client instance */
    public static SecBoxCipherClient newInstance() {
        return new SecBoxCipherClient();
    }

    /** SDK version code */
    public static int getVersionCode() {
        return VERSION_CODE;
    }

    /** SDK version name */
    public static String getVersionName() {
        return VERSION_NAME;
    }

    /** the cipher key */
    public byte[] getCipherKey() throws SecBoxCipherException {
        throw notSupported();
    }

    /** encrypts a string with the key */
    public String encrypt(String data, byte[] key) throws SecBoxCipherException {
        throw notSupported();
    }

    /** encrypts each value of a map with the key */
    public Map<String, String> encrypt(Map<String, String> data, byte[] key) throws SecBoxCipherException {
        throw notSupported();
    }

    private static SecBoxCipherException notSupported() {
        return new SecBoxCipherException(SecBoxCipherException.ERROR_NOT_SUPPORTED,
                "SecBox service not supported on this device");
    }
}
