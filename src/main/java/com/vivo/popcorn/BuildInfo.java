package com.vivo.popcorn;

/**
 * Version of the proxy cache library, sent with the device info.
 */
public class BuildInfo {
    private static final int VERSION_CODE = 1;
    private static final String VERSION_NAME = "1.0.0";

    public static int versionCode() {
        return VERSION_CODE;
    }

    public static String versionName() {
        return VERSION_NAME;
    }
}
