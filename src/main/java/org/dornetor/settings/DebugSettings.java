package org.dornetor.settings;

import android.content.Context;

import org.brivirel.runtime.Runtime;

/** The debug mode of each app, kept in the runtime's preferences for its next start. */
public class DebugSettings {

    private static final String PREFS_NAME = "dornetor_debug_settings";

    public static void setDebugEnabled(String pkg, boolean enabled) {
        Runtime.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(pkg, enabled).apply();
    }
}
