package org.brivirel.cache;

import android.content.Context;
import android.util.Base64;

import org.brivirel.common.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of installed app packages, one per process: a(pkg) is the package of an app (whether
 * installed or not), b(pkg) whether it is installed with its manifest, d(pkg) the signature it was
 * installed with (kept under the signature directory, one file a package). CacheManager2, CacheStorage,
 * CacheManager and d are the same cache under the names their callers use.
 */
public class f_2 {

    private static final String DIR_SIGNATURE = "signature";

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

    /** The installed package's signature, Base64 (DEFAULT) encoded; null when there is none. */
    public String d(String pkg) {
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

    /** Removes the package pkg from the cache: its files and the signature it was installed with. */
    public void c(String pkg) {
        caches.remove(pkg);
        FileUtils2.deleteRecursively(a_2.b(context, pkg));
        new File(context.getDir(DIR_SIGNATURE, Context.MODE_PRIVATE), pkg).delete();
    }
}
