package org.brivirel.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.runtime.Runtime;

/**
 * What the user answered to the shortcut prompts: saveRejectTime keeps when the prompt for the
 * shortcut name was rejected with "don't ask again", in the platform's "shortcut_records"
 * preferences.
 */
public class ShortcutRecords {
    private static final String PREFS = "shortcut_records";
    private static final String KEY_REJECT_TIME = "reject_time_";

    public static void saveRejectTime(String name, long time) {
        Context context = Runtime.getInstance().getContext();
        if (context == null || name == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putLong(KEY_REJECT_TIME + name, time).apply();
    }
}
