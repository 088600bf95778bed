package com.vivo.hybrid.game.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

/**
 * Remembers through which entry the games were last opened (the entry's name and when), and how
 * often each entry was used.
 */
public class GameEntryRecorder {

    private static final String PREFS_NAME = "game_entry_record";
    private static final String KEY_LAST_ENTRY = "last_entry";
    private static final String KEY_LAST_TIME = "last_entry_time";
    private static final String KEY_COUNT_PREFIX = "entry_count_";

    private static class Holder {
        private static final GameEntryRecorder INSTANCE = new GameEntryRecorder();
    }

    public static GameEntryRecorder getInstance() {
        return Holder.INSTANCE;
    }

    private GameEntryRecorder() {
    }

    public void record(String entry) {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(KEY_LAST_ENTRY, entry)
                .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                .putInt(KEY_COUNT_PREFIX + entry, prefs.getInt(KEY_COUNT_PREFIX + entry, 0) + 1)
                .apply();
    }
}
