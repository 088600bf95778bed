package com.vivo.h.a;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * A response body of this obfuscated OkHttp build (ResponseBody); it hands on to okhttp3.
 */
public final class OkResponseBody implements Closeable {
    final ResponseBody body;

    OkResponseBody(ResponseBody body) {
        this.body = body;
    }

    /** byteStream */
    public InputStream byteStream() {
        return body.byteStream();
    }

    /** string */
    public String string() throws IOException {
        return body.string();
    }

    @Override
    public void close() {
        body.close();
    }
}
