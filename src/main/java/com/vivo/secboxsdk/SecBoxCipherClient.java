package com.vivo.secboxsdk;

import java.util.Map;

/**
 * Stand-in for the SecBox cipher client. The SecBox key service is part of the device's secure
 * environment, which this host does not have: no key is given out and nothing is encrypted; each
 * such call throws {@link SecBoxCipherException} with ERROR_NOT_SUPPORTED.
 */
public final class a_2 {
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0";

    private a_2() {
    }

    /** the client instance */
    public static a_2 a() {
        return new a_2();
    }

    /** SDK version code */
    public static int b() {
        return VERSION_CODE;
    }

    /** SDK version name */
    public static String c() {
        return VERSION_NAME;
    }

    /** the cipher key */
    public byte[] d() throws SecBoxCipherException {
        throw notSupported();
    }

    /** encrypts a string with the key */
    public String a(String data, byte[] key) throws SecBoxCipherException {
        throw notSupported();
    }

    /** encrypts each value of a map with the key */
    public Map<String, String> a(Map<String, String> data, byte[] key) throws SecBoxCipherException {
        throw notSupported();
    }

    private static SecBoxCipherException notSupported() {
        return new SecBoxCipherException(SecBoxCipherException.ERROR_NOT_SUPPORTED,
                "SecBox service not supported on this device");
    }
}
