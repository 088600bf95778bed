/*
 * Abstract base for HTTP requests with a fixed method and URL. Subclasses supply the headers and
 * turn a StreamResponse into a typed result of T, or throw AdException.
 */
package com.vivo.ad.mobilead;

import java.util.Map;

public abstract class BaseRequest<T> extends BaseHttpExecutor {
    private final String url;
    private final int method;
    /**
     * Both flags are volatile, so a change made on one thread is seen by readers on another
     * without locking.
     */
    private volatile boolean canceled=false;
    private  volatile boolean shouldCache=false;

    public BaseRequest(int method, String url, RequestListener other) {
        super();
        this.method = method;
        this.url = url;
    }

    public abstract Map<String, String> getHeaders();

    public int getMethod() {
        return this.method;
    }

    protected void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public String getUrl() {
        return this.url;
    }

    protected boolean isShouldCache() {
        return shouldCache;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void setShouldCache(boolean set){
        this.shouldCache = set;
    }



    /**
     * Fixed at UTF-8 unless a subclass overrides it.
     */
    public String getParamsEncoding() {
        return "UTF-8";
    }

    public abstract T parseNetworkResponse(StreamResponse networkResponse) throws AdException;
}
