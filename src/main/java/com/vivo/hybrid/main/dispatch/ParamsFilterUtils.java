/*
 * Strips fixed internal keys from incoming launch data. It removes three extras from an Intent,
 * and the cache_task_type entry from a parsed LaunchSource's extras.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;

import org.brivirel.e.LaunchSource;

import java.util.Map;

public class ParamsFilterUtils {
    private static final String TAG = "ParamsFilterUtils";

    private static final String[] filteredSourceKeys = new String[] {
            "cache_task_type"
    };

    private static final String[] filteredIntentKeys = new String[] {
            "appExtras",
            "need_launch",
            "WEB_DEBUG_ENABLED"
    };

    public static void filterIntent(Intent intent) {
        removeFilteredExtras(intent);
    }

    /**
     * Changes and returns the same Intent instance. A null intent returns null, and an intent
     * without extras is left unchanged. Any failure is logged and the intent is returned as it
     * stands.
     */
    public static Intent removeFilteredExtras(Intent intent) {
        if (intent == null) return null;
        try {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                for (String key : filteredIntentKeys) {
                    intent.removeExtra(key);
                }
            }

        } catch (Exception e) {
            Logger.warn(TAG, "getIntentWithFilter fail", e);
        }
        return intent;
    }

    /**
     * Returns null when parseSource cannot parse pkg. Otherwise it removes the filtered keys from
     * the map that getExtras() returns. If that fails, it logs the error and returns the source
     * unfiltered.
     */
    public static LaunchSource getFilteredSource(String pkg) {
        LaunchSource source = LaunchSource.parseSource(pkg);
        if (source == null) return null;

        try {
            Map<String, String> params = source.getExtras();
            for (String key : filteredSourceKeys) {
                params.remove(key);
            }

        } catch (Exception e) {
            Logger.warn(TAG, "getSourceWithFilter fail", e);
        }
        return source;
    }
}
