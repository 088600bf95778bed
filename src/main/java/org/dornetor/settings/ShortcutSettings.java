package org.dornetor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.runtime.Runtime;

/**
 * Whether desktop shortcut prompts are on: for the whole platform (the system's switch) and for
 * each app. Both are kept in the runtime's preferences and are on until switched off.
 */
public class ShortcutSettings {

    private static final String PREFS_NAME = "dornetor_shortcut_settings";
    private static final String KEY_ENABLED_BY_SYSTEM = "enabled_by_system";
    private static final String KEY_ENABLED_BY_APP_PREFIX = "enabled_by_app_";

    private static final ShortcutSettings INSTANCE = new ShortcutSettings();

    public static ShortcutSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabledBySystem() {
        return getPreferences().getBoolean(KEY_ENABLED_BY_SYSTEM, true);
    }

    public boolean isEnabledByApp(String pkg) {
        return getPreferences().getBoolean(KEY_ENABLED_BY_APP_PREFIX + pkg, true);
    }

    public void setEnabledByApp(String pkg, boolean enabled) {
        getPreferences().edit().putBoolean(KEY_ENABLED_BY_APP_PREFIX + pkg, enabled).apply();
    }

    private SharedPreferences getPreferences() {
        return Runtime.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
