/*
 * Static helpers that read a stored string through StoredValueReader, always passing the
 * application context; the one-argument form passes null as the SharedPreferences.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStringHelper {

    public static String getStoredValue(Context context) {
        return getStoredValue(context, null);
    }

    public static String getStoredValue(Context context, SharedPreferences preferences) {
        return StoredValueReader.read(context.getApplicationContext(), preferences);
    }

}
