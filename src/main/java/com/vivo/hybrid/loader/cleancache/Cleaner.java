/*
 * Contract for a cleaner: whether a run is due, a cancel signal, and a clean that reports leftover
 * apps and a flag to the callback.
 */
package com.vivo.hybrid.loader.cleancache;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cleaner
 * 清理相关
 */
public interface Cleaner {
    boolean isCleanDue();
    void cancel();
    void clean(Context context, CopyOnWriteArrayList<CacheInfo> cacheInfoList, CleanerCallback callback);

    interface CleanerCallback {
        void onCleanFinished(Context context, CopyOnWriteArrayList<CacheInfo> cacheInfoList, boolean isCleanName);
    }
}
