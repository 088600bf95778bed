package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app store security code kept in the SDK's preferences; "" when none is stored or no
 * context is given.
 */
public class StoredValueReader {
    private static final String PREFS_NAME = "vivo_ad_appstore";
    private static final String KEY_SECURITY_CODE = "appstoreSecurityCode";

    public static String read(Context context, SharedPreferences preferences) {
        if (preferences == null) {
            if (context == null) {
                return "";
            }
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getString(KEY_SECURITY_CODE, "");
    }
}
