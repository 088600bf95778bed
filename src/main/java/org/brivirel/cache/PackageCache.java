package org.brivirel.cache;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of installed app packages, one per process: getCachedPackage(pkg) is the package of an app (whether
 * installed or not), isInstalled(pkg) whether it is installed with its manifest, readSignature(pkg) the signature it was
 * installed with (kept under the signature directory, one file a package). CacheManager2, CacheStorage,
 * CacheManager and ProcessPackageCache are the same cache under the names their callers use.
 */
public class PackageCache {

    private static final String DIR_SIGNATURE = "signature";

    private static volatile ProcessPackageCache sInstance;

    protected final Context context;
    private final Map<String, CachedPackage> caches = new ConcurrentHashMap<>();

    protected PackageCache(Context context) {
        this.context = context;
    }

    protected static ProcessPackageCache storage(Context context) {
        if (sInstance == null) {
            synchronized (PackageCache.class) {
                if (sInstance == null) {
                    Context app = context.getApplicationContext();
                    sInstance = new ProcessPackageCache(app == null ? context : app);
                }
            }
        }
        return sInstance;
    }

    public static PackageCache getInstance(Context context) {
        return storage(context);
    }

    public CachedPackage getCachedPackage(String pkg) {
        CachedPackage cache = caches.get(pkg);
        if (cache == null) {
            cache = new CachedPackage(context, pkg);
            caches.put(pkg, cache);
        }
        return cache;
    }

    public boolean isInstalled(String pkg) {
        return getCachedPackage(pkg).hasManifest();
    }

    /** The installed package's signature, Base64 (DEFAULT) encoded; null when there is none. */
    public String readSignature(String pkg) {
        File signatureFile = new File(context.getDir(DIR_SIGNATURE, Context.MODE_PRIVATE), pkg);
        if (!signatureFile.isFile()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(signatureFile.toPath()), Base64.DEFAULT);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes the installed package of pkg with the signature it was installed with, so that the
     * next launch installs it anew (a retry after the package's certificate changed).
     */
    public void removePackage(String pkg) {
        org.brivirel.common.utils.FileUtils2.deleteFile(InstalledPackage.getPackageDir(context, pkg));
        new File(context.getDir(DIR_SIGNATURE, Context.MODE_PRIVATE), pkg).delete();
        caches.remove(pkg);
    }
}
