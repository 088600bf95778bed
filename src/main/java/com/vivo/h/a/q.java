package com.vivo.h.a;

import okhttp3.Handshake;

/**
 * A TLS handshake of this obfuscated OkHttp build (Handshake); it hands on to okhttp3.
 */
public final class q {
    final Handshake handshake;

    q(Handshake handshake) {
        this.handshake = handshake;
    }
}
