package com.vivo.h.a.a;

import java.util.List;

import okhttp3.internal.Util;

/**
 * Helpers of this obfuscated OkHttp build (okhttp3.internal.Util); they hand on to okhttp3.
 */
public final class OkUtil {
    private OkUtil() {
    }

    /** immutableList */
    @SafeVarargs
    public static <T> List<T> immutableList(T... elements) {
        return Util.immutableList(elements);
    }

    /** verifyAsIpAddress: whether host is an IPv4 or IPv6 literal */
    public static boolean verifyAsIpAddress(String host) {
        return Util.verifyAsIpAddress(host);
    }
}
