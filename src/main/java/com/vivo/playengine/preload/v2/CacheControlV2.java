/*
 * Schedules video preloads. Resources from addPreloadTask are deduplicated by cache key plus
 * target size and queued in a ProduceStrategy. pullResource moves a batch from the strategy into a
 * blocking queue, and a dedicated consumer thread takes each item and starts a proxy cache task
 * for it. Completion, local-ready and error notifications call startProduce with the cache key; it
 * cancels that key's queued entry and, if the strategy agrees, pulls the next batch, forming a
 * callback-driven chain tracked by mCallbackMode. A handler-thread watchdog fires 20 s after each
 * pull and restarts production if no notification moved the chain. Uuid sets fill calHitRate.
 */
package com.vivo.playengine.preload.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playengine.engine.util.VivoVideoEngineUtils;
import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.ThreadUtils;
import com.vivo.playengine.preload.CacheControl;
import com.vivo.playengine.preload.CacheSlidingWindow;
import com.vivo.playengine.preload.v1.CacheControlV1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

public class CacheControlV2 implements CacheControl {
    public static final String TAG = "CacheControlV2";
    /**
     * checkReduceQueue starts trimming once the strategy holds 12 or more entries, then polls and
     * discards batches while more than 2 remain.
     */
    private static final int REDUCE_TO_SIZE = 2;
    private static final int LIMIT_PRODUCE_QUEUE_SIZE = 12;
    private static final int MSG_CHECK_PLAYER_CALLBACK = 0;
    /**
     * 20 * 1000 ms = 20 s between a pull and the watchdog firing when no notification arrives in
     * between.
     */
    private static final int DELAY_CHECK_MSG = 20 * 1000;
    /**
     * Unbounded hand-off from pullResource, which runs on whatever thread calls it, to the single
     * consumer thread created in startConsume.
     */
    private BlockingQueue<CacheSlidingWindow.CacheResource> mConsumerResources = new LinkedBlockingQueue<>();
    // 是否是回调模式
    private volatile boolean mCallbackMode = false;
    // 是否可以拉取数据
    private volatile boolean mCanProduce = true;
    // 针对内存的lruCache,防止重复预加载
    private final LruCache<String, Boolean> mPreparedCache = new LruCache<>(100);
    /**
     * Keyed by cache key and filled on the consumer thread just before a preload starts, so
     * notifyPreload and notifyPreloadWithError can find the resource's callback; once a key is
     * evicted past 100 entries, its later notifications skip the callback but still advance the
     * chain.
     */
    private final LruCache<String, CacheSlidingWindow.CacheResource> mAlreadyCache = new LruCache<>(100);
    private final Set<String> mFinished = new CopyOnWriteArraySet<>();
    // 预下载视频id集合
    private final Set<String> mWantCacheVideoIds = new CopyOnWriteArraySet<>();
    // 预下载视频id集合
    private final Set<String> mPrepareCacheVideoIds = new CopyOnWriteArraySet<>();
    // 已下载视频id集合
    private final Set<String> mFinishCacheVideoIds = new CopyOnWriteArraySet<>();
    // 实际播放的id
    private final Set<String> mPlayVideoIds = new CopyOnWriteArraySet<>();
    /**
     * Runs on its own HandlerThread, so watchdog handling and the startProduce it may trigger run
     * off the caller's thread.
     */
    private Handler mCheckHandler;

    private ProduceStrategy mStrategy = new WaterControlProduceStrategyV2(this);

