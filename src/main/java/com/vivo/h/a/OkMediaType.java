package com.vivo.h.a;

import okhttp3.MediaType;

/**
 * A media type of this obfuscated OkHttp build (MediaType); it hands on to okhttp3.
 */
public final class OkMediaType {
    final MediaType mediaType;

    OkMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** get: throws IllegalArgumentException for a malformed type */
    public static OkMediaType get(String type) {
        return new OkMediaType(MediaType.get(type));
    }

    /** parse: null for a malformed type */
    public static OkMediaType parse(String type) {
        MediaType mediaType = MediaType.parse(type);
        return mediaType == null ? null : new OkMediaType(mediaType);
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
