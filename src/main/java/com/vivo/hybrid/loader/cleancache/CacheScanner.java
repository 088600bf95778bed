/*
 * Contract for finding apps with large caches, keeping that list between runs, and counting empty
 * runs to decide when scanning is done.
 */
package com.vivo.hybrid.loader.cleancache;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CacheScanner
 * 缓存读取
 */
public interface CacheScanner {
    CopyOnWriteArrayList<CacheInfo> scanRuntimeCacheInfos(Context context);
    void setLocalCacheInfos(CopyOnWriteArrayList<CacheInfo> names);
    CopyOnWriteArrayList<CacheInfo> getLocalCacheInfos();
    void clearLocalCacheInfos();
    void incrementScanCount();
    boolean isScanDone();
}
