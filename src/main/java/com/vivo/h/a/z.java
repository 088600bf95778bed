package com.vivo.h.a;

import okhttp3.RequestBody;

/**
 * A request body of this obfuscated OkHttp build (RequestBody); it hands on to okhttp3.
 */
public final class z {
    final RequestBody body;

    z(RequestBody body) {
        this.body = body;
    }

    /** create */
    public static z a(u contentType, String content) {
        return new z(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }
}
