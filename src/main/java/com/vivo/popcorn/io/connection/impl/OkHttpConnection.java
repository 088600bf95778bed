package com.vivo.popcorn.io.connection.impl;

import com.vivo.h.a.aa;
import com.vivo.h.a.e_2;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.io.ResponseInfo;
import com.vivo.popcorn.io.connection.ConnectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Wraps one call and its final response. Each accessor reads the field into a local first, so a
 * close() in between leaves it with a null check that still holds. After close the accessors
 * return 0, null, -1 or an empty map.
 */
public class OkHttpConnection implements ResponseInfo {
    e_2 call;
    aa response;
    private boolean keepAliveEnabled;
    OkHttpConnection(e_2 call, aa response) {
        this.call = call;
        this.response = response;
    }

    /**
     * Returns the same value makeConnection compares with redirect codes, not body bytes. Returns
     * 0 once closed.
     */
    @Override
    public int read() throws IOException {
        aa response = this.response;
        if (response != null) {
            return response.c();
        }
        return 0;
    }

    @Override
    public String getHeader(String key) {
        aa response = this.response;
        if (response != null) {
            return response.a(key);
        }
        return null;
    }

    @Override
    public String getRedirectUrl() {
        aa response = this.response;
        if (response != null) {
            return response.a().a().toString();
        }
        return null;
    }

    @Override
    public String getMime() {
        aa response = this.response;
        if (response != null && response.b() != null) {
            return response.b().toString();
        }
        return null;
    }

    /**
     * The fields are cleared before anything is released, so a second close finds nothing and the
     * accessors fall back to defaults. The call goes to c() first; then the stream, body and
     * response are closed quietly.
     */
    @Override
    public void close() {
        e_2 call = this.call;
        aa response = this.response;
        this.call = null;
        this.response = null;
        if (call != null) {
            call.c();
        }
        if (response != null) {
            Utils.closeQuietly(response.f().c(), response.f(), response);
        }
    }

    @Override
    public long getTotal() {
        if (response != null) {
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
        aa response = this.response;
        if (response != null) {
            return response.e().c();
        }
        return Collections.emptyMap();
    }

    @Override
    public InputStream openStream() throws IOException {
        aa response = this.response;
        if (response != null) {
            return response.f().c();
        }
        return null;
    }

    @Override
    public String getProtocol() {
        aa response = this.response;
        if (response != null) {
            return response.a("content-type");
        }
        return null;
    }

    /**
     * Forwards only changes. The flag starts false, so setKeepAlive(false) on a new connection
     * does nothing. After close it is ignored.
     */
    public void setKeepAlive(boolean keepAlive) {
        e_2 call = this.call;
        if (call != null && keepAliveEnabled != keepAlive) {
            call.b(keepAlive);
            keepAliveEnabled = keepAlive;
        }
    }
}
