package org.brivirel.vcard.ui.theme.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The theme the host sets for all cards: a JSON object of "theme.x" keys to values, kept across
 * runs and read by ThemeValueResolver.
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";
    private static final String PREFS = "card_theme";
    private static final String KEY_THEME = "theme";

    private static final Map<String, String> themeValues = new ConcurrentHashMap<>();

    /** Loads the theme set in an earlier run. */
    public static void init(Context context) {
        String theme = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_THEME, null);
        if (!TextUtils.isEmpty(theme)) {
            parse(theme);
        }
    }

    /** A null or empty theme leaves the previous one; invalid JSON leaves it cleared. */
    public static void setTheme(Context context, String theme) {
        if (TextUtils.isEmpty(theme)) {
            CardLogger.warn(TAG, "The theme parameter is empty");
            return;
        }
        if (parse(theme)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_THEME, theme).apply();
        }
    }

    public static String getValue(String key) {
        return key == null ? null : themeValues.get(key);
    }

    private static boolean parse(String theme) {
        themeValues.clear();
        try {
            JSONObject json = new JSONObject(theme);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                themeValues.put(key, json.getString(key));
            }
            return true;
        } catch (JSONException e) {
            CardLogger.error(TAG, "The theme format is incorrect", e);
            return false;
        }
    }
}
