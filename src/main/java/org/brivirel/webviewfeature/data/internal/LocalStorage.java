package org.brivirel.webviewfeature.data.internal;

import com.tencent.mmkv.MMKV;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One app's system.storage entries: string values by key, in the app's key-value store (the MMKV
 * store named by the package, which the storage settings clear). currentSize is in KB, the unit
 * of the feature's limit.
 */
public class LocalStorage {

    private final MMKV store;

    LocalStorage(String packageName) {
        store = MMKV.mmkvWithID(packageName, MMKV.MULTI_PROCESS_MODE);
    }

    /** The value of key; null when none is stored. */
    public String get(String key) {
        return store.decodeString(key, null);
    }

    public boolean set(String key, String value) {
        return store.encode(key, value);
    }

    public void delete(String key) {
        store.removeValueForKey(key);
    }

    public void clear() {
        store.clearAll();
    }

    public int length() {
        return (int) store.count();
    }

    public Map<String, String> entries() {
        Map<String, String> entries = new HashMap<>();
        String[] keys = store.allKeys();
        if (keys != null) {
            for (String key : keys) {
                entries.put(key, store.decodeString(key, null));
            }
        }
        return entries;
    }

    /** The bytes of the stored keys and values, in KB rounded up. */
    public long currentSize() {
        long bytes = 0;
        for (Map.Entry<String, String> entry : entries().entrySet()) {
            bytes += entry.getKey().getBytes(StandardCharsets.UTF_8).length;
            if (entry.getValue() != null) {
                bytes += entry.getValue().getBytes(StandardCharsets.UTF_8).length;
            }
        }
        return (bytes + 1023) / 1024;
    }
}
