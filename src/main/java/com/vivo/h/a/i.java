package com.vivo.h.a;

import okhttp3.Connection;

/**
 * A connection of this obfuscated OkHttp build (Connection); it hands on to okhttp3.
 */
public final class i {
    final Connection connection;

    i(Connection connection) {
        this.connection = connection;
    }
}
