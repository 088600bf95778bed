package org.brivirel.cache;

import android.content.Context;

/** CacheManager2 under the name the shortcut providers use: getAppCache is an app's cache entry. */
public class AppCacheManager {

    private final Context context;

    private AppCacheManager(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** The app caches of context's application (they live in its files, so nothing is kept here). */
    public static AppCacheManager getInstance(Context context) {
        return new AppCacheManager(context);
    }

    /**
     * The cache of the app pkg in the platform's cache store (CacheManager2), whether or not it is
     * installed (isReady tells).
     */
    public AppCache getAppCache(String pkg) {
        return CacheManager2.getInstance(context).getCachedPackage(pkg);
    }
}
