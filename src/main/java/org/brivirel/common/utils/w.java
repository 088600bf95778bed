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

    /** The title bar's home button: the app goes back to its first page. */
    public static void c(org.brivirel.render.RootView rootView) {
        org.brivirel.render.PageManager pageManager = rootView == null ? null : rootView.getPageManager();
        while (pageManager != null && pageManager.getCurrIndex() > 0 && pageManager.back()) {
            // each back() leaves one page
        }
    }
}
