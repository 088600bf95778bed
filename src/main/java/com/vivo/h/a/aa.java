package com.vivo.h.a;

import java.io.Closeable;

import okhttp3.Response;

/**
 * An HTTP response of this obfuscated OkHttp build (Response); it hands on to okhttp3.
 */
public final class aa implements Closeable {
    final Response response;

    aa(Response response) {
        this.response = response;
    }

    /** request */
    public y a() {
        return new y(response.request());
    }

    /** header */
    public String a(String name) {
        return response.header(name);
    }

    /** content type of the body, or null */
    public u b() {
        okhttp3.MediaType type = response.body() == null ? null : response.body().contentType();
        return type == null ? null : new u(type);
    }

    /** headers */
    public s e() {
        return new s(response.headers());
    }

    /** code */
    public int c() {
        return response.code();
    }

    /** body */
    public ab f() {
        return response.body() == null ? null : new ab(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
