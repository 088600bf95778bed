/*
 * Per-app registry of cache sessions and keep-alive switches. The constructor reads the cache
 * directory and the size and count limits from the app's settings to build a CacheCleaner.
 * innerCache keeps one CacheSessionImpl per cache key, backed by a data file at cacheDir/key/key.
 * Keep-alive switches are stored by tag and have their activity updated by url. Both maps are
 * concurrent, and the switch and session methods also synchronize on the manager.
 */
package com.vivo.popcorn.export.proxycache;

import android.text.TextUtils;

import com.vivo.popcorn.base.cleaner.CacheCleaner;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.export.PlayerService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProxyCacheManager {
    private static final String TAG = "ProxyCacheManager";
    private Map<String, CacheSessionImpl> caches;
    private File proxyCacheDir;
    private CacheCleaner autoCleaner;
    private Map<String, KeepAliveSwitch> keepAliveSwitches;
    private String appId;

    public ProxyCacheManager(String appId) {
        if (TextUtils.isEmpty(appId)) {
            // A null or empty appId falls back to a fixed default, and that default is then used
            // for every settings lookup and session.
            appId = "com.vivo.popcorn";
        }
        this.appId = appId;
        caches = new ConcurrentHashMap<>();
        keepAliveSwitches = new ConcurrentHashMap<>();
        proxyCacheDir = PlayerService.get(appId).settings().getCacheConfig().getCacheDir();
        autoCleaner = new CacheCleaner(proxyCacheDir,
                PlayerService.get(appId).settings().getCacheConfig().getMaxSize(),
                PlayerService.get(appId).settings().getCacheConfig().getMaxCount());
    }

    public CacheUser cache(String cacheKey) {
        return cache(cacheKey, true);
    }

    public File cacheDir() {
        return proxyCacheDir;
    }

    public CacheCleaner cleaner() {
        return autoCleaner;
    }

    public CacheSession innerCache(String cacheKey) {
        return innerCache(cacheKey, true);
    }

    /**
     * 单个播放视频保活开关
     */
    public synchronized KeepAliveSwitch keepAliveSwitch(String tag) {
        // Gives null for a null or empty tag, and for a tag with no switch.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return keepAliveSwitches.get(tag);
    }

    public synchronized void setKeepAliveSwitch(String tag, KeepAliveSwitch keepAliveSwitch) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // 移除
        KeepAliveSwitch thisSwitch = keepAliveSwitches.remove(tag);
        // The switch that was under this tag, if any, is disabled, so it refuses further
        // keep-alive and its latch is set.
        if (thisSwitch != null) {
            thisSwitch.disable();
        }
        // 保存
        if (keepAliveSwitch == null) {
            // A null argument therefore only removes and disables the existing switch.
            return;
        }
        keepAliveSwitches.put(tag, keepAliveSwitch);
    }

    /**
     * Every switch whose url equals the given one gets the timestamp, not just the first; the
     * result says whether any matched.
     */
    public synchronized boolean updateAlertPositionByUrl(String url, long timestamp) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean find = false;
        for (Map.Entry<String, KeepAliveSwitch> entry : keepAliveSwitches.entrySet()) {
            KeepAliveSwitch value = entry.getValue();
            String realUrl = value.getUrl();
            if (url.equals(realUrl)) {
                value.updateLastActivity(timestamp);
                find = true;
            }
        }
        return find;
    }

    /**
     * Sessions already stored are reused. For example, key abc maps to the data file
     * cacheDir/abc/abc. When autoCreate is false and that file is missing, a new session with no
     * Files is returned but not stored, so its accessors give defaults and the next call builds
     * another one.
     */
    private synchronized CacheSession innerCache(String cacheKey, boolean autoCreate) {
        CacheSessionImpl result = caches.get(cacheKey);
        if (result == null) {
            result = new CacheSessionImpl();
            result.cacheKey = cacheKey;
            result.appId = appId;
            File cacheDir = new File(cacheDir(), cacheKey);
            File dataFile = new File(cacheDir, cacheKey);
            if (autoCreate || dataFile.exists()) {
                result.files = new Files(dataFile, appId);
                caches.put(cacheKey, result);
            } else {
                return result;
            }
        }
        return result;
    }

    /**
     * Same as innerCache but typed as CacheUser; cache(key) passes true for autoCreate.
     */
    public CacheUser cache(String cacheKey, boolean autoCreate) {
        return innerCache(cacheKey, autoCreate);
    }
}
