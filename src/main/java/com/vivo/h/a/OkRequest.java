package com.vivo.h.a;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * An HTTP request of this obfuscated OkHttp build (Request); it hands on to okhttp3.
 */
public final class OkRequest {
    final Request request;

    OkRequest(Request request) {
        this.request = request;
    }

    /** url */
    public HttpUrl url() {
        return request.url();
    }

    /** header */
    public String header(String name) {
        return request.header(name);
    }

    /** newBuilder */
    public Builder newBuilder() {
        return new Builder(request.newBuilder());
    }

    /**
     * Request.Builder.
     */
    public static class Builder {
        final Request.Builder builder;

        public Builder() {
            this(new Request.Builder());
        }

        Builder(Request.Builder builder) {
            this.builder = builder;
        }

        /** url */
        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        /** header: replaces any value of this name */
        public Builder header(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** addHeader */
        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** get */
        public Builder get() {
            builder.get();
            return this;
        }

        /** post */
        public Builder post(OkRequestBody body) {
            builder.post(body.body);
            return this;
        }

        /** build */
        public OkRequest build() {
            return new OkRequest(builder.build());
        }
    }
}
