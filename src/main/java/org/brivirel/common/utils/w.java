package org.brivirel.common.utils;

import android.content.Context;

/** The menubar's flags in its preferences (those MenubarUtils keeps): a reads one, b writes one. */
public class w {
    private static final String PREFS_NAME = "menubar_prefs";

    public static boolean a(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void b(Context context, String key, boolean value) {
        MenubarUtils.putBooleanValue(context, key, value);
    }
}
