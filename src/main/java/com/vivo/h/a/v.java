package com.vivo.h.a;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of this obfuscated OkHttp build (OkHttpClient); it hands on to okhttp3.
 */
public class v {
    final OkHttpClient client;

    public v() {
        this(new OkHttpClient());
    }

    v(OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public e_2 a(y request) {
        return new e_2(client.newCall(request.request));
    }

    /** newBuilder */
    public a_2 y() {
        return new a_2(client.newBuilder());
    }

    /**
     * OkHttpClient.Builder.
     */
    public static class a_2 {
        final OkHttpClient.Builder builder;

        public a_2() {
            this(new OkHttpClient.Builder());
        }

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** hostnameVerifier */
        public a_2 a(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
