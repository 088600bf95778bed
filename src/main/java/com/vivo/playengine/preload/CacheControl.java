/*
 * Defines a preload controller that callers feed with cache resources, playback and finished-cache
 * reports, and download notices, so it can decide what to fetch next. A nested produce strategy
 * holds the pending resources and answers whether production may continue. Most strategy hooks
 * default to no-ops or permissive answers, so an implementation overrides only what it needs.
 */
package com.vivo.playengine.preload;

import com.vivo.playengine.engine.util.base.NetworkUtils;
import com.vivo.playengine.model.PlayComponentLifecycle;
import com.vivo.playengine.preload.v1.CacheControlV1;

import java.util.ArrayList;
import java.util.List;

public interface CacheControl extends PlayComponentLifecycle {
    interface ProduceStrategy {
        void offer(CacheSlidingWindow.CacheResource res);

        CacheSlidingWindow.CacheResource removeFromIndex(String lastUuid);

        List<CacheSlidingWindow.CacheResource> poll(String lastUuid);

        void remove(CacheSlidingWindow.CacheResource res);

        default void stopAllTask() {
        }

        int size();

        /**
         * Lets a strategy that yields a single item still return the list that poll expects; null
         * input gives null, not an empty list.
         */
        default List<CacheSlidingWindow.CacheResource> wrap(CacheSlidingWindow.CacheResource res) {
            if (res == null) {
                return null;
            }
            List<CacheSlidingWindow.CacheResource> list = new ArrayList<>(1);
            list.add(res);
            return list;
        }

        default void onConsumeResource(CacheSlidingWindow.CacheResource res) {
        }


        default boolean canProduceWithNotify(String uuid, boolean back) {
            return true;
        }

        default boolean canProduceWithoutNotify() {
            return true;
        }

        /**
         * By default the next preload may go ahead only for a notice not flagged as a callback:
         * false gives true, true gives false.
         */
        default boolean canPreloadNext(String lastUuid, boolean callback) {
            return !callback;
        }

        default void notifyWaterControl(String key, boolean callback) {
        }

        default void cancelPreload(String uuid) {

        }

        default void onCheckPlayerCallbackTimeout() {

        }
    }

    /**
     * With Wi-Fi on and a uuid starting with either listed prefix this returns 1,638,400 bytes,
     * otherwise 819,200; with Wi-Fi on, a null uuid throws NullPointerException.
     */
    default long getDefaultPreoloadSize(CacheSlidingWindow.CacheResource res) {
        String uuid = res.uuid();
        if (NetworkUtils.isWifiConnected() && (uuid.startsWith("S33") || uuid.startsWith("st01"))) {
            return 1600 * 1024L;
        } else {
            return 800 * 1024L;
        }
    }

    void addPlayVideoId(CacheSlidingWindow.CacheResource res);

    void addFinishCacheVideoId(CacheSlidingWindow.CacheResource res);

    boolean addPreloadTask(CacheSlidingWindow.CacheResource res);

    void notifyPreload(String tag, String key, String url, boolean isBack);

    void notifyPreloadWithError(String queueKey, String tag, String url, String cacheKey, int cacheSize);

    void cancelPreload(CacheSlidingWindow.CacheResource res);

    void pullResource(String lastUuid);

    void notifyWaterLevel(String key, String uuid, boolean callback);

    CacheControlV1.HitResult calHitRate();

    void stopAllTask();
}
