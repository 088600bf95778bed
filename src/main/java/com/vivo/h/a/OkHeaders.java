package com.vivo.h.a;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * The headers of a response in this obfuscated OkHttp build (Headers); it hands on to okhttp3.
 */
public final class OkHeaders {
    final Headers headers;

    OkHeaders(Headers headers) {
        this.headers = headers;
    }

    /** toMultimap */
    public Map<String, List<String>> toMultimap() {
        return headers.toMultimap();
    }
}
