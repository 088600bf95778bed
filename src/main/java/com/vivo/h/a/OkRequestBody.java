package com.vivo.h.a;

import okhttp3.RequestBody;

/**
 * A request body of this obfuscated OkHttp build (RequestBody); it hands on to okhttp3.
 */
public final class OkRequestBody {
    final RequestBody body;

    OkRequestBody(RequestBody body) {
        this.body = body;
    }

    /** create */
    public static OkRequestBody create(OkMediaType contentType, String content) {
        return new OkRequestBody(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }
}
