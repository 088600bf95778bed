package com.vivo.popcorn.io.http;

import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.io.DataSource;
import com.vivo.popcorn.io.ResponseInfo;
import com.vivo.popcorn.io.SourceInfo;
import com.vivo.popcorn.io.connection.ConnectionUtils;

import java.io.InputStream;

/**
 * Reads one HTTP response through the app's connector. A request that fails leaves status code
 * 0 and the error in the status message; available is the length of this response, total the
 * length of the whole resource.
 */
public class HttpDataSource implements DataSource<HttpDataSpec> {
    private HttpDataSpec spec;
    private ResponseInfo connection;
    private InputStream stream;
    private final SourceInfo info = new SourceInfo();
    private volatile boolean closed;

    @Override
    public void open(HttpDataSpec spec) {
        this.spec = spec;
        info.reset();
        try {
            connection = ConnectionUtils.openConnection(spec);
            if (connection == null) {
                return;
            }
            int status = connection.read();
            long length = connection.getTotal();
            long total = connection.getAvailable();
            info.setStatusCode(status);
            info.setUrl(connection.getRedirectUrl());
            info.setMime(connection.getMime());
            info.setProtocol(connection.getProtocol());
            info.setResponseHeaders(connection.getResponseHeaders());
            info.setAvailable(length);
            info.setTotal(total >= 0 ? total : (status == 200 ? length : -1));
            stream = connection.openStream();
        } catch (Exception e) {
            info.setStatusMessage(e);
        }
    }

    @Override
    public int read(byte[] buffer) throws Exception {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws Exception {
        InputStream in = stream;
        if (in == null) {
            return -1;
        }
        return in.read(buffer, offset, readLength);
    }

    @Override
    public SourceInfo info() {
        return info;
    }

    public ResponseInfo connection() {
        return connection;
    }

    @Override
    public boolean closed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        Utils.closeQuietly(stream, connection);
        stream = null;
        connection = null;
    }

    @Override
    public HttpDataSpec spec() {
        return spec;
    }
}
