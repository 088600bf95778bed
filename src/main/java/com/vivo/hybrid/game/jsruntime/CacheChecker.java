/*
 * Reports whether the named cache, looked up through CacheStorage for the given context, holds a
 * main.js entry.
 */
package com.vivo.hybrid.game.jsruntime;

import android.content.Context;

import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

public class CacheChecker {

    private final Context mContext;
    private final String mCacheName;

    public CacheChecker(Context context, String cacheName) {
        mContext = context;
        mCacheName = cacheName;
    }

    public boolean hasMainScript() {
        Cache cache = CacheStorage.getInstance(mContext).getCache(mCacheName);

        // A CacheException counts as the script being absent, so callers get false instead of an
        // exception.
        try {
            return cache.get("main.js") != null;
        } catch (CacheException e) {
            return false;
        }
    }
}
