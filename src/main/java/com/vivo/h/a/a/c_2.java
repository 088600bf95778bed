package com.vivo.h.a.a;

import java.util.List;

import okhttp3.internal.Util;

/**
 * Helpers of this obfuscated OkHttp build (okhttp3.internal.Util); they hand on to okhttp3.
 */
public final class c_2 {
    private c_2() {
    }

    /** immutableList */
    @SafeVarargs
    public static <T> List<T> a(T... elements) {
        return Util.immutableList(elements);
    }

    /** verifyAsIpAddress: whether host is an IPv4 or IPv6 literal */
    public static boolean c(String host) {
        return Util.verifyAsIpAddress(host);
    }
}