    /**
     * Returns false for null or incomplete input, or for a key plus size already queued; otherwise
     * it queues the resource and starts production only when the queue was empty and no callback
     * chain is active.
     */
    @Override
    public boolean addPreloadTask(CacheSlidingWindow.CacheResource cacheResource) {
        if (cacheResource == null || TextUtils.isEmpty(cacheResource.uuid())
                || TextUtils.isEmpty(cacheResource.cacheKey())) {
            return false;
        }
        // Plain resources are wrapped with the default size, because preloadResource later casts
        // every consumed item to PreloadItem.
        if (!(cacheResource instanceof CacheSlidingWindow.PreloadItem)) {
            CacheSlidingWindow.PreloadItem preloadItem = new CacheSlidingWindow.PreloadItem(cacheResource,
                    getDefaultPreoloadSize(cacheResource), null);
            cacheResource = preloadItem;
        } else {
            // A target size of 0 means no size was chosen, so the default is filled in before the
            // size becomes part of the dedup key.
            if (cacheResource.getTargetCacheSize() == 0) {
                CacheSlidingWindow.PreloadItem preloadItem = (CacheSlidingWindow.PreloadItem) cacheResource;
                preloadItem.setPreloadSize(getDefaultPreoloadSize(cacheResource));
            }
        }
        String uri = cacheResource.address();
        String cacheKey = cacheResource.cacheKey();
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        // The size is part of the key, so the same video asked for at another target size is
        // queued again: cache key "k" at size 800 gives "k_800", at 1600 gives "k_1600".
        String key = cacheKey + "_" + cacheResource.getTargetCacheSize();
        if (mPreparedCache.get(key) != null) {
            BBKLog.d(TAG, "resource is exist,uuid:" + key + ",url:" + uri);
            return false;
        }
        mPreparedCache.put(key, true);
        mWantCacheVideoIds.add(cacheResource.uuid());
        // Measured before the offer. Only a push into an empty queue kicks off production;
        // otherwise the running chain or the watchdog will reach the new item.
        boolean isEmptyBefore = false;
        if (mStrategy.size() == 0) {
            isEmptyBefore = true;
        }
        BBKLog.d(TAG, "put resource to produce,uuid:" + cacheResource.uuid() + ", cache key:"
                + cacheKey + ",cache size:" + cacheResource.getTargetCacheSize() + ",url:" + uri);
        offerResToProduce(cacheResource);
        if (isEmptyBefore && !mCallbackMode) {
            startProduce(null, false);
        } else {
            BBKLog.w(TAG,
                    "push resource not work,empty:" + isEmptyBefore + ",mCallbackMode:"
                            + mCallbackMode);
        }
        if (cacheResource.ctx() != null && cacheResource.ctx().getVideoProxyCacheManager() != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", cacheResource.address());
            map.put("content_id", cacheResource.uuid());
            map.put("ts", System.currentTimeMillis());
            cacheResource.ctx().getVideoProxyCacheManager().notifyProxyCacheInfo(9, map);
        }
        return true;
    }

    /**
     * These three wrappers lock on this, the same monitor checkReduceQueue holds, so trimming
     * cannot interleave with an offer, poll or remove.
     */
    private synchronized void offerResToProduce(CacheSlidingWindow.CacheResource cacheResource) {
        mStrategy.offer(cacheResource);
    }

    private synchronized List<CacheSlidingWindow.CacheResource> pollResFromProduce(final String currentUuid) {

        List<CacheSlidingWindow.CacheResource> list = mStrategy.poll(currentUuid);
        return list;
    }

    private synchronized void removeResFromProduce(CacheSlidingWindow.CacheResource cacheResource) {
        mStrategy.remove(cacheResource);
    }

