package com.vivo.hybrid.game.runtime.hapjs.runtime;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One installed game as the game runtime sees it; its resources are the files of its installed
 * package (CacheStorage).
 */
public class HapEngine {
    private static final Map<String, HapEngine> ENGINES = new ConcurrentHashMap<>();

    private final String mPackage;
    private final ResourceManager mResourceManager;

    private HapEngine(String pkg) {
        mPackage = pkg;
        mResourceManager = new ResourceManager();
    }

    public static HapEngine getInstance(String pkg) {
        HapEngine engine = ENGINES.get(pkg);
        if (engine == null) {
            engine = new HapEngine(pkg);
            HapEngine old = ENGINES.putIfAbsent(pkg, engine);
            if (old != null) {
                engine = old;
            }
        }
        return engine;
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    /** The files of the game's installed package. */
    public class ResourceManager {
        /** The Uri of the file at path in the installed package; null when it is not installed or has none. */
        public Uri getResource(String path) {
            CacheStorage storage = CacheStorage.getInstance(RuntimeApplicationDelegate.getInstance().getContext());
            if (TextUtils.isEmpty(path) || !storage.hasCache(mPackage)) {
                return null;
            }
            try {
                return storage.getCache(mPackage).get(path);
            } catch (CacheException e) {
                return null;
            }
        }
    }
}
