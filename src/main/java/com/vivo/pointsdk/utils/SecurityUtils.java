package com.vivo.pointsdk.utils;

/**
 * The security string of a download url comes from the device's security service, which this
 * host does not have: the answer is always empty (not supported).
 */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    public static String getSecurityString(String url) {
        Logger.info("SecurityUtils", "no security service, no security string for " + url);
        return "";
    }
}
