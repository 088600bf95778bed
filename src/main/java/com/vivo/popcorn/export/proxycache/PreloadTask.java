/*
 * Prefetches a range of an owning session's Files through a CacheFetcher. Callers set headers,
 * params, options, range, cache key and buffer size, then call execute. execute releases any
 * earlier fetcher, writes the key and buffer size onto the Files, and builds and initialises a new
 * fetcher. It then either reports a range that is already cached straight to the fetcher's
 * listener, or narrows the range to an uncached gap and starts fetching.
 */
package com.vivo.popcorn.export.proxycache;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.CacheFetcher;
import com.vivo.popcorn.cache.FetchListener;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.config.CacheOptions;

import java.io.IOException;
import java.util.Map;

public class PreloadTask {
    private CacheFetcher fetcher;
    private Map<String, Object> options;
    private Map<String, String> headers;
    private Map<String, Object> transParams;
    private Segment range;
    private String cacheKey;
    private long bufferSize;
    /**
     * Session whose Files and cache key the preload uses; set once in the constructor.
     */
    private CacheSession owner;

    public PreloadTask(CacheSession owner) {
        this.owner = owner;
    }

    public PreloadTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PreloadTask setTransParams(Map<String, Object> transParams) {
        this.transParams = transParams;
        return this;
    }

    public PreloadTask setOptions(Map<String, Object> options) {
        this.options = options;
        return this;
    }

    public PreloadTask setRange(Segment range) {
        // Stored by reference, and execute rewrites its start and end, so the caller's Segment
        // changes too.
        this.range = range;
        return this;
    }

    public void execute() {
        // The task holds one fetcher at a time, so the earlier one is released before a new one is
        // made.
        releaseFetcher();
        Files files = owner.getFiles();
        if (files == null) {
            return;
        }
        // The Files gets this task's cacheKey, which is separate from owner.getCacheKey() put on
        // the fetcher below.
        files.setCacheKey(cacheKey);
        files.setLimitBufferSize(bufferSize);
        int type = CacheOptions.useCacheFetcher(options) ? 1 : 0;
        fetcher = files.newFetcher(type);
        fetcher.putAttribute("appId", files.appId());
        fetcher.putAttribute("cache_key", owner.getCacheKey());
        fetcher.putAttribute("map_headers", headers);
        fetcher.putAttribute("trans_params", transParams);
        fetcher.putAttribute("is_preload", Boolean.TRUE);
        // The first init uses the full range, so the listener and request segment exist for the
        // cached branch; the uncached branch initialises again with the narrowed range.
        fetcher.init(range, null);
        FetchListener listener = fetcher.getListener();
        Segment segment = fetcher.getRequestSegment();
        // When the range is cached, nothing is fetched: the listener gets start, progress, success
        // and finish in that order, on this thread.
        if (files.cached(this.range)) {
            // 已缓存，直接回调完成
            segment.end = this.range.end;
            // An invalid end is replaced by files.length() - 1; for example, a length of 5000
            // gives an end of 4999.
            if (segment.invalidSize()) {
                segment.end = files.length() - 1;
            }
            if (listener != null) {
                listener.onStart(fetcher);
                listener.onProgress(fetcher);
                listener.onSuccess(fetcher);
                listener.onFinish(fetcher);
            }
        } else {
            Segment blank = files.blank(this.range.start);
            // With no gap from range.start, the task stops with a fetcher that was created but
            // never started.
            if (blank == null) {
                return;
            }
            long start = blank.start;
            long end = blank.end;
            // Clamp the gap to the requested range when it has a valid end; an end of -1 is
            // treated as open and also clamped.
            if (!this.range.invalidSize() && (end > this.range.end || end == -1)) {
                end = this.range.end;
            }
            // For example, a range of 0..999 with a gap of 200..-1 becomes 200..999. A gap of
            // 1200..1500 is clamped to 1200..999, and start > end ends the task.
            if (end != -1 && start > end) {
                return;
            }
            // The narrowed values are written into the caller's Segment and then used to
            // initialise the fetcher again.
            range.start = start;
            range.end = end;
            fetcher.init(range, null);
            fetcher.startFetch();
        }
    }

    public void releaseFetcher() {
        // Does nothing when no fetcher is held.
        if (fetcher != null) {
            try {
                fetcher.release();
            } catch (IOException e) {
                // A release that fails still drops the fetcher.
            }
            fetcher = null;
        }
    }

    public PreloadTask setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public PreloadTask setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public boolean isFetching() {
        // False before execute, after releaseFetcher, or when execute found no Files.
        return fetcher != null && fetcher.isRunning();
    }
}
