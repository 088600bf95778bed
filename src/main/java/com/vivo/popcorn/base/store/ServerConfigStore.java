package com.vivo.popcorn.base.store;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One named store of the settings the server sends (kept in SharedPreferences; only in memory
 * while no context is known).
 */
public class ServerConfigStore {
    private final SharedPreferences preferences;
    private final Map<String, Object> memory = new HashMap<>();

    ServerConfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public synchronized String getString(String key, String defaultValue) {
        if (preferences != null) {
            return preferences.getString(key, defaultValue);
        }
        Object value = memory.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public synchronized int getInt(String key, int defaultValue) {
        if (preferences != null) {
            return preferences.getInt(key, defaultValue);
        }
        Object value = memory.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public synchronized void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }

    public synchronized void putInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }
}
