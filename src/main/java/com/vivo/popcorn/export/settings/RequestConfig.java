/*
 * Mutable HTTP request options with chainable setters. The read and connect timeouts come from the
 * RangeFetchConfig only when isRangeEnabled holds, meaning a config is set and its useRangeFetcher
 * is true. getDownloadBlockSize uses the config whenever one is set. The flag from setRangeEnabled
 * is kept apart and is reported only by isRangeEnabledFlag; it has no effect on isRangeEnabled or
 * on the timeouts.
 */
package com.vivo.popcorn.export.settings;

/**
 * 请求配置
 */
public class RequestConfig {

    private long connTimeout;
    private long readTimeout;
    private String userAgent;
    private int    retryCount;
    private int    maxConnections;
    private boolean strictMode;
    private boolean keepAlive;
    private boolean verifySsl;
    private boolean allowRedirect;
    private boolean useCache;
    private RangeFetchConfig rangeConfig;
    private boolean rangeEnabled;

    public long getReadTimeout() {
        // Once range fetching is active, values given to setTimeouts are not returned here but
        // stay stored.
        return this.isRangeEnabled() ? rangeConfig.readTimeOut() : readTimeout;
    }

    public RequestConfig setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public long getConnTimeout() {
        return this.isRangeEnabled() ? rangeConfig.connTimeout() : connTimeout;
    }


    public RequestConfig setAllowRedirect(boolean allowRedirect) {
        this.allowRedirect = allowRedirect;
        return this;
    }


    public RequestConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public boolean isVerifySsl() {
        return verifySsl;
    }

    /**
     * Reports only the stored flag. It can be true while isRangeEnabled is false, and the other
     * way round.
     */
    public boolean isRangeEnabledFlag(){
        return rangeEnabled;
    }

    public boolean isRangeEnabled() {
        return this.rangeConfig != null && rangeConfig.useRangeFetcher();
    }

    public RequestConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public RequestConfig setVerifySsl(boolean verifySsl) {
        this.verifySsl = verifySsl;
        return this;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isAllowRedirect() {
        return allowRedirect;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getDownloadBlockSize(){
        // Without a range config the block is 256 * 1024 = 262,144 bytes. A set config answers
        // even when its useRangeFetcher is false.
        return rangeConfig != null ? rangeConfig.getDownloadBlockSize():256 * 1024;
    }

    public RequestConfig setRangeEnabled(boolean enable) {
        this.rangeEnabled = enable;
        return this;
    }

    public RequestConfig setTimeouts(long readTimeout, long connTimeout) {
        // A zero or negative argument keeps the previous value, so each timeout can only be raised
        // from its initial 0 to a positive number, never cleared.
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
        if (connTimeout > 0) {
            this.connTimeout = connTimeout;
        }
        return this;
    }

    public RequestConfig setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public RequestConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public RequestConfig setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
        return this;
    }

    public RequestConfig setRangeConfig(RangeFetchConfig blockConfig) {
        this.rangeConfig = blockConfig;
        return this;
    }
}