    /**
     * When paused, it clears callback mode and returns, so resume knows it must restart. Otherwise
     * it trims the queue, moves the polled batch to the consumer queue, and re-arms the watchdog;
     * an empty batch also ends callback mode.
     */
    @Override
    public void pullResource(String currentUuid) {
        if (!mCanProduce) {
            mCallbackMode = false;
            return;
        }
        checkReduceQueue();
        List<CacheSlidingWindow.CacheResource> list = pollResFromProduce(currentUuid);
        if (list != null && list.size() > 0) {
            try {
                mCallbackMode = true;
                for (CacheSlidingWindow.CacheResource cacheResource : list) {
                    BBKLog.d(TAG, "put resource to consume,uuid:" + cacheResource.uuid() + ","
                            + "cache key:" + cacheResource.cacheKey() + ",address:" + cacheResource
                            .address());
                    // put on an unbounded LinkedBlockingQueue does not wait for space; each item
                    // is also reported to the strategy as consumed.
                    mConsumerResources.put(cacheResource);
                    mStrategy.onConsumeResource(cacheResource);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 发送超时检测
            if (mCheckHandler.hasMessages(MSG_CHECK_PLAYER_CALLBACK)) {
                mCheckHandler.removeMessages(MSG_CHECK_PLAYER_CALLBACK);
            }
            BBKLog.d(TAG, "send messge to check callback");
            mCheckHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYER_CALLBACK,
                    DELAY_CHECK_MSG);
        } else {
            mCallbackMode = false;
            BBKLog.d(TAG, "no resource to pull");
        }
    }

    /**
     * A null key is the kick-off path, where the strategy decides without a notification. A
     * non-null key is a cache key from a notification: it is recorded, its queued entry is
     * cancelled first, and then both strategy checks must pass before the next pull.
     */
    private void startProduce(String currentUuid, boolean immediate) {
        if (currentUuid == null) {
            if (mStrategy.canProduceWithoutNotify()) {
                pullResource(null);
            } else {
                mCallbackMode = false;
            }
            return;
        }
        mFinished.add(currentUuid);
        // 先取消当前资源的预加载
        cancelPreloadInternal(currentUuid);
        if (!mStrategy.canProduceWithNotify(currentUuid, immediate)) {
            mCallbackMode = false;
            return;
        }
        if (mStrategy.canPreloadNext(currentUuid, immediate)) {
            BBKLog.d(TAG, "prepare to load next,lastUuid:" + currentUuid);
            // Clearing the watchdog here keeps it from firing between this decision and the re-arm
            // inside pullResource.
            mCheckHandler.removeMessages(MSG_CHECK_PLAYER_CALLBACK);
            pullResource(currentUuid);
        } else {
            mCallbackMode = false;
        }
    }

    private void checkReduceQueue() {
        synchronized (this) {
            int curSize = mStrategy.size();
            boolean needReduce = curSize >= LIMIT_PRODUCE_QUEUE_SIZE;
            BBKLog.d(TAG, "checkReduceQueue, now queue size:" + curSize);
            if (!needReduce) {
                return;
            }
            BBKLog.e(TAG, "product queue is too large, need to reduce");
            // Each poll with a null uuid drops a whole batch the strategy hands back; nothing
            // polled here is preloaded.
            while (mStrategy.size() > REDUCE_TO_SIZE) {
                pollResFromProduce(null);
            }
        }
    }

    /**
     * Runs on the consumer thread. The resource is stored by cache key before the download starts,
     * so a notification that arrives quickly can still find it.
     */
    private void preloadResource(CacheSlidingWindow.CacheResource cacheResource) {
        mAlreadyCache.put(cacheResource.cacheKey(), cacheResource);
        String uuid = cacheResource.uuid();
        if (!TextUtils.isEmpty(uuid)) {
            mPrepareCacheVideoIds.add(uuid);
        }
        BBKLog.d(TAG, "start preload video,uuid:" + uuid + ",cache key:" + cacheResource
                .cacheKey() + ", size:" + cacheResource.getTargetCacheSize() + ",uri:" +
                cacheResource.address());
        // The cast holds for items that entered through addPreloadTask, which always stores a
        // PreloadItem.
        preloadVideo((CacheSlidingWindow.PreloadItem) cacheResource);
    }

    /**
     * Skips non-http addresses (https passes the prefix check). If the local cache already holds
     * the whole file or at least the target length, it notifies on the main thread instead of
     * downloading. For example, with a target of 819200 bytes and 900000 cached but incomplete,
     * the second branch reports ready without a new task.
     */
    private void preloadVideo(final CacheSlidingWindow.CacheResource resource) {
        if (resource == null || resource.ctx() == null) {
            return;
        }
        VideoProxyCacheManager cacheManager = resource.ctx().getVideoProxyCacheManager();
        String videoId = resource.uuid();
        String cacheKey = resource.cacheKey();
        String uri = resource.address();
        long targetLen = resource.getTargetCacheSize();
        String userAgent = null;
        BBKLog.d(TAG, "preloadVideo videoId:" + videoId + ", cache key:" + cacheKey +
                ",target cache size:" + targetLen + ",url:" + uri);
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(cacheKey) || !uri.startsWith("http")) {
            return;
        }
        VivoVideoEngineUtils.CompleteResult result = VivoVideoEngineUtils
                .isVideoCompleteByComplex(cacheManager, cacheKey);
        if (result.completed()) {
            BBKLog.d(TAG,
                    "preloadVideo already finish videoId:" + videoId + ", cache key:" + cacheKey +
                            ",target cache size:" + targetLen + ", total size:" + result.total() +
                            ",url:" + uri);
            // Posting to the main thread makes the chain advance outside the consumer thread, so
            // this thread can go back to taking items.
            ThreadUtils.getMainThread().execute(() -> notifyPreloadByLocal(cacheKey, uri, true));
            return;
        }
        if (result.length() >= targetLen) {
            BBKLog.d(TAG, "preloadVideo already ready for uri:" + uri);
            ThreadUtils.getMainThread().execute(() -> notifyPreloadByLocal(cacheKey, uri, false));
            return;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("content_id", videoId);
        Map<String, Object> optionMap = new HashMap<>();
        // A target of 0 leaves out cache_size, so no size option is passed to the cache task.
        if (targetLen != 0) {
            optionMap.put("cache_size", targetLen);
        }
        Map<String, String> headers = new HashMap<>();
        if (resource.extras() != null) {
            userAgent = resource.extras().get("User-Agent");
        }
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        optionMap.put("cache_key", cacheKey);

        // The resource's callback gets result code 0 before the cache task is started.
        CacheSlidingWindow.Callback<CacheSlidingWindow.CacheResourceResult> callback = resource.getNotify();
        if (callback != null) {
            callback.callback(CacheSlidingWindow.CacheResourceResult.create(0, resource));
        }

        resource.ctx().getVideoProxyCacheManager().startCacheTask(uri, headers, optionMap, extras);
        Map<String, Object> map = new HashMap<>();
        map.put("url", resource.address());
        map.put("content_id", resource.uuid());
        map.put("ts", System.currentTimeMillis());
        resource.ctx().getVideoProxyCacheManager().notifyProxyCacheInfo(1, map);
    }

    /**
     * For a notification that is not final, the resource's callback gets code 1; either way,
     * startProduce runs with the alreadyFinish flag so the strategy can choose the next step.
     */
    @Override
    public void notifyPreload(String videoId, String cacheKey, String url, boolean alreadyFinish) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        CacheSlidingWindow.CacheResource cacheResource = mAlreadyCache.get(cacheKey);
        if (!alreadyFinish) {
            if (cacheResource == null) {
                BBKLog.d(TAG, "resource == null, vidoeId:" + videoId + ",cacheKey:" + cacheKey +
                        ",url:" + url);
            }
            if (cacheResource != null) {
                CacheSlidingWindow.Callback<CacheSlidingWindow.CacheResourceResult> callback = cacheResource.getNotify();
                if (callback != null) {
                    callback.callback(CacheSlidingWindow.CacheResourceResult.create(1,
                            cacheResource));
                }
            }
        }

        notifyPreloadInternal(cacheKey, alreadyFinish);
    }

