package com.vivo.playersdk.common.cache;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.vivo.playersdk.common.LogEx;

import java.io.File;

/**
 * The players' shared disk cache: media the players read is kept in one folder, and past the size
 * cap the evictor chosen at initialize drops the least recently used spans. Set up once per
 * process; later calls keep the first cache.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    public static final int EVICTOR_TYPE_LRUS = 0;

    private static volatile Cache sCache;

    public static synchronized void initialize(long maxSize, int evictorType, String cacheDir) {
        if (sCache != null) {
            return;
        }
        CacheEvictor evictor = evictorType == EVICTOR_TYPE_LRUS
                ? new LeastRecentlyUsedCacheEvictor(maxSize) : new NoOpCacheEvictor();
        sCache = new SimpleCache(new File(cacheDir), evictor);
        LogEx.i(TAG, "initialize " + cacheDir + ", maxSize " + maxSize);
    }

    /**
     * The cache set up by initialize, or null before it.
     */
    public static Cache getCache() {
        return sCache;
    }
}
