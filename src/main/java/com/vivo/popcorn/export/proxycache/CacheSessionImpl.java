/*
 * Session kept per cache key by ProxyCacheManager, which fills the package-private files, cacheKey
 * and appId fields after construction. openFetcher returns readers by type: 3 uses openNet, 2 uses
 * openShare, 0 uses openDisk, and any other value uses Files.open. For type 3 and the default
 * branch, an unread held reader that matches the request is handed back, and any other held reader
 * is closed. prepareSegment replaces the held reader with one built for a range. Most accessors
 * return null, 0 or -1 when no Files is set.
 */
package com.vivo.popcorn.export.proxycache;

import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.CacheReader;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.cache.MixedBytesReader;
import com.vivo.popcorn.cache.NetBytesReader;
import com.vivo.popcorn.export.PlayerService;

import java.util.Map;

class CacheSessionImpl implements CacheSession {
    Files files;
    String cacheKey;
    String appId;
    boolean useRangeRequest;
    /**
     * Created with this session as owner and returned by preload().
     */
    PreloadTask preload;
    private CacheReader fetcher;
    /**
     * Guards fetcher: close, getCurrentFetcher, prepareSegment and the reuse checks in openFetcher
     * all synchronize on it.
     */
    private Object lock = new Object();


    CacheSessionImpl() {
        preload = new PreloadTask(this);
    }

    @Override
    public CacheSession setUrl(String url) {
        Files files = this.files;
        if (files == null) {
            // Returns null instead of this when no Files is set, so a chained call must expect
            // null.
            return null;
        }
        files.setUri(url);
        return this;
    }

    public CacheSession setUseRangeRequest(boolean val) {
        this.useRangeRequest = val;

        return this;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void close() {
        synchronized (lock) {
            Utils.closeQuietly(fetcher);
            fetcher = null;
        }
    }

    @Override
    public boolean complete() {
        return files != null ? files.complete() : false;
    }

    @Override
    public CacheReader getCurrentFetcher() {
        synchronized (lock){
            return fetcher;
        }
    }

    @Override
    public long length() {
        return files != null ? files.available(0) : 0;
    }

    @Override
    public String path() {
        return files != null ? files.path() : null;
    }

    @Override
    public PreloadTask preload() {
        return preload;
    }

    @Override
    public long totalSize() {
        return files != null ? files.totalSize() : -1;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public CacheUser setUri(String uri) {
        // Same as setUrl, including the null result when no Files is set.
        return setUrl(uri);
    }

    private CacheReader buildSegmentFetcher(long position, long positionEnd, int fetchType, String uniqueKey, Map<String, Object> transParams, Map<String, String> headers) {
        // Only types 1 and 3 get a prepared reader; for any other type prepareSegment leaves the
        // session holding none.
        if (fetchType != 3 && fetchType != 1) {
            return null;
        }
        // prepareSegment has already closed and cleared the held reader under the same lock, so
        // openFetcher finds nothing to reuse here and opens a new reader.
        CacheReader fetcher = openFetcher(position, positionEnd, fetchType);
        if (fetcher == null) {
            return null;
        }
        // The reader gets a new Segment with the requested start and end, which the reuse checks
        // in openFetcher later compare against.
        Segment segment = new Segment();
        segment.start = position;
        segment.end = positionEnd;
        fetcher.setSegment(segment);
        fetcher.setExtra("keepAliveCtrl", PlayerService.get(appId).proxyCache().keepAliveSwitch(uniqueKey));
        fetcher.setExtra("cache_key", cacheKey);
        fetcher.setExtra("unique_key", uniqueKey);
        fetcher.setExtra("trans_params", transParams);
        fetcher.setExtra("appId", appId);
        fetcher.setExtra("use_range_request", useRangeRequest);
        fetcher.setExtra("map_headers", headers);
        // All extras are set before prepare runs.
        fetcher.prepare();
        return fetcher;
    }

    public CacheReader openFetcher(long pos, long end, int fetchType) {
        if (files == null) {
            return null;
        }
        switch (fetchType) {
            case 3: {
                synchronized (lock) {
                    try {
                        // Network reuse needs a NetBytesReader whose segment starts at pos and
                        // whose position is still at that start. The end is not compared, so a
                        // held reader for 0..999 is returned for a request of 0..499.
                        if (fetcher != null) {
                            // 复用尚未读取的网络读取器
                            if (fetcher instanceof NetBytesReader && fetcher.getSegment().start == pos && fetcher.getPosition() == fetcher.getSegment().start) {
                                return fetcher;
                            }
                            Utils.closeQuietly(fetcher);
                        }
                    } finally {
                        // The field is cleared on every path, so a reused reader passes to the
                        // caller and the session no longer holds or closes it.
                        fetcher = null;
                    }
                }
                return files.openNet(pos, end);
            }
            case 2: {
                return files.openShare(pos, end);
            }
            case 0: {
                return files.openDisk(pos, end);
            }
            default: {
                synchronized (lock) {
                    try {
                        if (fetcher != null) {
                            // Reuse of the mixed reader needs both start and end to match, and no
                            // reading yet.
                            if (fetcher instanceof MixedBytesReader && fetcher.getSegment().start == pos && fetcher.getSegment().end == end && fetcher.getPosition() == fetcher.getSegment().start) {
                                return fetcher;
                            }
                            Utils.closeQuietly(fetcher);
                        }
                    } finally {
                        fetcher = null;
                    }
                }
                // Type 1 and any unknown type end up here.
                return files.open(pos, end);
            }
        }
    }

    @Override
    public void prepareSegment(long position, long positionEnd, int fetchType, String uniqueKey, Map transParams, Map headers) {
        // Closing the old reader and storing the new one under one lock means getCurrentFetcher
        // and openFetcher never see a reader that is already closed but still held.
        synchronized (lock) {
            if (fetcher != null) {
                Utils.closeQuietly(fetcher);
                fetcher = null;
            }
            fetcher = buildSegmentFetcher(position, positionEnd, fetchType, uniqueKey, transParams, headers);
        }
    }


    @Override
    public String getContentType() {
        return files != null ? files.contentType() : null;
    }
}
