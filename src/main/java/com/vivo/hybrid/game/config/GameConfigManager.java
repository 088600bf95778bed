package com.vivo.hybrid.game.config;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

/**
 * Reads the game config values kept in the game config MMKV; a key not stored, or a value that does
 * not parse, gives the caller's default.
 */
public class GameConfigManager {
    private static final String TAG = "GameConfigManager";

    private static volatile GameConfigManager sInstance;

    private GameConfigManager() {
    }

    public static GameConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (GameConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new GameConfigManager();
                }
            }
        }
        return sInstance;
    }

    String getRaw(String key) {
        MMKV mmkv = MMKVUtils.getGameConfigManagerMMKV();
        if (mmkv == null || key == null || !mmkv.containsKey(key)) {
            return null;
        }
        return mmkv.decodeString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getRaw(key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getRaw(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.logWarning(TAG, "getInt not a number, key:" + key);
            return defaultValue;
        }
    }
}
