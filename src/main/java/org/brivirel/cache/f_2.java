package org.brivirel.cache;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of installed app packages, one per process: a(pkg) is the package of an app (whether
 * installed or not), b(pkg) whether it is installed with its manifest. CacheManager2, CacheStorage,
 * CacheManager and d are the same cache under the names their callers use.
 */
public class f_2 {

    private static volatile d sInstance;

    protected final Context context;
    private final Map<String, a> caches = new ConcurrentHashMap<>();

    protected f_2(Context context) {
        this.context = context;
    }

    protected static d storage(Context context) {
        if (sInstance == null) {
            synchronized (f_2.class) {
                if (sInstance == null) {
                    Context app = context.getApplicationContext();
                    sInstance = new d(app == null ? context : app);
                }
            }
        }
        return sInstance;
    }

    public static f_2 a(Context context) {
        return storage(context);
    }

    public a a(String pkg) {
        a cache = caches.get(pkg);
        if (cache == null) {
            cache = new a(context, pkg);
            caches.put(pkg, cache);
        }
        return cache;
    }

    public boolean b(String pkg) {
        return a(pkg).d();
    }
}
