/*
 * Runs one preload pipeline: addPreloadTask filters duplicates by address and offers resources to
 * a water-control produce strategy, pullResource moves each batch the strategy releases onto a
 * blocking queue, and a consumer thread takes each item and starts a proxy cache download.
 * Completion or error notices, or a local check showing the data is already stored, feed back
 * through startProduce, which records the address as finished, cancels it in the strategy and asks
 * for the next batch. mCallbackMode marks a batch awaiting its notice, and a handler-thread
 * watchdog restarts production if none arrives within 20 seconds.
 */
package com.vivo.playengine.preload.v1;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.vivo.mediacache.VideoProxyCacheManager;
import com.vivo.playengine.engine.util.VivoVideoEngineUtils;
import com.vivo.playengine.engine.util.base.BBKLog;
import com.vivo.playengine.engine.util.base.ThreadUtils;
import com.vivo.playengine.preload.CacheControl;
import com.vivo.playengine.preload.CacheSlidingWindow;
import com.vivo.playengine.preload.CacheSlidingWindow.CacheResource;
import com.vivo.playengine.preload.CacheSlidingWindow.CacheResourceResult;
import com.vivo.playengine.preload.CacheSlidingWindow.Callback;
import com.vivo.playengine.preload.CacheSlidingWindow.PreloadItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

public class CacheControlV1 implements CacheControl {
    public static final String TAG = "CacheControlV1";
    /**
     * Before each pull, a strategy holding 12 or more resources is polled until at most 2 remain;
     * polled items are discarded, not downloaded.
     */
    private static final int REDUCE_TO_SIZE = 2;
    private static final int LIMIT_PRODUCE_QUEUE_SIZE = 12;
    private static final int MSG_CHECK_PLAYER_CALLBACK = 0;
    private static final int DELAY_CHECK_MSG = 20 * 1000;
    //待下载资源队列
    private BlockingQueue<CacheResource> mConsumerResources = new LinkedBlockingQueue<>();
    /**
     * True while a pulled batch awaits its notice; addPreloadTask and resume start production only
     * when it is false.
     */
    private volatile boolean mCallbackMode = false;
    /**
     * Cleared by pause, set by resume; while false, pullResource only clears mCallbackMode.
     */
    private volatile boolean mCanProduce = true;
    //供查重过滤
    private final LruCache<String, Boolean> mPreparedCache = new LruCache<>(100);

    //已下载资源
    private final LruCache<String, CacheResource> mAlreadyCache = new LruCache<>(100);
    /**
     * Addresses already passed to startProduce as finished; addPreloadTask refuses them, and
     * nothing here removes entries.
     */
    private final Set<String> mFinished = new CopyOnWriteArraySet<>();

    /**
     * Id sets counted by calHitRate: wanted, prepared for download, finished and played; none is
     * cleared here.
     */
    private final Set<String> mWantCacheVideoIds = new CopyOnWriteArraySet<>();
    private final Set<String> mPrepareCacheVideoIds = new CopyOnWriteArraySet<>();
    private final Set<String> mFinishCacheVideoIds = new CopyOnWriteArraySet<>();
    private final Set<String> mPlayVideoIds = new CopyOnWriteArraySet<>();
    private ProduceStrategy mStrategy;
    private Handler mCheckHandler;

