package org.brivirel.common.utils;

import android.content.Context;

/**
 * The menubar's flags in its preferences (those MenubarUtils keeps): getBoolean reads one,
 * putBoolean writes one; backToFirstPage goes back to the app's first page.
 */
public class MenubarHelper {
    private static final String PREFS_NAME = "menubar_prefs";

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        MenubarUtils.putBooleanValue(context, key, value);
    }

    /** Goes back to the app's first page: leaves pages until none lies below the current one. */
    public static void backToFirstPage(org.brivirel.render.RootView rootView) {
        if (rootView == null || rootView.getPageManager() == null) {
            return;
        }
        while (rootView.getPageManager().getCurrIndex() > 0 && rootView.goBack()) {
            // each goBack leaves one page
        }
    }
}
