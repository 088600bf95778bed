package com.vivo.h.a;

import okhttp3.MediaType;

/**
 * A media type of this obfuscated OkHttp build (MediaType); it hands on to okhttp3.
 */
public final class u {
    final MediaType mediaType;

    u(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** get: throws IllegalArgumentException for a malformed type */
    public static u a(String type) {
        return new u(MediaType.get(type));
    }

    /** parse: null for a malformed type */
    public static u b(String type) {
        MediaType mediaType = MediaType.parse(type);
        return mediaType == null ? null : new u(mediaType);
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