    /**
     * Each instance owns a handler thread for the watchdog and a consumer thread started below.
     */
    private CacheControlV1() {
        mStrategy = new WaterControlProduceStrategyV1(this);
        HandlerThread thread = new HandlerThread("Cache Check Thread");
        thread.start();
        mCheckHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // An empty strategy means nothing is pending, so callback mode ends; otherwise
                    // the awaited notice is taken as lost and a fresh pull starts without a
                    // finished item.
                    case MSG_CHECK_PLAYER_CALLBACK:
                        mStrategy.onCheckPlayerCallbackTimeout();
                        int size = mStrategy.size();
                        if (size == 0) {
                            BBKLog.e(TAG, "check queue is empty, wait for data");
                            mCallbackMode = false;
                            return;
                        }
                        BBKLog.e(TAG, "player callback died, now restart");
                        startProduce(null, false);
                        break;
                }
            }
        };
        startConsume();
    }

    /**
     * Called with an address; reports CANCEL to a resource found in the strategy's index and drops
     * it from the queue, and the strategy's own cancel runs even when nothing was found.
     */
    private void cancelPreloadInternal(String lastUuid) {
        CacheResource res = mStrategy.removeFromIndex(lastUuid);
        if (res != null) {
            BBKLog.d(TAG, "cancel preload success:" + lastUuid);
            Callback<CacheResourceResult> notify = res.getNotify();
            if (notify != null) {
                notify.callback(CacheResourceResult.create(CacheSlidingWindow.CANCEL, res));
            }
            removeResFromProduce(res);
        }
        mStrategy.cancelPreload(lastUuid);
    }

    private synchronized void checkReduceQueue() {
        int size = mStrategy.size();
        boolean reduce = size >= LIMIT_PRODUCE_QUEUE_SIZE;
        BBKLog.d(TAG, "checkReduceQueue, now queue size:" + size);
        if (!reduce) {
            return;
        }
        BBKLog.e(TAG, "product queue is too large, need to reduce");
        int currentSize = mStrategy.size();
        // With 12 queued and one item removed per poll, ten polls leave 2.
        while (currentSize > REDUCE_TO_SIZE) {
            pollResFromProduce(null);
            currentSize = mStrategy.size();
        }
    }

    public static CacheControlV1 create() {
        return new CacheControlV1();
    }

    /**
     * Reports LIMIT_FINISH, then continues production as a non-cache notice and, when the whole
     * file is stored, again as a cache notice.
     */
    private void notifyPreloadByLocal(String url, boolean cache) {
        CacheResource res = mAlreadyCache.get(url);
        if (res != null) {
            Callback<CacheResourceResult> notify = res.getNotify();
            if (notify != null) {
                notify.callback(CacheResourceResult.create(CacheSlidingWindow.LIMIT_FINISH, res));
            }
        }
        notifyPreloadInternal(url, false);
        if (cache) {
            notifyPreloadInternal(url, true);
        }
    }

    /**
     * An empty address is dropped here because a null one in startProduce means a pull with no
     * finished item.
     */
    private void notifyPreloadInternal(String address, boolean cache) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        startProduce(address, cache);
    }

    /**
     * Strategy queue calls are serialized on this instance's monitor, as checkReduceQueue is.
     */
    private synchronized void offerResToProduce(CacheResource res) {
        mStrategy.offer(res);
    }

    private synchronized List<CacheResource> pollResFromProduce(String lastUuid) {
        return mStrategy.poll(lastUuid);
    }

    /**
     * Runs on the consumer thread; storing the resource under its address lets later notices find
     * its callback. The cast holds for items addPreloadTask queued, since it wraps plain
     * resources.
     */
    private void preloadResource(CacheResource res) {
        mAlreadyCache.put(res.address(), res);
        String videoId = res.uuid();
        if (!TextUtils.isEmpty(videoId)) {
            mPrepareCacheVideoIds.add(videoId);
        }
        BBKLog.d(TAG, "start preload video,uri:" + res.address());
        preloadVideo((PreloadItem) res);
    }

    /**
     * Skips resources without a url or cache key and non-http urls. A fully stored file, or stored
     * length at least the target size, is reported locally on the main thread instead of
     * downloading: with a target of 819,200 bytes and 900,000 stored, the item counts as ready,
     * not finished.
     */
    private void preloadVideo(CacheResource cacheResource) {
        if (cacheResource == null) {
            return;
        }
        VideoProxyCacheManager proxy = cacheResource.ctx().getVideoProxyCacheManager();
        cacheResource.ctx().getCacheControl();
        String id = cacheResource.uuid();
        String cacheKey = cacheResource.cacheKey();
        String mUrl = cacheResource.address();
        long cacheSize = cacheResource.getTargetCacheSize();
        BBKLog.d(TAG, "preloadVideo videoId:" + id + ", cache key:" + cacheKey + "url:" + mUrl);
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        if (!mUrl.startsWith("http")) {
            return;
        }
        VivoVideoEngineUtils.CompleteResult result = VivoVideoEngineUtils.isVideoCompleteByComplex(proxy, cacheKey);
        if (result.completed()) {
            BBKLog.d(TAG, "preloadVideo already finish for uri:" + mUrl);
            ThreadUtils.getMainThread().execute(() -> notifyPreloadByLocal(mUrl, true));
            return;
        }

        if (result.length() >= cacheSize) {
            BBKLog.d(TAG, "preloadVideo already ready for uri:" + mUrl);
            ThreadUtils.getMainThread().execute(() -> notifyPreloadByLocal(mUrl, false));
            return;
        }
        Map<String, Object> videoInfo = new HashMap<>();
        videoInfo.put("content_id", id);


        Map<String, Object> options = new HashMap<>();
        if (cacheSize != 0) {
            options.put("cache_size", cacheSize);
        }
        Map<String, String> headers = new HashMap<>();
        String uerAgent = null;
        // Only the User-Agent entry of extras is forwarded as a request header.
        if (cacheResource.extras() != null) {
            uerAgent = cacheResource.extras().get("User-Agent");
        }
        if (!TextUtils.isEmpty(uerAgent)) {
            headers.put("User-Agent", uerAgent);
        }
        options.put("cache_key", cacheKey);
        // START goes out before startCacheTask is called.
        Callback<CacheResourceResult> notify = cacheResource.getNotify();
        if (notify != null) {
            notify.callback(CacheResourceResult.create(CacheSlidingWindow.START, cacheResource));
        }
        cacheResource.ctx().getVideoProxyCacheManager().startCacheTask(mUrl, headers, options, videoInfo);
        Map<String, Object> info = new HashMap<>();
        info.put("url", cacheResource.address());
        info.put("content_id", cacheResource.uuid());
        info.put("ts", System.currentTimeMillis());
        cacheResource.ctx().getVideoProxyCacheManager().notifyProxyCacheInfo(1, info);
    }

    private synchronized void removeResFromProduce(CacheResource res) {
        mStrategy.remove(res);
    }

    /**
     * take blocks until an item arrives; a RuntimeException from one item is printed and the loop
     * goes on, while an interrupt ends the thread.
     */
    private void startConsume() {
        new Thread(() -> {
            try {
                while (true) {
                    CacheResource res = mConsumerResources.take();
                    if (res == null) {
                        break;
                    }
                    try {
                        preloadResource(res);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * A null lastUuid means a plain pull gated by canProduceWithoutNotify. Otherwise the address
     * is marked finished and cancelled, and the strategy must pass canProduceWithNotify and then
     * canPreloadNext; a refusal at either ends callback mode until the next add or resume, and
     * passing both clears the watchdog before pulling.
     */
    private void startProduce(String lastUuid, boolean cache) {
        if (lastUuid == null) {
            boolean canPull = mStrategy.canProduceWithoutNotify();
            if (canPull) {
                pullResource(null);
            } else {
                mCallbackMode = false;
            }
            return;
        }

        mFinished.add(lastUuid);
        cancelPreloadInternal(lastUuid);
        boolean canProduce = mStrategy.canProduceWithNotify(lastUuid, cache);
        if (!canProduce) {
            mCallbackMode = false;
            return;
        }

        boolean canPreloadWeb = mStrategy.canPreloadNext(lastUuid, cache);
        if (canPreloadWeb) {
            BBKLog.d(TAG, "prepare to load next,lastUuid:" + lastUuid);
            mCheckHandler.removeMessages(MSG_CHECK_PLAYER_CALLBACK);
            pullResource(lastUuid);
        } else {
            mCallbackMode = false;
        }
    }

    @Override
    public void addFinishCacheVideoId(CacheResource res) {
        if (res == null || TextUtils.isEmpty(res.uuid())) {
            return;
        }
        mFinishCacheVideoIds.add(res.uuid());
    }

    @Override
    public void addPlayVideoId(CacheResource res) {
        if (res == null || TextUtils.isEmpty(res.uuid())) {
            return;
        }
        mPlayVideoIds.add(res.uuid());
    }

    /**
     * Plain resources are wrapped with the default size and no callback, and existing items with
     * size zero get the default.
     */
    @Override
    public boolean addPreloadTask(CacheResource res) {
        if (res == null || TextUtils.isEmpty(res.uuid())) {
            return false;
        }
        if (!(res instanceof PreloadItem)) {
            res = new PreloadItem(res, getDefaultPreoloadSize(res), null);
        } else {
            if (res.getTargetCacheSize() == 0) {
                ((PreloadItem) res).setPreloadSize(getDefaultPreoloadSize(res));
            }
        }
        String uuid = res.address();
        String key = res.address();
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(key)) {
            return false;
        }

        Boolean isPrepared = mPreparedCache.get(uuid);
        // Duplicates are keyed by address; the two caches keep 100 entries each, so an address
        // evicted from both is accepted again unless it is in mFinished.
        if (isPrepared != null || mAlreadyCache.get(uuid) != null || mFinished.contains(uuid)) {
            BBKLog.d(TAG, "resource is exist,uuid:" + uuid);
            return false;
        }

        mPreparedCache.put(uuid, true);
        mWantCacheVideoIds.add(res.uuid());
        // Production is started only when the queue was empty before this offer and no batch is
        // out; otherwise the item waits for the next notice or the watchdog.
        boolean isProduceEmpty = mStrategy.size() == 0;
        BBKLog.d(TAG, "put resource to produce,uuid:" + res.address());
        offerResToProduce(res);
        if (isProduceEmpty && !mCallbackMode) {
            startProduce(null, false);
        } else {
            BBKLog.w(TAG, "push resource not work,empty:" + isProduceEmpty + ",mCallbackMode:" + mCallbackMode);
        }
        if (res.ctx() != null && res.ctx().getVideoProxyCacheManager() != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("url", res.address());
            info.put("content_id", res.uuid());
            info.put("ts", System.currentTimeMillis());
            res.ctx().getVideoProxyCacheManager().notifyProxyCacheInfo(9, info);
        }
        return true;
    }

    /**
     * Each rate is a set size over the played count: 8 prepared and 10 played give hitRate 0.8.
     * With no plays every rate is 0, and a rate can exceed 1 since the sets are counted
     * independently.
     */
    @Override
    public HitResult calHitRate() {
        HitResult result = new HitResult();
        result.playSize = (mPlayVideoIds.size());
        result.cacheSize = (mPrepareCacheVideoIds.size());
        result.finishSize = (mFinishCacheVideoIds.size());
        result.wantSize = (mWantCacheVideoIds.size());
        if (result.playSize == 0) {
            result.hitRate = 0;
            result.finishHitRate = 0;
            result.wantRate = 0;
        } else {
            result.wantRate = ((float) result.wantSize) / result.playSize;
            result.hitRate = ((float) result.cacheSize) / result.playSize;
            result.finishHitRate = ((float) result.finishSize) / result.playSize;
        }
        BBKLog.d(TAG, "finish rate:" + result.finishHitRate + ",hit rate:" + result.hitRate + ", want rate:" + result.wantRate + ",finish size:" + result.finishSize + ",cacheSize:" + result.cacheSize + ",wantSize:" + result.wantSize + ",playSize:" + result.playSize);
        return result;
    }

    /**
     * res and its context must be non-null; the queue entry is cancelled by address and the proxy
     * task stopped by cache key.
     */
    @Override
    public void cancelPreload(CacheResource res) {
        String url = res.address();
        BBKLog.d(TAG, "cancel preload:" + url);
        cancelPreloadInternal(url);
        res.ctx().getVideoProxyCacheManager().stopCacheTask(res.cacheKey());
    }

    /**
     * A stored resource gets LIMIT_FINISH only when cache is false; either way the url continues
     * production as the finished item.
     */
    @Override
    public void notifyPreload(String queueKey, String key, String url, boolean cache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CacheResource res = mAlreadyCache.get(url);
        if (!cache && res != null) {
            Callback<CacheResourceResult> notify = res.getNotify();
            if (notify != null) {
                notify.callback(CacheResourceResult.create(CacheSlidingWindow.LIMIT_FINISH, res));
            }
        }

        notifyPreloadInternal(url, cache);
    }

    @Override
    public void notifyPreloadWithError(String queueKey, String key, String url, String msg, int code) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CacheResource res = mAlreadyCache.get(url);
        if (res != null) {
            Callback<CacheResourceResult> notify = res.getNotify();
            if (notify != null) {
                notify.callback(CacheResourceResult.create(CacheSlidingWindow.ERROR, res));
            }
        }
        notifyPreloadInternal(url, true);
    }

    @Override
    public void notifyWaterLevel(String key, String uuid, boolean callback) {
        // The constructor always installs the water-control strategy, so this check passes for
        // every instance.
        if (mStrategy instanceof WaterControlProduceStrategyV1) {
            mStrategy.notifyWaterControl(uuid, callback);
        }
    }

    @Override
    public void pause() {
        BBKLog.d(TAG, "call pause");
        mCanProduce = false;
    }

    /**
     * A non-empty batch enters callback mode, goes to the consumer queue item by item with
     * onConsumeResource, and restarts the watchdog; an empty batch or paused state leaves callback
     * mode off.
     */
    @Override
    public void pullResource(String lastUuid) {
        if (!mCanProduce) {
            mCallbackMode = false;
            return;
        }
        checkReduceQueue();
        List<CacheResource> list = pollResFromProduce(lastUuid);
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (size > 0) {
            try {
                mCallbackMode = true;
                for (CacheResource res : list) {
                    BBKLog.d(TAG, "put resource to consume,uuid:" + res.address());
                    mConsumerResources.put(res);
                    mStrategy.onConsumeResource(res);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mCheckHandler.hasMessages(MSG_CHECK_PLAYER_CALLBACK)) {
                mCheckHandler.removeMessages(MSG_CHECK_PLAYER_CALLBACK);
            }
            BBKLog.d(TAG, "send messge to check callback");
            mCheckHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYER_CALLBACK, DELAY_CHECK_MSG);
        } else {
            mCallbackMode = false;
            BBKLog.d(TAG, "no resource to pull");
        }
    }

    @Override
    public void resume() {
        BBKLog.d(TAG, "call resume");
        mCanProduce = true;
        // A batch already out will continue the chain through its notice.
        if (mCallbackMode) {
            return;
        }
        BBKLog.d(TAG, "resume to start produce");
        startProduce(null, false);
    }

    /**
     * The consumer and check threads keep running and mCanProduce is unchanged.
     */
    @Override
    public void stopAllTask() {
        if (mStrategy != null) {
            mStrategy.stopAllTask();
        }
        mCallbackMode = false;
    }

    @Deprecated
    public void setCurPlayBean(CacheResource resource) {

    }

    /**
     * Counts are set sizes and rates are those counts divided by playSize, as calHitRate sets
     * them.
     */
    public static class HitResult {
        public int playSize;
        public int cacheSize;
        public int finishSize;
        public int wantSize;
        public float wantRate;
        public float hitRate;
        public float finishHitRate;
    }
}
