package org.brivirel.webviewfeature.data.internal;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.ApplicationContext2;

/** The LocalStorage of each app, by its package: forRequest gives the one of the calling app. */
public class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    private final Map<String, LocalStorage> storages = new HashMap<>();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public synchronized LocalStorage forRequest(ApplicationContext2 applicationContext) {
        String packageName = applicationContext.getPackage();
        LocalStorage storage = storages.get(packageName);
        if (storage == null) {
            storage = new LocalStorage(packageName);
            storages.put(packageName, storage);
        }
        return storage;
    }
}
