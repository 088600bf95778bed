/*
 * Caches a user agent string in a private preferences file together with the time it was saved,
 * and treats it as valid for less than one day.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserAgentStore {
    /**
     * Double-checked singleton; volatile makes the built instance visible to other threads. Only
     * the first caller's context is ever used.
     */
    private static volatile UserAgentStore instance;
    private SharedPreferences prefs;

    private UserAgentStore(Context context) {
        prefs = context.getSharedPreferences("adsdk_ua", Context.MODE_PRIVATE);
    }

    public static UserAgentStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UserAgentStore.class) {
                if (instance == null) {
                    // 这里用传入的 context，最好是 Application context
                    instance = new UserAgentStore(context);
                }
            }
        }
        return instance;
    }

    public long getValidityTime() {
        return prefs.getLong("ValidityTime", -1);
    }

    public boolean isValid() {
        long startTimestamp = getValidityTime();
        // No saved time yet counts as invalid.
        if (startTimestamp == -1) {
            return false;
        }
        // 判断是否在一天之内
        return AdUtils2.daysSince(startTimestamp) < 1;
    }

    public void saveValidityTime() {
        long currentTimestamp = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ValidityTime", currentTimestamp);
        editor.apply();
    }

    public void saveUa(String ua) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("adsdk_ua", ua);
        editor.apply();
        // Every save restarts the one-day validity from the current time.
        saveValidityTime();
    }

    public String getUa() {
        return prefs.getString("adsdk_ua", "");
    }
}
