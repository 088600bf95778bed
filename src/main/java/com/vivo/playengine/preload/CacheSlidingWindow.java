/*
 * Declares a sliding window over a feed of cacheable items, told when items are exposed, together
 * with the data types the preload pipeline passes around. A resource describes one item to cache,
 * a window control supplies the resource list, and a result pairs one of four status codes with a
 * snapshot of the resource. PreloadItem wraps another resource and delegates to it, except for the
 * target size and notify callback, which it keeps itself.
 */
package com.vivo.playengine.preload;

import androidx.annotation.IntDef;

import com.vivo.playengine.engine.provider.IPlayerContextProvider;
import com.vivo.playengine.model.PlayContext;

import java.util.List;
import java.util.Map;

public interface CacheSlidingWindow {
    String TAG = "CacheSlidingWindow";
    /**
     * Status codes sent to a resource's notify callback by the first-version controller: START
     * before a download, LIMIT_FINISH when enough or all data is cached, CANCEL when dropped from
     * the queue, ERROR on a failure notice.
     */
    int START = 0;
    int LIMIT_FINISH = 1;
    int CANCEL = 2;
    int ERROR = 3;


    void exposedDataChanged();

    void exposedDataChanged(int index);

    void exposedItem(int index);

    void exposedItem(String vid);

    interface Callback<T> {
        void callback(T res);
    }

    interface CacheResource extends IPlayerContextProvider {
        String uuid();

        String address();

        String cacheKey();

        String browserReqString();

        boolean canCache();

        default boolean useRangeDownload() {
            return true;
        }

        /**
         * Zero means no target size; the first-version controller's addPreloadTask puts its
         * default size in that case.
         */
        default long getTargetCacheSize() {
            return 0;
        }

        /**
         * Accepts the resource at once by passing itself to the callback on the calling thread; a
         * null callback does nothing.
         */
        default void checkValid(Callback<CacheResource> callback) {
            if (callback != null) {
                callback.callback(this);
            }
        }

        default Map<String, String> extras() {
            return null;
        }

        default Callback<CacheResourceResult> getNotify() {
            return null;
        }
    }

    interface CacheSlidingWindowControl<T extends CacheResource> {
        List<T> fetchResources();
    }

    class CacheResourceCallbackInfo {
        public String videoId;
        public String cacheKey;
        public long cacheSize;
        public String localPath;
        public long totalSize;
    }

    @IntDef({START, LIMIT_FINISH, CANCEL, ERROR})
    @interface CacheResult {

    }

    class CacheResourceResult {
        public int result;
        public CacheResourceCallbackInfo callbackInfo;

        /**
         * Copies uuid, cache key and target size at call time, leaving localPath null and
         * totalSize 0; for a PreloadItem the size is its preloadSize, not the wrapped model's.
         */
        public static CacheResourceResult create(@CacheResult int result, CacheResource res) {
            CacheResourceResult cResult = new CacheResourceResult();
            cResult.result = result;
            CacheResourceCallbackInfo info = new CacheResourceCallbackInfo();
            info.videoId = res.uuid();
            info.cacheKey = res.cacheKey();
            info.cacheSize = res.getTargetCacheSize();
            cResult.callbackInfo = info;
            return cResult;
        }
    }

    class PreloadItem implements CacheResource {
        public long preloadSize;
        public CacheResource model;
        public Callback<CacheResourceResult> callback;

        /**
         * Rejects a null model or a size of zero or less, so a new item always reports a positive
         * target size; the callback may be null.
         */
        public PreloadItem(CacheResource model, long preloadSize, Callback<CacheResourceResult> callback) {
            if (model == null) {
                throw new IllegalArgumentException("play model is null");
            }
            if (preloadSize <= 0) {
                throw new IllegalArgumentException("preload size <= 0");
            }
            this.model = model;
            this.preloadSize = preloadSize;
            this.callback = callback;
        }

        @Override
        public String uuid() {
            return model.uuid();
        }

        @Override
        public String address() {
            return model.address();
        }

        @Override
        public Map<String, String> extras() {
            return model.extras();
        }

        @Override
        public String cacheKey() {
            return model.cacheKey();
        }

        @Override
        public String browserReqString() {
            return model.browserReqString();
        }

        @Override
        public boolean canCache() {
            return model.canCache();
        }

        @Override
        public boolean useRangeDownload() {
            return model.useRangeDownload();
        }

        @Override
        public long getTargetCacheSize() {
            return preloadSize;
        }

        /**
         * Takes any value, zero or negative included, without the constructor's checks.
         */
        public void setPreloadSize(long preloadSize) {
            this.preloadSize = preloadSize;
        }

        @Override
        public void checkValid(Callback<CacheResource> callback) {
            model.checkValid(callback);
        }

        @Override
        public Callback<CacheResourceResult> getNotify() {
            return callback;
        }

        @Override
        public PlayContext ctx() {
            return model.ctx();
        }
    }

}