    /**
     * Plays back the remote sequence for data already on disk: first a not-finished notification,
     * then, for a fully cached file, a finished one, so the strategy sees both stages.
     */
    private void notifyPreloadByLocal(String cacheKey, String address, boolean alreadyReady) {
        CacheSlidingWindow.CacheResource cacheResource = mAlreadyCache.get(cacheKey);
        if (cacheResource != null) {
            CacheSlidingWindow.Callback<CacheSlidingWindow.CacheResourceResult> callback = cacheResource.getNotify();
            if (callback != null) {
                callback.callback(CacheSlidingWindow.CacheResourceResult.create(1,
                        cacheResource));
            }
        }
        notifyPreloadInternal(cacheKey, false);
        if (alreadyReady) {
            notifyPreloadInternal(cacheKey, true);
        }
    }

    /**
     * The callback gets code 3, then the key is passed on as finished so the chain moves past the
     * failed item instead of waiting for the watchdog.
     */
    @Override
    public void notifyPreloadWithError(String videoId, String cacheKey, String url, String errorMsg, int code) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        CacheSlidingWindow.CacheResource cacheResource = mAlreadyCache.get(cacheKey);
        if (cacheResource != null) {
            CacheSlidingWindow.Callback<CacheSlidingWindow.CacheResourceResult> callback = cacheResource.getNotify();
            if (callback != null) {
                callback.callback(CacheSlidingWindow.CacheResourceResult.create(3,
                        cacheResource));
            }
        }

