package com.vivo.hybrid.game.feature.storage.data;

import android.content.Context;

import com.vivo.hybrid.game.feature.storage.data.internal.GameLocalStorage;
import com.vivo.hybrid.game.feature.storage.data.internal.GameStorageFactory;
import com.vivo.hybrid.game.inspector.LocalStorageBridge;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.util.Map;

/**
 * A game's localStorage as the debug tools see it: the same storage the storage feature uses
 * for the package.
 */
public class DOMStorageImpl implements LocalStorageBridge {

    private final GameLocalStorage mStorage;

    private DOMStorageImpl(GameLocalStorage storage) {
        mStorage = storage;
    }

    /**
     * Returns null while the runtime has no context.
     */
    public static DOMStorageImpl getInstance(String pkg) {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return new DOMStorageImpl(GameStorageFactory.getInstance().create(new ApplicationContext(context, pkg)));
    }

    @Override
    public void setItem(String key, String value) {
        mStorage.set(key, value);
    }

    @Override
    public void removeItem(String key) {
        mStorage.delete(key);
    }

    @Override
    public void clear() {
        mStorage.clear();
    }

    @Override
    public Map<String, String> entries() {
        return mStorage.entries();
    }
}
