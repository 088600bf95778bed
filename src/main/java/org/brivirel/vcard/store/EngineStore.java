package org.brivirel.vcard.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.vcard.runtime.HapEngine;

/**
 * Values kept for one card engine across runs, in shared preferences named by its engine key.
 */
public class EngineStore {

    private static SharedPreferences getPreferences(HapEngine engine) {
        return engine.getContext().getSharedPreferences(
                "card_engine_" + engine.getHapEngineKey().replace('/', '_'), Context.MODE_PRIVATE);
    }

    public static String getString(HapEngine engine, String key) {
        return getPreferences(engine).getString(key, null);
    }

    public static void putString(HapEngine engine, String key, String value) {
        getPreferences(engine).edit().putString(key, value).apply();
    }
}
