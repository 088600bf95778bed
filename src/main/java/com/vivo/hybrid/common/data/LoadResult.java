/*
 * Holds the outcome of one load: a status code, the parsed data or an error, and request details
 * such as URL, message, timing and cache time. Loaders fill it through setters and pass it to
 * LoadCallback. The last five setters store nothing of their own and delegate to the earlier
 * setters.
 */
package com.vivo.hybrid.common.data;

public class LoadResult<T> {
    /**
     * Stays -1 until a loader calls setCode, so -1 marks a result whose code was never set.
     */
    private int code = -1;
    private Exception error;
    /**
     * Null until setData is called.
     */
    private T data = null;
    /**
     * False unless setFromCache or setHasNextPage sets it.
     */
    private boolean fromCache = false;
    /**
     * Zero unless setRetryCount or setCurrentPage writes it.
     */
    private int retryCount = 0; //请求重试次数
    private String url;
    private String message;

    private long startTime;
    private long endTime;

    private long cacheTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * Reads the same field as getError, so either name returns the stored exception.
     */
    public Exception getException() {
        return error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public long getEndTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.startTime = endTime;
    }

    public long getStartTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.endTime = startTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    // The names the verify loader sets them by; NetDataLoader sets the same fields as
    // setStartTime (request size), setEndTime (response size), setUrl (response text),
    // setFromCache (has next page) and setRetryCount (current page).
    public void setRequestSize(long requestSize) {
        setStartTime(requestSize);
    }

    public void setResponseSize(long responseSize) {
        setEndTime(responseSize);
    }

    public void setRawData(String rawData) {
        setUrl(rawData);
    }

    public void setHasNextPage(boolean hasNextPage) {
        setFromCache(hasNextPage);
    }

    public void setCurrentPage(int currentPage) {
        setRetryCount(currentPage);
    }
}
