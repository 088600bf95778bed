package com.vivo.h.a;

import okhttp3.Handshake;

/**
 * A TLS handshake of this obfuscated OkHttp build (Handshake); it hands on to okhttp3.
 */
public final class OkHandshake {
    final Handshake handshake;

    OkHandshake(Handshake handshake) {
        this.handshake = handshake;
    }
}
