/*
 * Stores connection settings and, through the buildResponse hook of HttpExchange.BaseHttpCall,
 * creates a fresh HttpDataSource2 from them and the given HeaderHolder on each call.
 */
package com.vivo.ad.mobilead;

public final class HttpDataSourceFactory extends HttpExchange.BaseHttpCall {

    private final TransferListener<? super DataSource2> listener;
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    public HttpDataSourceFactory(String userAgent, TransferListener<? super DataSource2> listener) {
        // Defaults: 8000 ms connect and read timeouts, with cross-protocol redirects off.
        this(userAgent, listener, 8000, 8000,
                false);
    }

    public HttpDataSourceFactory(String userAgent, TransferListener<? super DataSource2> listener,
                                 int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    protected HttpDataSource2 buildResponse(HttpExchange.HeaderHolder responseFactory) {
        // The second argument is passed as null; every other value comes from the fields set at
        // construction.
        return new HttpDataSource2(userAgent, null,
                listener, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects,
                responseFactory);
    }

}
