/*
 * Reads and writes a few game timing values and a shortcut switch in the app's default
 * SharedPreferences. Each getter supplies its own default, so callers get a usable value before
 * anything has been saved.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPref 通用实体类
 */

public class GameSharedPrefUtils {

    /**
     * 游戏卡片更新时间间隔, 单位：毫秒
     */
    private static final String KEY_GAME_CARD_UPDATE_INTERVAL = "prefs.game_card_update_interval";

    /**
     * 游戏卡片上次检测是否需要更新的时间
     */
    private static final String KEY_LAST_GAME_CARD_UPDATE_CHECK_TIME = "prefs.last_game_card_update_check_time";

    /**
     * 游戏配置上次检测是否需要更新的时间
     */
    private static final String KEY_LAST_GAME_CONFIG_CHECK_TIME = "prefs.last_game_config_check_time";

    private static final String GAME_CARD_SHORTCUT_ENABLE = "game_card_shortcut_enable";


    /**
     * 默认的游戏卡片更新时间间隔，单位：毫秒， 默认4小时
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 4 * 60 * 60 * 1000;

    /**
     * All keys share the context's default preferences file, so they sit beside any other values
     * stored there.
     */
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveUpdateInterval(Context context, long updateInterval) {
        SharedPreferences p = get(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong(KEY_GAME_CARD_UPDATE_INTERVAL, updateInterval);
        // apply updates memory at once and writes to disk asynchronously, so a read made right
        // after it already sees the new value.
        e.apply();
    }

    public static long getUpdateInterval(Context context) {
        SharedPreferences p = get(context);
        // Falls back to DEFAULT_UPDATE_INTERVAL, 4 * 60 * 60 * 1000 = 14,400,000 ms, until
        // saveUpdateInterval has stored a value.
        return p.getLong(KEY_GAME_CARD_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public static void saveLastUpdateCheckTime(Context context, long lastCheckTime) {
        SharedPreferences p = get(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong(KEY_LAST_GAME_CARD_UPDATE_CHECK_TIME, lastCheckTime);
        e.apply();
    }

    public static long getLastUpdateCheckTime(Context context) {
        SharedPreferences p = get(context);
        // Returns 0 when nothing has been saved yet. A caller subtracting this from the current
        // time therefore sees a very large elapsed span.
        return p.getLong(KEY_LAST_GAME_CARD_UPDATE_CHECK_TIME, 0);
    }

    public static void saveLastGameConfigCheckTime(Context context, long lastCheckTime) {
        SharedPreferences p = get(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong(KEY_LAST_GAME_CONFIG_CHECK_TIME, lastCheckTime);
        e.apply();
    }

    public static long getLastGameConfigCheckTime(Context context) {
        SharedPreferences p = get(context);
        // Uses the same 0 default as getLastUpdateCheckTime. It is kept under a separate key so
        // game-config checks and game-card checks are tracked apart.
        return p.getLong(KEY_LAST_GAME_CONFIG_CHECK_TIME, 0);
    }

    public static boolean getShortcutEnable(Context context) {
        SharedPreferences p = get(context);
        // Defaults to true when the key has never been written.
        return p.getBoolean(GAME_CARD_SHORTCUT_ENABLE, true);
    }
}
