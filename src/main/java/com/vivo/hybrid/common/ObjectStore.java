/*
 * Keeps one process-wide map from string keys to objects. The single instance is created inside a
 * holder class on the first getInstance call, and get and put lock that same instance.
 */
package com.vivo.hybrid.common;

import android.util.ArrayMap;

import java.util.Map;

/**
 * A global thread safe key-value store for arbitrary objects.
 */
public class ObjectStore {

    public static ObjectStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ObjectStore() {
        // Singleton, do not instantiate
    }

    private Map<String, Object> values = new ArrayMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns the result. A missing key returns null.
        return (T) values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    private static class InstanceHolder {
        private static final ObjectStore INSTANCE = new ObjectStore();
    }

}
