package com.vivo.h.a.b.f;

/**
 * The User-Agent this obfuscated OkHttp build sends on requests that set none.
 */
public final class UserAgentConfig {
    private static volatile String userAgent;

    private UserAgentConfig() {
    }

    /** sets the User-Agent; null or empty leaves okhttp3's own */
    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /** the User-Agent set, or null */
    public static String getUserAgent() {
        return userAgent;
    }
}
