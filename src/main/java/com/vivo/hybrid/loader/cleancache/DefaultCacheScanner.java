/*
 * Finds game apps whose cache directory holds more than a size threshold. It keeps that list both
 * in memory and as JSON in MMKV, so a later run can resume an unfinished clean.
 * scanRuntimeCacheInfos walks the runtime resource root at most once per scan interval, sizes each
 * game's cache recursively and stores the result. getLocalCacheInfos returns the in-memory list or
 * reloads it from storage. A stored counter of empty runs makes isScanDone true after two.
 */
package com.vivo.hybrid.loader.cleancache;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存数据读取相关
 */
public class DefaultCacheScanner implements CacheScanner {
    /**
     * Mirror of the stored list, returned by reference, so callers see later changes from set and
     * clear.
     */
    private CopyOnWriteArrayList<CacheInfo> cachedInfos = new CopyOnWriteArrayList<>();
    private MMKV store = MMKVUtils.getDefaultMMKV();

    @Override
    public CopyOnWriteArrayList<CacheInfo> getLocalCacheInfos() {
        // Memory first; storage is read only when the mirror is empty, as after a process restart.
        if (cachedInfos.size() > 0) {
            return cachedInfos;
        }

        String jsonText = store.decodeString("gameCleanCacheNames");
        if (TextUtils.isEmpty(jsonText)) {
            // Returns null, not an empty list, when nothing is stored or the JSON holds no
            // entries.
            return null;
        }
        Type type = new TypeReference<ArrayList<CacheInfo>>() {}.getType();
        ArrayList<CacheInfo> nameList = JsonUtil.fromJson(jsonText, type);
        if (nameList != null && nameList.size() > 0) {
            cachedInfos.clear();
            cachedInfos.addAll(nameList);
            LogUtils.logInfo(CleanCacheTags.scannerTag, " getLocalCacheInfos = " + jsonText);
            return cachedInfos;
        } else {
            return null;
        }
    }

    @Override
    public void clearLocalCacheInfos() {
        cachedInfos.clear();
        store.encode("gameCleanCacheNames", "");
    }

    @Override
    public void incrementScanCount() {
        // Read-modify-write of the counter in MMKV; a missing key starts from 0.
        store.encode("gameCleanCacheScannerOverCounts", store.decodeInt("gameCleanCacheScannerOverCounts", 0) + 1);
    }

    @Override
    public boolean isScanDone() {
        // decodeInt gives 0 for a missing key, so a fresh install is not done.
        long sucCount = store.decodeInt("gameCleanCacheScannerOverCounts");
        return sucCount >= 2L;
    }

    @Override
    public void setLocalCacheInfos(CopyOnWriteArrayList<CacheInfo> nameList) {
        // Memory and storage are both replaced, keeping them in step.
        cachedInfos.clear();
        cachedInfos.addAll(nameList);

        String jsonText = JsonUtil.toJson(nameList);
        LogUtils.logInfo(CleanCacheTags.scannerTag, " setLocalCacheInfos = " + jsonText);
        store.encode("gameCleanCacheNames", jsonText);
    }

    @Override
    public CopyOnWriteArrayList<CacheInfo> scanRuntimeCacheInfos(Context context) {
        try {
            CopyOnWriteArrayList<CacheInfo> cacheInfos = new CopyOnWriteArrayList<>();
            long lastTime = store.decodeLong("gameCleanCacheScannerLastTime");
            long currentTime = System.currentTimeMillis();
            // Throttle: within 432000000 ms (5 days) of the last scan, the current mirror is
            // returned without touching the disk. A missing time reads as 0, so the first scan
            // runs.
            if (currentTime - lastTime < getScanInterval()) {
                return cachedInfos;
            }

            if (context == null) {
                return cachedInfos;
            }

            File runtimeRoot = Cache.getResourceRootDir(context);
            if (runtimeRoot != null && runtimeRoot.exists()) {
                File[] appRoots = runtimeRoot.listFiles();
                if (appRoots != null) {
                    for (File appRoot : appRoots) {
                        // Each child's name is used as the app id; only game dirs are sized.
                        if (isGameCacheDir(context, appRoot)) {
                            ApplicationContext applicationContext = new ApplicationContext(context, appRoot.getName());
                            File cacheDir = applicationContext.getCacheDir();

                            long fileSize = computeCacheSize(cacheDir);
                            // Only caches over 209715200 bytes (200 MiB) are listed; a 150 MiB
                            // cache, for example, is skipped.
                            if (fileSize > getMinCacheSize()) {
                                CacheInfo cacheInfo = new CacheInfo(appRoot.getName(), fileSize);
                                cacheInfos.add(cacheInfo);
                            }
                        }
                    }
                }
            }

            // The scan time is saved even when nothing qualified, so an empty result still waits a
            // full interval.
            store.encode("gameCleanCacheScannerLastTime", System.currentTimeMillis());
            // With no qualifying app, the mirror is left as it was and returned.
            if (cacheInfos.size() > 0) {
                setLocalCacheInfos(cacheInfos);
            }
        } catch (Exception e) {
            // Failures are only logged; the current mirror is still returned.
            LogUtils.logWtf("DefaultCacheScanner", "getRuntimeCacheInfos failed!");
        }
        return cachedInfos;
    }

    /**
     * Sums file lengths under cacheDir recursively. A directory whose name contains lruCache or
     * http is not descended; only its own length() is counted. A null or missing path counts 0.
     */
    private long computeCacheSize(File cacheDir) {
        long cacheSize = 0;
        if (cacheDir != null && cacheDir.exists()) {
            boolean isDirectory = cacheDir.isDirectory();
            boolean isNotLruCache = !cacheDir.getName().contains("lruCache");
            boolean isNotHttp = !cacheDir.getName().contains("http");
            if (isDirectory && isNotLruCache && isNotHttp) {
                final long[] value = {0};
                // listFiles is used as a visitor: the filter adds each child's size and returns
                // false, so no result array is built. The one-element array lets the anonymous
                // class update the sum.
                cacheDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        value[0] += computeCacheSize(pathname);
                        return false;
                    }
                });
                cacheSize = value[0];
            } else {
                if (cacheDir != null && cacheDir.exists()) {
                    cacheSize += cacheDir.length();
                }
            }
        }
        return cacheSize;
    }

    private boolean isGameCacheDir(Context context, File cacheDir) {
        if (cacheDir == null || !cacheDir.exists()) {
            return false;
        }
        // Three checks in order: a name ending in vivominigame, a registry type of 2 for this id,
        // or a cached AppInfo marked as a game.
        if (cacheDir.getName().endsWith("vivominigame")) {
            return true;
        }
        String appId = cacheDir.getName();
        Integer appType = CallbackRegistry.getInstance().getInteger(appId);
        if (appType != null && appType.equals(2)) {
            return true;
        }

        CacheStorage storage = CacheStorage.getInstance(context);
        Cache cache = storage.getCache(appId);
        AppInfo appInfo = cache.getAppInfo();
        if (appInfo != null && appInfo.isGame()) {
            return true;
        }

        return false;
    }

    public long getScanInterval() {
        return 432000000L;
    }

    public long getMinCacheSize() {
        return 209715200L;
    }

}
