package com.vivo.hybrid.common;

import java.util.Map;
import java.util.WeakHashMap;

import com.vivo.hybrid.common.data.LoadResult;

/**
 * Process-wide holder of load callbacks and integers keyed by string. The maps are unsynchronized.
 */
public class CallbackRegistry {
    private static CallbackRegistry instance;
    /**
     * Entries are weakly keyed. An entry can vanish once nothing else strongly references the key
     * string, so get methods may return null.
     */
    private Map<String, LoadResult<String>> callbacks = new WeakHashMap();
    private Map<String, Integer> integers = new WeakHashMap();

    /**
     * Creates the single instance lazily under the class lock.
     */
    public static synchronized CallbackRegistry getInstance() {
        CallbackRegistry callbackRegistry;
        synchronized (CallbackRegistry.class) {
            if (instance == null) {
                instance = new CallbackRegistry();
            }
            callbackRegistry = instance;
        }
        return callbackRegistry;
    }

    public void putCallback(String str, LoadResult<String> loadResult) {
        this.callbacks.put(str, loadResult);
    }

    public LoadResult<String> getCallback(String str) {
        return this.callbacks.get(str);
    }

    public void removeCallback(String str) {
        if (this.callbacks.containsKey(str)) {
            this.callbacks.remove(str);
        }
    }

    public void putInteger(String str, Integer num) {
        this.integers.put(str, num);
    }

    public Integer getInteger(String str) {
        return this.integers.get(str);
    }
}
