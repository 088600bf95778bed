// Stand-in for com.vivo.mediacache.VideoProxyCacheManager of the vendor media SDK's video proxy cache.
package com.vivo.mediacache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.vivo.media.proxy.network.bandwidth.BitrateEstimate;
import com.vivo.popcorn.export.PlayerService;
import com.vivo.popcorn.export.io.ProxyWriter;
import com.vivo.popcorn.export.listener.ConnectionListener;
import com.vivo.popcorn.export.proxycache.CacheUser;
import com.vivo.popcorn.export.proxycache.PreloadTask;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video cache of one app (keyed by package name), over the popcorn proxy cache: it starts and
 * stops preload tasks, answers how much of a video is cached and passes cache events to one
 * global listener.
 */
public class VideoProxyCacheManager {
    private static final String TAG = "VideoProxyCacheManager";
    private static final Map<String, VideoProxyCacheManager> sManagers = new ConcurrentHashMap<>();
    private static volatile Context sAppContext;

    private final String mAppId;
    private final Map<String, PreloadTask> mTasks = new ConcurrentHashMap<>();
    private volatile VideoCacheConfig mConfig;
    private volatile IProxyCacheListener mGlobalListener;

    private VideoProxyCacheManager(String appId) {
        mAppId = appId;
    }

    public static VideoProxyCacheManager get(String appId) {
        VideoProxyCacheManager manager = sManagers.get(appId);
        if (manager == null) {
            synchronized (sManagers) {
                manager = sManagers.get(appId);
                if (manager == null) {
                    manager = new VideoProxyCacheManager(appId);
                    sManagers.put(appId, manager);
                }
            }
        }
        return manager;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Hands the cache folder and size limit to the popcorn settings of this app.
     */
    public void initConfig(VideoCacheConfig config) {
        if (config == null) {
            return;
        }
        mConfig = config;
        if (config.context != null) {
            sAppContext = config.context.getApplicationContext() != null
                    ? config.context.getApplicationContext() : config.context;
        }
        PlayerService.get(mAppId).settings().getCacheConfig()
                .setCacheDir(config.cacheRoot).setMaxSize(config.cacheSize);
    }

    public void setGlobalProxyCacheListener(IProxyCacheListener listener) {
        mGlobalListener = listener;
    }

    public void notifyProxyCacheInfo(int msgType, Map info) {
        IProxyCacheListener listener = mGlobalListener;
        if (listener != null) {
            listener.onProxyCacheInfo(msgType, info);
        }
    }

    /**
     * Starts preloading url into the cache, under the url as cache key; a task already running for
     * it is left alone.
     */
    public void startCacheTask(String url, Map<String, String> headers, Map<String, Object> options,
                               Map<String, Object> extras) {
        if (TextUtils.isEmpty(url) || mTasks.containsKey(url)) {
            return;
        }
        CacheUser cache = PlayerService.get(mAppId).proxyCache().cache(url).setUri(url);
        PreloadTask task = cache.preload().setCacheKey(url).setHeaders(headers).setOptions(options)
                .setTransParams(extras);
        if (mConfig != null && mConfig.limitBufferSize > 0) {
            task.setBufferSize(mConfig.limitBufferSize);
        }
        mTasks.put(url, task);
        task.execute();
    }

    public void stopCacheTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PreloadTask task = mTasks.remove(key);
        if (task != null) {
            task.releaseFetcher();
        }
    }

    public long getVideoCacheSize(String key) {
        CacheUser cache = findCache(key);
        return cache == null ? 0 : cache.length();
    }

    public boolean isCacheCompleted(String key) {
        CacheUser cache = findCache(key);
        return cache != null && cache.complete();
    }

    public CacheUser isCacheCompletedByComplex(String key) {
        return PlayerService.get(mAppId).proxyCache().cache(key);
    }

    /**
     * The bandwidth the player's transfers measured, in bits per second.
     */
    public long getBitrateEstimate() {
        Context context = sAppContext;
        return context == null ? 0 : DefaultBandwidthMeter.getSingletonInstance(context).getBitrateEstimate();
    }

    public BitrateEstimate getBitrateEstimate(int type) {
        return new BitrateEstimate(type, getBitrateEstimate());
    }

    public BitrateEstimate getBitrateEstimate(String url, int type) {
        return getBitrateEstimate(type);
    }

    public void addConnectionListener(ConnectionListener listener) {
        new ProxyWriter(mAppId).addListener(listener);
    }

    /**
     * Resolves the host ahead of the first request, so the connection to it opens without waiting
     * for DNS.
     */
    public void preconnect(String schema, String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        try {
            InetAddress.getAllByName(host);
        } catch (Exception e) {
            Log.w(TAG, "preconnect " + schema + "://" + host + " failed", e);
        }
    }

    private CacheUser findCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return PlayerService.get(mAppId).proxyCache().cache(key, false);
    }

    public interface IProxyCacheListener {
        void onProxyCacheInfo(int msgType, Map params);
    }

    public static class Build {
        final Context context;
        File cacheRoot;
        long cacheSize;
        long expiredTime;
        long limitBufferSize;
        boolean flowControl;
        boolean autoClean;
        boolean useBlockingProxy;
        boolean supportQuic;
        boolean mp4Enable;
        boolean ignoreHeader;
        boolean useOkHttp;
        boolean supportProxy;
        boolean supportHttp2;
        boolean evaluateNetworkSpeedEnable;
        int connTimeOut;
        int readTimeOut;
        int writeTimeOut;

        public Build(Context context) {
            this.context = context;
        }

        public Build setCacheRoot(File cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Build setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Build setFlowControl(boolean flowControl) {
            this.flowControl = flowControl;
            return this;
        }

        public Build setLimitBufferSize(long limitBufferSize) {
            this.limitBufferSize = limitBufferSize;
            return this;
        }

        public Build setAutoClean(boolean autoClean) {
            this.autoClean = autoClean;
            return this;
        }

        public Build setUseBlockingProxy(boolean useBlockingProxy) {
            this.useBlockingProxy = useBlockingProxy;
            return this;
        }

        public Build setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
            return this;
        }

        public Build setSupportQuic(boolean supportQuic) {
            this.supportQuic = supportQuic;
            return this;
        }

        public Build setMp4Enable(boolean mp4Enable) {
            this.mp4Enable = mp4Enable;
            return this;
        }

        public Build setIgnoreHeader(boolean ignoreHeader) {
            this.ignoreHeader = ignoreHeader;
            return this;
        }

        public Build setUseOkHttp(boolean useOkHttp) {
            this.useOkHttp = useOkHttp;
            return this;
        }

        public Build setSupportProxy(boolean supportProxy) {
            this.supportProxy = supportProxy;
            return this;
        }

        public Build setSupportHttp2(boolean supportHttp2) {
            this.supportHttp2 = supportHttp2;
            return this;
        }

        public Build setEvaluateNetworkSpeedEnable(boolean evaluateNetworkSpeedEnable) {
            this.evaluateNetworkSpeedEnable = evaluateNetworkSpeedEnable;
            return this;
        }

        public Build setTimeOut(int connTimeOut, int readTimeOut, int writeTimeOut) {
            this.connTimeOut = connTimeOut;
            this.readTimeOut = readTimeOut;
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        public VideoCacheConfig buildConfig() {
            return new VideoCacheConfig(this);
        }
    }
}
