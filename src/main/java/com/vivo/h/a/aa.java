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
