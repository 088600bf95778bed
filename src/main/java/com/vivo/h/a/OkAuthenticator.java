package com.vivo.h.a;

import java.io.IOException;

/**
 * An authenticator of this obfuscated OkHttp build (Authenticator): answers a challenge with the
 * request to repeat, or null to give up.
 */
public interface OkAuthenticator {
    /** authenticate */
    OkRequest authenticate(OkRoute route, OkResponse response) throws IOException;
}
