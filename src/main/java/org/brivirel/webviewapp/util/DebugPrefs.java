/*
 * Reads and writes a per-app debug_mode flag in the preferences of the engine instance for the
 * given package name; an unset flag reads as false.
 */
package org.brivirel.webviewapp.util;

import android.content.SharedPreferences;

import org.brivirel.runtime.HapEngine;

public class DebugPrefs {


    public static boolean isDebugMode(String packageName) {
        return getPrefs(packageName).getBoolean("debug_mode", false);
    }

    public static void setDebugMode(String packageName, boolean debugMode) {
        // commit writes to storage synchronously; its boolean result is not checked.
        getPrefs(packageName).edit().putBoolean("debug_mode", debugMode).commit();
    }

    private static SharedPreferences getPrefs(String packageName) {
        return HapEngine.getInstance(packageName).getApplicationContext().getSharedPreferences();
    }
}
