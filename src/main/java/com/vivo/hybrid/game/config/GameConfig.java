package com.vivo.hybrid.game.config;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's config values, read from the game config store (GameConfigManager) with the caller's
 * default where a key is absent or does not parse. The static helpers read a comma-separated list
 * under a key (the default list when absent) and tell whether a value is in it.
 */
public class GameConfig {
    private static final String TAG = "GameConfig";
    private static final String LIST_SEPARATOR = ",";
    private static final String MATCH_ALL = "all";

    private static volatile GameConfig sInstance;

    private GameConfig() {
    }

    public static GameConfig getInstance() {
        if (sInstance == null) {
            synchronized (GameConfig.class) {
                if (sInstance == null) {
                    sInstance = new GameConfig();
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return GameConfigManager.getInstance().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return GameConfigManager.getInstance().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        String value = GameConfigManager.getInstance().getRaw(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.logWarning(TAG, "getLong not a number, key:" + key);
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        String value = GameConfigManager.getInstance().getRaw(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.logWarning(TAG, "getDouble not a number, key:" + key);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        String value = GameConfigManager.getInstance().getRaw(key);
        return value == null ? defaultValue : value;
    }

    public JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    /** The array stored under key, else the array defaultValue spells; null when neither parses. */
    public JSONArray getJSONArray(String key, String defaultValue) {
        String value = getString(key, defaultValue);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "getJSONArray fail, key:" + key, e);
            if (TextUtils.isEmpty(defaultValue) || defaultValue.equals(value)) {
                return null;
            }
            try {
                return new JSONArray(defaultValue);
            } catch (JSONException ex) {
                LogUtils.logError(TAG, "getJSONArray default fail, key:" + key, ex);
                return null;
            }
        }
    }

    public JSONObject getJSONObject(String key) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "getJSONObject fail, key:" + key, e);
            return null;
        }
    }

    /** Whether value is one of the comma-separated entries under key (defaultList when absent). */
    public static boolean isInList(String key, String defaultList, String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String list = getInstance().getString(key, defaultList);
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String item : list.split(LIST_SEPARATOR)) {
            if (value.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInList(String key, String defaultList, String value) {
        return isInList(key, defaultList, value);
    }

    public static boolean isInConfigList(String key, String defaultList, String value) {
        return isInList(key, defaultList, value);
    }

    public static boolean isInGameList(String key, String defaultList, String value) {
        return isInList(key, defaultList, value);
    }

    public static boolean isInSwitchList(String key, String defaultList, String value) {
        return isInList(key, defaultList, value);
    }

    public static boolean isWhiteListed(String key, String defaultList, String value) {
        return isInList(key, defaultList, value);
    }

    /** A per-app switch: on for the apps listed under key. */
    public static boolean getBoolean(String key, String defaultList, String appId) {
        return isInList(key, defaultList, appId);
    }

    /** Whether the list under key is "all" or holds value. */
    public static boolean isValueMatched(String key, String defaultList, String value) {
        String list = getInstance().getString(key, defaultList);
        return MATCH_ALL.equals(list) || isInList(key, defaultList, value);
    }
}
