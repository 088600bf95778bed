/*
 * Mutable, chainable description of a cache read. It holds a Files handle plus keys, ranges,
 * timeout, app id, tag and extra values. Total size, uri, buffer size and completeness are read
 * from the Files when one is set, and fall back to fixed values when it is not. Every setter
 * returns this so calls can be chained. Segment and StateDetail inputs are stored as clones, while
 * the Files reference is shared.
 */
package com.vivo.popcorn.export.proxycache;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.consts.StateDetail;

import java.util.HashMap;
import java.util.Map;

public class CacheRequest {
    private Files files;
    private String cacheKey;
    private String uniqueKey;
    private long bufferSize;
    /**
     * Stays -1 until setTimeout is called, and getTimeout returns it as stored.
     */
    private long timeoutMillis = -1;
    private String appId;
    private Segment range;
    private Segment headerRange;
    private Segment fetchRange;
    /**
     * 是否使用Range请求
     */
    private boolean useRangeRequest = false;

    private StateDetail stateDetail;

    private Map<String, Object> extra;

    private String tag;


    public CacheRequest() {
        // Every request starts with a StateDetail built from 1000, so stateDetail is never null.
        // setStateDetail and copy replace it with a clone.
        stateDetail = new StateDetail(1000);
    }

    public CacheRequest setFiles(Files files) {
        this.files = files;
        return this;
    }

    public CacheRequest setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
        return this;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public CacheRequest setCacheKey(String key) {
        this.cacheKey = key;
        return this;
    }

    public Segment getHeaderRange() {
        return headerRange;
    }

    /**
     * Overrides Object.clone without calling super.clone, so the class does not need Cloneable and
     * the declared exception is never thrown; the result is the same as copy().
     */
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public Segment getFetchRange() {
        return fetchRange;
    }

    public CacheRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public long getTotalSize() {
        // -1 means no Files is attached.
        return files == null ? -1 : files.totalSize();
    }

    public String getUri() {
        // Gives an empty string rather than null when no Files is attached.
        return files == null ? "" : files.uri();
    }


    public Map<String, Object> getExtra() {
        return extra;
    }

    public StateDetail getStateDetail() {
        return stateDetail;
    }

    public String getTag() {
        return tag;
    }

    public boolean isUseRangeRequest() {
        return useRangeRequest;
    }

    public long getBufferSize() {
        // Reads the limit from Files; with none attached it falls back to 800 * 1024 = 819200.
        return files != null ? files.limitBufferSize() : 800 * 1024;
    }

    public CacheRequest setRange(Segment segment) {
        // A null segment is ignored and leaves any earlier range in place rather than clearing it;
        // setFetchRange and setHeaderRange behave the same.
        if (segment != null) {
            this.range = segment.clone();
        }
        return this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheRequest setFetchRange(Segment segment) {
        if (segment != null) {
            this.fetchRange = segment.clone();
        }

        return this;
    }

    public CacheRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CacheRequest setTimeout(long timeout) {
        this.timeoutMillis = timeout;

        return this;
    }


    public CacheRequest setHeaderRange(Segment segment) {
        if (segment != null) {
            this.headerRange = segment.clone();
        }

        return this;
    }

    public boolean isComplete() {
        return files != null && files.complete();
    }

    public CacheRequest setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * Builds a second request: files is shared by reference, segments and StateDetail are cloned,
     * and extra gets a new HashMap with the same entries. This happens only when extra is
     * non-empty, so an empty extra map becomes null in the copy.
     */
    public CacheRequest copy() {
        CacheRequest dest = new CacheRequest();
        dest.files = this.files;
        dest.uniqueKey = this.uniqueKey;
        dest.timeoutMillis = this.timeoutMillis;
        dest.cacheKey = this.cacheKey;
        dest.appId = this.appId;
        dest.useRangeRequest = this.useRangeRequest;
        if (this.range != null) {
            dest.range = this.range.clone();
        }
        if (this.headerRange != null) {
            dest.headerRange = this.headerRange.clone();
        }
        if (this.fetchRange != null) {
            dest.fetchRange = this.fetchRange.clone();
        }
        if (this.stateDetail != null) {
            // dest already has a fresh StateDetail from its constructor; this replaces it with a
            // clone of this request's one.
            dest.stateDetail = this.stateDetail.clone();
        }
        dest.tag = this.tag;
        dest.bufferSize = this.bufferSize;
        if (extra != null && extra.size() > 0) {
            dest.extra = new HashMap<String, Object>(this.extra);
        }
        return dest;
    }

    public CacheRequest setStateDetail(StateDetail datail) {
        // Null is ignored, so the request keeps its current StateDetail.
        if (datail != null) {
            this.stateDetail = datail.clone();
        }
        return this;
    }

    public CacheRequest setExtra(Map<String, Object> extra) {
        // Stores the caller's map itself, not a copy, so later changes by the caller show through
        // getExtra.
        this.extra = extra;
        return this;
    }

    public CacheRequest setUseRangeRequest(boolean useRangeRequest) {
        this.useRangeRequest = useRangeRequest;
        return this;
    }

    public String getFileCacheKey() {
        // Reads the key held by the Files, which is separate from the cacheKey field set by
        // setCacheKey; empty string when no Files.
        return files == null ? "" : files.cacheKey();
    }
}
