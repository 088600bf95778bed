package com.vivo.vmcssdk.util;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's stored state: the shared preferences "VMCSSdkSP" (opened by VmcsSdkDelegate on
 * register) with an in-memory cache per kind of value in front of them. A reset clears each cache
 * under its own lock.
 */
public class ConfigCache {
    public static final Map<String, String> valueCache = new HashMap<>();
    public static final Map<String, Integer> statusCache = new HashMap<>();
    public static final Map<String, Integer> userIdCache = new HashMap<>();
    public static final Map<String, String> subIdCache = new HashMap<>();
    public static final Map<String, String> pkgNameCache = new HashMap<>();
    public static final Map<String, Long> unreadTimeCache = new HashMap<>();

    // The service's client update time ("package|time") the stored subscription detail belongs to.
    static final String KEY_CLIENT_UPDATE_TIME = "vmcsClientUpdateTime";
    private static final String KEY_SYNCED_CLIENT_UPDATE_TIME = "syncedClientUpdateTime";

    private static volatile ConfigCache instance;

    public volatile SharedPreferences sharedPreferences;

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public void put(String key, String value) {
        synchronized (valueCache) {
            valueCache.put(key, value);
        }
        if (sharedPreferences != null) {
            applyEditor(sharedPreferences.edit().putString(key, value));
        }
    }

    public String get(String key, String defaultValue) {
        synchronized (valueCache) {
            String value = valueCache.get(key);
            if (value != null) {
                return value;
            }
        }
        String value = sharedPreferences != null ? sharedPreferences.getString(key, null) : null;
        if (value == null) {
            return defaultValue;
        }
        synchronized (valueCache) {
            valueCache.put(key, value);
        }
        return value;
    }

    /**
     * The stored subscription detail is stale once the service reports another client update time
     * than the one it was synced under (the service app was reinstalled or updated). The time now
     * reported is recorded as synced.
     */
    public boolean needsReset() {
        String reported = get(KEY_CLIENT_UPDATE_TIME, "");
        String synced = get(KEY_SYNCED_CLIENT_UPDATE_TIME, "");
        if (reported.equals(synced)) {
            return false;
        }
        put(KEY_SYNCED_CLIENT_UPDATE_TIME, reported);
        return !synced.isEmpty();
    }
}
