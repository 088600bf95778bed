package com.vivo.h.a;

import java.io.Closeable;

import okhttp3.Response;

/**
 * An HTTP response of this obfuscated OkHttp build (Response); it hands on to okhttp3.
 */
public final class OkResponse implements Closeable {
    final Response response;

    OkResponse(Response response) {
        this.response = response;
    }

    /** request */
    public OkRequest request() {
        return new OkRequest(response.request());
    }

    /** header */
    public String header(String name) {
        return response.header(name);
    }

    /** content type of the body, or null */
    public OkMediaType contentType() {
        okhttp3.MediaType type = response.body() == null ? null : response.body().contentType();
        return type == null ? null : new OkMediaType(type);
    }

    /** headers */
    public OkHeaders headers() {
        return new OkHeaders(response.headers());
    }

    /** code */
    public int code() {
        return response.code();
    }

    /** body */
    public OkResponseBody body() {
        return response.body() == null ? null : new OkResponseBody(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
