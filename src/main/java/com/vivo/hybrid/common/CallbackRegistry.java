/*
 * Keeps one shared instance holding two string-keyed maps: one of LoadResult callbacks and one of
 * integers. One caller can store a value under a key, and another can later fetch it or remove it.
 * Both maps are WeakHashMaps, so an entry lasts only while its key string is still strongly
 * reachable from somewhere else.
 */
package com.vivo.hybrid.common;

import java.util.Map;
import java.util.WeakHashMap;

import com.vivo.hybrid.common.data.LoadResult;

public class CallbackRegistry {
    private static CallbackRegistry instance;
    private Map<String, LoadResult<String>> callbacks = new WeakHashMap();
    private Map<String, Integer> integers = new WeakHashMap();

    /**
     * Creates the shared instance lazily on the first call; every later call returns that same
     * object.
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

    public void putCallback(String key, LoadResult<String> loadResult) {
        this.callbacks.put(key, loadResult);
    }

    public LoadResult<String> getCallback(String key) {
        return this.callbacks.get(key);
    }

    public void removeCallback(String key) {
        if (this.callbacks.containsKey(key)) {
            this.callbacks.remove(key);
        }
    }

    public void putInteger(String key, Integer num) {
        this.integers.put(key, num);
    }

    public Integer getInteger(String key) {
        return this.integers.get(key);
    }
}
