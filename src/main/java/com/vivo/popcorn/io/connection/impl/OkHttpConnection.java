/*
 * Wraps one executed HTTP call and its response as a ResponseInfo, so callers read status,
 * headers, MIME type, lengths and the body stream through one object. Each accessor copies the
 * response field to a local first and returns a default (0, null, -1 or an empty map) once close()
 * has cleared it. setKeepAlive forwards a change to the call only while the call is still held.
 */
package com.vivo.popcorn.io.connection.impl;

import com.vivo.h.a.OkResponse;
import com.vivo.h.a.OkCall;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.io.ResponseInfo;
import com.vivo.popcorn.io.connection.ConnectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OkHttpConnection implements ResponseInfo {
    /**
     * Both fields are package-visible and set by the constructor; close() is the only place in
     * this class that nulls them.
     */
    OkCall call;
    OkResponse response;
    /**
     * Last keep-alive value passed on to the call; it starts false, so setKeepAlive(false) on a
     * fresh connection sends nothing to the call.
     */
    private boolean keepAliveEnabled;
    OkHttpConnection(OkCall call, OkResponse response) {
        this.call = call;
        this.response = response;
    }

    @Override
    public int read() throws IOException {
        OkResponse response = this.response;
        if (response != null) {
            // Returns the HTTP status code of the response, for example 206 for a partial range
            // reply, or 0 after close().
            return response.code();
        }
        return 0;
    }

    @Override
    public String getHeader(String key) {
        OkResponse response = this.response;
        if (response != null) {
            return response.header(key);
        }
        return null;
    }

    @Override
    public String getRedirectUrl() {
        OkResponse response = this.response;
        if (response != null) {
            // Gives the URL of the request this response answers; when
            // OkHttpConnector.makeConnection has followed redirects, that is the last URL it
            // requested.
            return response.request().url().toString();
        }
        return null;
    }

    @Override
    public String getMime() {
        OkResponse response = this.response;
        if (response != null && response.contentType() != null) {
            return response.contentType().toString();
        }
        return null;
    }

    /**
     * The fields are cleared before anything is released, so a second close finds nothing and the
     * accessors fall back to defaults. The call goes to cancel() first; then the stream, body and
     * response are closed quietly.
     */
    @Override
    public void close() {
        OkCall call = this.call;
        OkResponse response = this.response;
        this.call = null;
        this.response = null;
        if (call != null) {
            call.cancel();
        }
        if (response != null) {
            Utils.closeQuietly(response.body().byteStream(), response.body(), response);
        }
    }

    @Override
    public long getTotal() {
        if (response != null) {
            // The length is parsed from headers by ConnectionUtils, which is handed this object
            // rather than the response; -1 means there is no response.
            return ConnectionUtils.parseContentLength(this);
        }
        return -1;
    }

    @Override
    public long getAvailable() {
        if (response != null) {
            return ConnectionUtils.parseContentRangeTotal(this);
        }
        return -1;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        OkResponse response = this.response;
        if (response != null) {
            return response.headers().toMultimap();
        }
        return Collections.emptyMap();
    }

    @Override
    public InputStream openStream() throws IOException {
        OkResponse response = this.response;
        if (response != null) {
            return response.body().byteStream();
        }
        return null;
    }

    @Override
    public String getProtocol() {
        OkResponse response = this.response;
        if (response != null) {
            // Returns the raw content-type header string, while getMime returns the parsed content
            // type of the response.
            return response.header("content-type");
        }
        return null;
    }

    public void setKeepAlive(boolean keepAlive) {
        OkCall call = this.call;
        // Skips the call when the flag is unchanged or the connection has been closed, so repeated
        // calls with the same flag reach the call once.
        if (call != null && keepAliveEnabled != keepAlive) {
            call.setKeepAlive(keepAlive);
            keepAliveEnabled = keepAlive;
        }
    }
}
