package org.brivirel.cache;

import android.content.Context;

/** The package cache f_2 under the readable names of the features and the launcher. */
public class CacheManager2 extends f_2 {

    protected CacheManager2(Context context) {
        super(context);
    }

    public static CacheManager2 getInstance(Context context) {
        return storage(context);
    }

    public boolean hasCache(String pkg) {
        return b(pkg);
    }

    public boolean hasEntry(String pkg) {
        return b(pkg);
    }

    public boolean hasManifest(String pkg) {
        return b(pkg);
    }

    public CacheEntry getCache(String pkg) {
        return a(pkg);
    }

    public CacheEntry getCacheEntry(String pkg) {
        return a(pkg);
    }

    public CacheEntry getEntry(String pkg) {
        return a(pkg);
    }

    public String getSignature(String pkg) {
        return d(pkg);
    }

    public String getPackageSignature(String pkg) {
        return d(pkg);
    }

    /** Whether the package's install is on record: it is installed with its manifest. */
    public boolean hasInstallInfo(String pkg) {
        return b(pkg);
    }

    private static final java.util.List<AppCacheListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addListener(AppCacheListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /** Removes the installed package (f_2.c) and tells the listeners it is gone. */
    @Override
    public void c(String pkg) {
        super.c(pkg);
        for (AppCacheListener listener : LISTENERS) {
            listener.onPackageRemoved(pkg);
        }
    }

    /** The packages installed with their manifest, one entry each. */
    public java.util.List<CacheEntry> getCacheEntries() {
        java.util.List<CacheEntry> entries = new java.util.ArrayList<>();
        java.io.File[] dirs = a_2.a(context).listFiles();
        if (dirs == null) {
            return entries;
        }
        for (java.io.File dir : dirs) {
            if (dir.isDirectory() && hasCache(dir.getName())) {
                entries.add(getCacheEntry(dir.getName()));
            }
        }
        return entries;
    }
}
