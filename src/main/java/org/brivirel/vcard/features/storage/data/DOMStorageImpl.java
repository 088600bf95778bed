/*
 * Adapts the DOM storage inspection protocol onto a ProviderStorage bound to one engine's
 * application context. A single process-wide instance is created lazily; each operation checks
 * that the storage exists and otherwise returns an empty map, null, or does nothing.
 */
package org.brivirel.vcard.features.storage.data;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.inspect.protocols.IDOMStorage;

public class DOMStorageImpl implements IDOMStorage {
    private static volatile DOMStorageImpl instance;
    private ProviderStorage storage;

    /**
     * Double-checked locking on a volatile field: only the first call's hostId, pkg and page are
     * used, and later calls get that instance whatever they pass.
     */
    public static DOMStorageImpl getInstance(String hostId, String pkg, String page) {
        if (instance == null) {
            synchronized (DOMStorageImpl.class) {
                if (instance == null) {
                    instance = new DOMStorageImpl(hostId, pkg, page);
                }
            }
        }
        return instance;
    }

    public DOMStorageImpl(String hostId, String pkg, String page) {
        HapEngine engine = HapEngine.getInstance(hostId, pkg, page);
        storage = new ProviderStorage(engine.getApplicationContext());
    }

    @Override
    public Map<String, String> entries() {
        if (!isReady()) {
            return new HashMap<String, String>();
        }
        // Can still be null when the provider call returns no bundle.
        return storage.getEntries();
    }

    @Override
    public String getItem(String key) {
        if (!isReady()) {
            return null;
        }
        return storage.getValue(key);
    }

    @Override
    public void setItem(String key, String value) {
        if (!isReady()) {
            return;
        }
        storage.setValue(key, value);
    }

    @Override
    public void removeItem(String key) {
        if (!isReady()) {
            return;
        }
        storage.removeValue(key);
    }

    @Override
    public void clear() {
        if (!isReady()) {
            return;
        }
        storage.clear();
    }

    private boolean isReady() {
        return storage != null;
    }
}
