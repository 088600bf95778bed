package com.vivo.ad.mobilead;

/**
 * Decides which spans leave a cache, told of each span added, removed or touched.
 */
public interface CacheEvictor {

    void onInitialized();

    void onStartFile(Cache cache, String key, long position, long maxLength);

    void onSpanAdded(Cache cache, CacheSpan2 span);

    void onSpanRemoved(Cache cache, CacheSpan2 span);

    void onSpanTouched(Cache cache, CacheSpan2 oldSpan, CacheSpan2 newSpan);
}
