package com.vivo.h.a;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * An HTTP request of this obfuscated OkHttp build (Request); it hands on to okhttp3.
 */
public final class y {
    final Request request;

    y(Request request) {
        this.request = request;
    }

    /** url */
    public HttpUrl a() {
        return request.url();
    }

    /** header */
    public String a(String name) {
        return request.header(name);
    }

    /** newBuilder */
    public a_2 e() {
        return new a_2(request.newBuilder());
    }

    /**
     * Request.Builder.
     */
    public static class a_2 {
        final Request.Builder builder;

        public a_2() {
            this(new Request.Builder());
        }

        a_2(Request.Builder builder) {
            this.builder = builder;
        }

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** header: replaces any value of this name */
        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** addHeader */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** get */
        public a_2 a() {
            builder.get();
            return this;
        }

        /** post */
        public a_2 a(z body) {
            builder.post(body.body);
            return this;
        }

        /** build */
        public y b() {
            return new y(builder.build());
        }
    }
}