        notifyPreloadInternal(cacheKey, true);
    }

    /**
     * Empty keys are ignored here, so startProduce never receives an empty key from a
     * notification.
     */
    private void notifyPreloadInternal(String cacheKey, boolean alreadyReady) {
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        startProduce(cacheKey, alreadyReady);
    }

    /**
     * Needs a non-null resource with a context and cache manager. It removes the queued entry
     * first, then stops any download already running for that key.
     */
    @Override
    public void cancelPreload(CacheSlidingWindow.CacheResource cacheResource) {
        String cacheKey = cacheResource.cacheKey();
        BBKLog.d(TAG, "cancel preload, cache key:" + cacheKey + ",url:" + cacheResource.address());
        cancelPreloadInternal(cacheKey);
        // 停止下载
        cacheResource.ctx().getVideoProxyCacheManager().stopCacheTask(cacheResource.cacheKey());
    }

    /**
     * removeFromIndex looks up a still-queued resource by cache key; only then does its callback
     * get code 2 and the entry leave the queue. strategy.cancelPreload is called even when nothing
     * was queued.
     */
    private void cancelPreloadInternal(String cacheKey) {
        CacheSlidingWindow.CacheResource cacheResource = mStrategy.removeFromIndex(cacheKey);
        if (cacheResource != null) {
            BBKLog.d(TAG, "cancel preload success:" + cacheKey);
            CacheSlidingWindow.Callback<CacheSlidingWindow.CacheResourceResult> callback = cacheResource.getNotify();
            if (callback != null) {
                callback.callback(CacheSlidingWindow.CacheResourceResult.create(2,
                        cacheResource));
            }
            removeResFromProduce(cacheResource);
        }
        mStrategy.cancelPreload(cacheKey);
    }

    /**
     * Only blocks new pulls; downloads already started keep running, and the next pullResource
     * turns callback mode off.
     */
    @Override
    public void pause() {
        BBKLog.d(TAG, "call pause");
        mCanProduce = false;
    }

    @Override
    public void resume() {
        BBKLog.d(TAG, "call resume");
        mCanProduce = true;
        if (mCallbackMode) {
            return;
        }
        BBKLog.d(TAG, "resume to start produce");
        startProduce(null, false);
    }

    /**
     * Ends callback mode after the strategy stops its tasks, so a later resume or a push into an
     * empty queue can start production again.
     */
    @Override
    public void stopAllTask() {
        // cancel掉内部预加载
        if (mStrategy != null) {
            mStrategy.stopAllTask();
        }
        mCallbackMode = false;
    }

    @Deprecated
    public void setCurPlayBean(CacheSlidingWindow.CacheResource cacheResource) {
    }

    public static CacheControlV2 create() {
        return new CacheControlV2();
    }

    /**
     * Starts the watchdog thread and the consumer thread at creation, so every instance owns two
     * threads.
     */
    private CacheControlV2() {
        HandlerThread checkThread = new HandlerThread("Cache Check Thread");
        checkThread.start();
        mCheckHandler = new Handler(checkThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_CHECK_PLAYER_CALLBACK) {
                    // The strategy is told about the timeout first; with an empty queue, callback
                    // mode is dropped and the next addPreloadTask restarts production.
                    mStrategy.onCheckPlayerCallbackTimeout();
                    if (mStrategy.size() == 0) {
                        BBKLog.e(TAG, "check queue is empty, wait for data");
                        // 直接退出，等待有数据进来时，进行更新
                        mCallbackMode = false;
                        return;
                    }
                    BBKLog.e(TAG, "player callback died, now restart");
                    // 比较长时间没有回调了，认为播放器可能被回收，进行重启优先级最高的预加载
                    startProduce(null, false);
                }
            }
        };
        startConsume();
    }

    /**
     * The loop blocks on take until an item arrives. A failing preload is logged and the loop
     * moves on; an exception from take ends the thread.
     */
    private void startConsume() {
        new Thread(() -> {
            try {
                for (; ; ) {
                    CacheSlidingWindow.CacheResource cacheResource = mConsumerResources.take();
                    if (cacheResource == null) {
                        break;
                    }
                    try {
                        preloadResource(cacheResource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Each rate divides a distinct-uuid set size by the number of played uuids. With 10 played, 8
     * wanted, 6 prepared and 4 finished, the rates are 0.8, 0.6 and 0.4. The sets are not
     * intersected, so a rate can exceed 1. Zero plays give 0 for all three.
     */
    @Override
    public CacheControlV1.HitResult calHitRate() {
        CacheControlV1.HitResult hitResult = new CacheControlV1.HitResult();
        hitResult.playSize = mPlayVideoIds.size();
        hitResult.cacheSize = mPrepareCacheVideoIds.size();
        hitResult.finishSize = mFinishCacheVideoIds.size();
        hitResult.wantSize = mWantCacheVideoIds.size();
        if (hitResult.playSize == 0) {
            hitResult.hitRate = 0.0f;
            hitResult.finishHitRate = 0.0f;
            hitResult.wantRate = 0.0f;
        } else {
            hitResult.wantRate = (Float.valueOf(hitResult.wantSize) / hitResult.playSize);
            hitResult.hitRate = (Float.valueOf(hitResult.cacheSize) / hitResult.playSize);
            hitResult.finishHitRate = (Float.valueOf(hitResult.finishSize) / hitResult.playSize);
        }
        BBKLog.d(TAG, "finish rate:" + hitResult.finishHitRate + ",hit rate:" + hitResult
                .hitRate + ", want rate:" + hitResult.wantRate + ",finish size:" + hitResult
                .finishSize + ",cacheSize:" + hitResult.cacheSize + ",wantSize:" + hitResult
                .wantSize + ",playSize:" + hitResult.playSize);
        return hitResult;
    }

    @Override
    public void addPlayVideoId(CacheSlidingWindow.CacheResource pvoResource) {
        if (pvoResource != null && !TextUtils.isEmpty(pvoResource.uuid())) {
            mPlayVideoIds.add(pvoResource.uuid());
        }
    }

    @Override
    public void addFinishCacheVideoId(CacheSlidingWindow.CacheResource pvoResource) {
        if (pvoResource != null && !TextUtils.isEmpty(pvoResource.uuid())) {
            mFinishCacheVideoIds.add(pvoResource.uuid());
        }
    }

    /**
     * Water-level changes are forwarded only when the strategy is the water-control type.
     */
    @Override
    public void notifyWaterLevel(String uuid, String url, boolean isHigh) {
        if (mStrategy instanceof WaterControlProduceStrategyV2) {
            mStrategy.notifyWaterControl(uuid, isHigh);
        }
    }
}
