/*
 * Process-wide registry of GameSubCache objects, keyed by package, subpackage name and the main
 * package's current version code. A lookup creates and registers a cache on first use, and
 * hasCache and install both go through that lookup.
 */
package com.vivo.hybrid.game.runtime.distribution.subpackage;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

import java.io.File;

public class GameSubCacheStorage extends CacheStorage {
    private static final String TAG = "GameSubCacheStorage";

    private static volatile GameSubCacheStorage sInstance;

    /**
     * Stores the application context rather than the caller's, since the instance lives for the
     * whole process.
     */
    public static synchronized GameSubCacheStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GameSubCacheStorage(context.getApplicationContext());
        }
        return sInstance;
    }

    private GameSubCacheStorage(Context context) {
        super(context);
    }

    public synchronized GameSubCache getCache(String pkg, String subPackageName, String subRootName) {
        // Example: pkg "com.a", sub "s1" and main version 12 give the key "com.a_s1_12"; after the
        // main package changes version, the new code yields a fresh GameSubCache.
        String fullName = getSubPkgFullname(pkg, subPackageName, getCache(pkg).getVersionCode());
        GameSubCache cache = (GameSubCache) mCaches.get(fullName);
        if (cache == null) {
            cache = new GameSubCache(this, pkg);
            cache.setSubPackageName(subPackageName, subRootName);
            mCaches.put(fullName, cache);
        }
        return cache;
    }

    /**
     * 判断pkg的subPackageName是否存在
     *
     * @return 返回是否存在
     */
    public synchronized boolean hasCache(String pkg, String subPackageName, String subRootName) {
        // Checking a subpackage registers an entry for it if none existed yet.
        return getCache(pkg, subPackageName, subRootName).ready();
    }

    /**
     * 安装分包
     */
    public void install(String pkgName, String subPackageName, String subRootName, String fileName) throws CacheException {
        // Not synchronized itself: only the lookup holds the lock, and the verify and unzip run
        // outside it.
        getCache(pkgName, subPackageName, subRootName).install(new File(fileName));
    }

    /**
     * 分包全称：pkg_subPkgName_versionCode
     */
    protected static String getSubPkgFullname(String pkg, String subPkgName, int versionCode) {
        return pkg + "_" + subPkgName + "_" + versionCode;
    }
}
