package com.vivo.h.a;

import okhttp3.Connection;

/**
 * A connection of this obfuscated OkHttp build (Connection); it hands on to okhttp3.
 */
public final class OkConnection {
    final Connection connection;

    OkConnection(Connection connection) {
        this.connection = connection;
    }
}
