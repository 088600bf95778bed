package com.vivo.pointsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values kept across starts, in one SharedPreferences file: the snackbar mute record,
 * the media config and when it was fetched, and whether the retry schedule is on. Without a
 * context, reads give the defaults and writes are skipped.
 */
public final class ConfigCache {
    private static final String SP_NAME = "pointsdk_config_cache";
    private static final String KEY_SNACKBAR_MUTE = "snackbar_mute_record";
    private static final String KEY_MEDIA_CONFIG = "media_config";
    private static final String KEY_MEDIA_CONFIG_TIME = "media_config_time";
    /**
     * One flag for "retry enabled" and "retry scheduled": a stop turns it off, so the next 1039
     * code starts the schedule again.
     */
    private static final String KEY_RETRY = "retry_enabled";

    private ConfigCache() {
    }

    private static SharedPreferences sp(Context context) {
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences sp = sp(context);
        return sp == null ? "" : sp.getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static String read(Context context) {
        return getString(context, KEY_SNACKBAR_MUTE);
    }

    public static void write(Context context, String json) {
        putString(context, KEY_SNACKBAR_MUTE, json);
    }

    public static String getMediaConfig(Context context) {
        return getString(context, KEY_MEDIA_CONFIG);
    }

    public static void setMediaConfig(Context context, String json) {
        putString(context, KEY_MEDIA_CONFIG, json);
    }

    public static long getMediaConfigTime(Context context) {
        SharedPreferences sp = sp(context);
        return sp == null ? 0L : sp.getLong(KEY_MEDIA_CONFIG_TIME, 0L);
    }

    public static void updateMediaConfigTime(Context context) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            sp.edit().putLong(KEY_MEDIA_CONFIG_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static boolean isRetryEnabled(Context context) {
        SharedPreferences sp = sp(context);
        return sp != null && sp.getBoolean(KEY_RETRY, false);
    }

    public static void setRetryEnabled(Context context, boolean enabled) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            sp.edit().putBoolean(KEY_RETRY, enabled).apply();
        }
    }

    public static boolean isRetryScheduled(Context context) {
        return isRetryEnabled(context);
    }

    public static void setRetryScheduled(Context context, boolean scheduled) {
        setRetryEnabled(context, scheduled);
    }
}
