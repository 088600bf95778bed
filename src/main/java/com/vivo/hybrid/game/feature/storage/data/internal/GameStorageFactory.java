/*
 * Holds one process-wide factory, created lazily through a holder class, that caches one
 * GameLocalStorage per package name. It also tells the V8Inspector to refresh its view of game
 * local storage.
 */
package com.vivo.hybrid.game.feature.storage.data.internal;

import com.vivo.hybrid.game.inspector.V8Inspector;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.util.concurrent.ConcurrentHashMap;

public class GameStorageFactory {
    private ConcurrentHashMap<String, GameLocalStorage> mStorageMap =
            new ConcurrentHashMap<String, GameLocalStorage>();

    public static GameStorageFactory getInstance() {
        return Holder.INSTANCE;
    }

    private GameStorageFactory() {
    }

    /**
     * Synchronized so two callers for the same package cannot both miss the cache and build
     * separate instances; later calls reuse the first one.
     */
    public synchronized GameLocalStorage create(ApplicationContext context) {
        GameLocalStorage localStorage = mStorageMap.get(context.getPackage());
        if (localStorage == null) {
            localStorage = new GameLocalStorage(context);
            mStorageMap.put(context.getPackage(), localStorage);
        }
        return localStorage;
    }

    public void notifyStorageRefresh() {
        V8Inspector.getInstance().onRefreshGameLocalStorage();
    }

    /**
     * The JVM initializes this class on the first getInstance call, so the singleton is built
     * lazily and only once.
     */
    private static class Holder {
        static final GameStorageFactory INSTANCE = new GameStorageFactory();
    }
}
