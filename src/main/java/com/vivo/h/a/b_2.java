package com.vivo.h.a;

import java.io.IOException;

/**
 * An authenticator of this obfuscated OkHttp build (Authenticator): answers a challenge with the
 * request to repeat, or null to give up.
 */
public interface b_2 {
    /** authenticate */
    y a(ac route, aa response) throws IOException;
}
