/*
 * Contract for a session tied to one cache key and its Files store, extending CacheUser. Setters
 * typed by T allow chaining. prepareSegment builds a reader for a range and keeps it as the
 * current one, while openFetcher opens readers by start, end and type.
 */
package com.vivo.popcorn.export.proxycache;

import com.vivo.popcorn.cache.CacheReader;
import com.vivo.popcorn.cache.Files;

import java.util.Map;

public interface CacheSession<T extends CacheSession> extends CacheUser {
    String getContentType();

    Files getFiles();

    T setUrl(String url);

    T setUseRangeRequest(boolean val);

    /**
     * 准备请求缓存的段,同时内部保存
     */
    void prepareSegment(long position, long positionEnd, int fetchType, String uniqueKey, Map<String, Object> transParams, Map<String, String> headers);

    String getCacheKey();

    void close();

    CacheReader getCurrentFetcher();

    CacheReader openFetcher(long start, long end, int type);

}
