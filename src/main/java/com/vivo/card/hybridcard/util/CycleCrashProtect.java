package com.vivo.card.hybridcard.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * Guards against a script engine process that dies over and over: when it has died five times
 * within a minute, the engine counts as not working (no more binds) for half an hour after the
 * last of those deaths. The death times are kept in preferences, so a restarted host still knows
 * them.
 */
public class CycleCrashProtect {
    private static final String TAG = "CycleCrashProtect";
    private static final String PREFS = "card_cycle_crash";
    private static final String KEY_DEATHS = "death_times";
    private static final int MAX_DEATHS = 5;
    private static final long CRASH_WINDOW = 60 * 1000L;
    private static final long DISABLE_DURATION = 30 * 60 * 1000L;

    private static volatile CycleCrashProtect instance;

    private final SharedPreferences prefs;
    private final long[] deathTimes = new long[MAX_DEATHS];
    private int deathCount;

    private CycleCrashProtect(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String time : prefs.getString(KEY_DEATHS, "").split(",")) {
            if (!time.isEmpty() && deathCount < MAX_DEATHS) {
                deathTimes[deathCount++] = Long.parseLong(time);
            }
        }
    }

    public static CycleCrashProtect getInstance(Context context) {
        if (instance == null) {
            synchronized (CycleCrashProtect.class) {
                if (instance == null) {
                    instance = new CycleCrashProtect(context);
                }
            }
        }
        return instance;
    }

    /** Keeps the last five death times of the engine's process. */
    public synchronized void addDeathTime(long time) {
        if (deathCount == MAX_DEATHS) {
            System.arraycopy(deathTimes, 1, deathTimes, 0, MAX_DEATHS - 1);
            deathCount--;
        }
        deathTimes[deathCount++] = time;
        save();
        CardLogger.info(TAG, "addDeathTime, deaths: " + deathCount);
    }

    public synchronized boolean isEngineWork() {
        if (deathCount < MAX_DEATHS) {
            return true;
        }
        long last = deathTimes[MAX_DEATHS - 1];
        boolean cycleCrash = last - deathTimes[0] < CRASH_WINDOW;
        return !cycleCrash || System.currentTimeMillis() - last > DISABLE_DURATION;
    }

    /** The host lets the engine go: the times are saved and the next getInstance reads them anew. */
    public void requestShutDown() {
        synchronized (CycleCrashProtect.class) {
            save();
            instance = null;
        }
    }

    private synchronized void save() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deathCount; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(deathTimes[i]);
        }
        prefs.edit().putString(KEY_DEATHS, builder.toString()).apply();
    }
}
