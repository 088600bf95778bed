/*
 * Opens and caches MMKV key-value stores that are named after a game package and stored in that
 * package's database directory, and also opens a separate backup store. Cached entries live in one
 * concurrent map keyed by store name, so repeated lookups reuse the same MMKV instance.
 * getPlatformMMKV with suffix=true and getPlatformMMKVByContext both build the name
 * "<pkg>_platform", so they share one cache entry. getFixBackupMMKV bypasses the cache.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于 MMKV 的存储实现
 */
public class GameMMKVStore {

    /**
     * Store name to opened MMKV. Entries are added with putIfAbsent and never removed.
     */
    private static final ConcurrentHashMap<String, MMKV> mmkvCache = new ConcurrentHashMap<>();

    /**
     * 获取存储
     *
     * @param applicationContext applicationContext
     * @return 存储
     */
    public static MMKV getPlatformStore(ApplicationContext applicationContext) {
        return getPlatformMMKV(applicationContext, false);
    }

    /**
     * 获取存储
     *
     * @param applicationContext applicationContext
     * @param suffix             suffix
     * @return 存储
     */
    public static MMKV getPlatformMMKV(ApplicationContext applicationContext, boolean suffix) {
        // Without the suffix, the store name is the bare package name. That is the name
        // getPlatformStore uses.
        String name = applicationContext.getPackage();
        if (suffix) {
            name = name + "_platform";
        }
        MMKV mmkv = mmkvCache.get(name);
        if (mmkv == null) {
            try {
                File databaseDir = applicationContext.getDatabaseDir();
                mmkv = MMKVUtils.openMMKV(name, MMKV.MULTI_PROCESS_MODE, null, databaseDir != null ? databaseDir.getPath() : null);
                // If two threads open the same name at once, whichever insert lands first wins.
                // The other thread drops its instance and returns the cached one, so every caller
                // sees a single MMKV per name.
                MMKV old = mmkvCache.putIfAbsent(name, mmkv);
                if (old != null) {
                    mmkv = old;
                }
            } catch (Exception e) {
                // If opening fails, the error is logged, nothing is cached, and null is returned,
                // so the next call tries to open the store again.
                LogUtils.logError("MMKVGameStore", "getMMKVPlatform", e);
            }
        }
        return mmkv;
    }

    /**
     * 获取 MMKV
     *
     * @param context 上下文
     * @param pkg     包名
     * @return 存储 mmkv
     */
    public static MMKV getPlatformMMKVByContext(Context context, String pkg) {
        // The store is opened only when context is non-null and the pkg check passes; otherwise
        // null is returned. Unlike getPlatformMMKV, this method has no try/catch, so a failure in
        // openMMKV propagates to the caller.
        if (context != null && !com.cocos.loopj.android.http.z.a(pkg)) {
            ApplicationContext applicationContext = new ApplicationContext(context, pkg);
            String name = pkg + "_platform";
            MMKV mmkv = mmkvCache.get(name);
            if (mmkv == null) {
                File databaseDir = applicationContext.getDatabaseDir();
                mmkv = MMKVUtils.openMMKV(name, MMKV.MULTI_PROCESS_MODE, null, databaseDir != null ? databaseDir.getPath() : null);
                MMKV old = mmkvCache.putIfAbsent(name, mmkv);
                if (old != null) {
                    mmkv = old;
                }
            }
            return mmkv;
        } else {
            return null;
        }
    }

    public static MMKV getFixBackupMMKV(Context context, String pkg) {
        ApplicationContext appContext = new ApplicationContext(context, pkg);
        File dir = appContext.getFixBackupDir();
        // Each call opens the fixed id "fix_self_backup" under the package's fix-backup directory.
        // The result is not cached.
        return MMKVUtils.openMMKV("fix_self_backup", MMKV.MULTI_PROCESS_MODE, null, dir != null ? dir.getPath() : null);
    }
}
