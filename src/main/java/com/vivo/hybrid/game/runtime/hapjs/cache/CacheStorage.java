package com.vivo.hybrid.game.runtime.hapjs.cache;

import android.content.Context;
import android.util.Base64;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The installed game packages, one Cache per package, and the listeners told when a package (or a
 * game card's package) is installed, updated or removed.
 */
public class CacheStorage {
    private static final String TAG = "CacheStorage";
    private static volatile CacheStorage sInstance;

    private final Context mContext;
    protected final Map<String, Cache> mCaches = new ConcurrentHashMap<>();
    private final List<PackageListener> mPackageListeners = new CopyOnWriteArrayList<>();
    private final List<PackageListener> mGameCardPackageListeners = new CopyOnWriteArrayList<>();

    protected CacheStorage(Context context) {
        mContext = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
    }

    public static CacheStorage getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CacheStorage.class) {
                if (sInstance == null) {
                    sInstance = new CacheStorage(context);
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public Cache getCache(String pkg) {
        Cache cache = mCaches.get(pkg);
        if (cache == null) {
            cache = GameCardUtils.isGameCard(pkg) ? new GameCardCache(this, pkg) : new Cache(this, pkg);
            Cache previous = mCaches.putIfAbsent(pkg, cache);
            if (previous != null) {
                cache = previous;
            }
        }
        return cache;
    }

    /** The installed game cards, one cache each. */
    public List<Cache> availableGameCardCaches() {
        List<Cache> caches = new ArrayList<>();
        String prefix = GameCardUtils.getGameCardFullName("");
        File[] dirs = new File(GameCardCacheDir.getResourceRootDir(mContext), prefix).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                Cache cache = getCache(prefix + dir.getName());
                if (cache.ready()) {
                    caches.add(cache);
                }
            }
        }
        return caches;
    }

    /** Whether the package is installed. */
    public boolean hasCache(String pkg) {
        return getCache(pkg).ready();
    }

    /** The installed package's signature, Base64 (DEFAULT) encoded; null when there is none. */
    public String getPackageSign(String pkg) {
        File signatureFile = getCache(pkg).getSignatureFile();
        if (!signatureFile.isFile()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(signatureFile.toPath()),
                    Base64.DEFAULT);
        } catch (IOException e) {
            LogUtils.logError(TAG, "fail to read signature of " + pkg, e);
            return null;
        }
    }

    public void install(String pkg, PackageInstaller installer) throws CacheException {
        getCache(pkg).install(installer);
    }

    /** Installs the package archive at archivePath as pkg. */
    public void install(String pkg, String archivePath) throws CacheException {
        install(pkg, new FilePackageInstaller(mContext, pkg, new File(archivePath)));
    }

    /** Removes the installed package of pkg. */
    public void uninstall(String pkg) {
        getCache(pkg).uninstall();
    }

    public void addPackageListener(PackageListener listener) {
        mPackageListeners.add(listener);
    }

    public void addGameCardPackageListener(PackageListener listener) {
        mGameCardPackageListeners.add(listener);
    }

    void dispatchPackageInstalled(String pkg, AppInfo appInfo, boolean update) {
        dispatchInstalled(mPackageListeners, pkg, appInfo, update);
    }

    void dispatchPackageRemoved(String pkg) {
        for (PackageListener listener : mPackageListeners) {
            listener.onPackageRemoved(pkg);
        }
    }

    void dispatchGameCardPackageInstalled(String pkg, AppInfo appInfo, boolean update) {
        dispatchInstalled(mGameCardPackageListeners, pkg, appInfo, update);
    }

    void dispatchGameCardPackageRemoved(String pkg) {
        for (PackageListener listener : mGameCardPackageListeners) {
            listener.onPackageRemoved(pkg);
        }
    }

    private static void dispatchInstalled(List<PackageListener> listeners, String pkg,
            AppInfo appInfo, boolean update) {
        for (PackageListener listener : listeners) {
            if (update) {
                listener.onPackageUpdated(pkg, appInfo);
            } else {
                listener.onPackageInstalled(pkg, appInfo);
            }
        }
    }
}
