/*
 * Process-wide holder for the game's cache services: the single instance, reached through
 * getInstance, builds an in-memory GameStorageCache at construction and creates the disk cache and
 * download manager lazily on first request. Callers check isLruEnabled to learn whether LRU
 * caching is switched on in game config.
 */
package com.vivo.hybrid.game.utils.diskcache;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.utils.download.interceptor.DiskLruCache;
import com.vivo.hybrid.game.utils.download.interceptor.DownloadManager2;
import com.vivo.hybrid.game.utils.lru.GameStorageCache;
import com.vivo.logging.LogUtils;

import okhttp3.internal.io.FileSystem;

/***
 * 管理类
 */
public class DiskCacheManager {

    private String logTag = "GameDiskLruManager";
    private DiskLruCache diskLruCache;
    /**
     * 200 * 1024 * 1024 = 209,715,200, passed as the size limit when the disk cache is opened.
     */
    private long maxSize = 200 * 1024 * 1024;
    private GameStorageCache memoryLruCache;
    private DownloadManager2 downloadManager;

    private DiskCacheManager() {
        memoryLruCache = new GameStorageCache();
    }

    public static DiskCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取DiskLruCache
     */
    public DiskLruCache getDiskLruCache() {
        // Opened only once; if open throws, the error is logged, null is returned and the next
        // call tries again.
        if (diskLruCache == null) {
            ApplicationContext applicationContext = GameRuntime.getInstance().getApplicationContext();
            try {
                diskLruCache = DiskLruCache.open(FileSystem.SYSTEM, applicationContext.getLruCacheDir(), 0, 2, maxSize);
            } catch (Exception e) {
                LogUtils.logError(logTag, " getDiskLruCache error ", e);
            }
        }
        return diskLruCache;
    }

    /**
     * 获取downloadManager
     */
    public DownloadManager2 getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager2();
        }
        return downloadManager;
    }

    public GameStorageCache getMemoryLruCache() {
        return memoryLruCache;
    }

    /**
     * The JVM initialises this nested holder on first access, so the instance is created on the
     * first getInstance call.
     */
    public static class InstanceHolder {
        public static DiskCacheManager instance = new DiskCacheManager();
    }

    /***
     * 读取配置gameCacheLru 0 关闭 非0 开启，默认开启
     */
    public boolean isLruEnabled() {
        return GameConfig.getInstance().getInt("gameCacheLru", 1) != 0;
    }
}
