package org.brivirel.vcard.cache;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.model.AppInfoParser;

/**
 * The card cache of the process: one CardCache per full package, made on first use.
 */
public class CacheManager2 {

    private static final String TAG = "CacheManager2";

    /** A package file or resource that is not in the cache. */
    public static final int CODE_CACHE_MISSING = 107;

    private static volatile CacheManager2 instance;

    private final Context context;
    private final Map<String, AppInfoStore> stores = new HashMap<>();

    private CacheManager2(Context context) {
        this.context = context;
    }

    public static CacheManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager2.class) {
                if (instance == null) {
                    instance = new CacheManager2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public synchronized AppInfoStore getCache(String pkg) {
        AppInfoStore store = stores.get(pkg);
        if (store == null) {
            store = new CardCache(this, pkg);
            stores.put(pkg, store);
        }
        return store;
    }

    public AppInfoStore getStore(String pkg) {
        return getCache(pkg);
    }

    public boolean hasCache(String pkg) {
        return getCache(pkg).isValid();
    }

    /** The package's signature file, Base64 encoded; null when it has none. */
    public String getSignature(String pkg) {
        File file = getCache(pkg).getSignatureFile();
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            CardLogger.error(TAG, "read signature failed: " + pkg, e);
            return null;
        }
    }

    public void uninstall(String pkg) {
        AppInfoStore store;
        synchronized (this) {
            store = stores.remove(pkg);
        }
        if (store == null) {
            store = new CardCache(this, pkg);
        }
        store.uninstall();
    }

    /** Keeps the manifest just installed on its store, so the next read needs no file read. */
    public void notifyInstalled(String pkg, AppInfoParser appInfo, boolean update) {
        CardLogger.info(TAG, (update ? "updated " : "installed ") + pkg);
        if (appInfo != null) {
            getCache(pkg).save(appInfo);
        }
    }
}
