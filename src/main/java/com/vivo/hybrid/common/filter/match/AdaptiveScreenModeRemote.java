/*
 * Reads the remote config through ConfigManager2 to decide whether adaptive screen mode is on and
 * whether an rpk package is in the adaptive list. Both checks catch every exception and fall back
 * to a fixed default.
 */
package com.vivo.hybrid.common.filter.match;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

public class AdaptiveScreenModeRemote {
    private static final String TAG = "AdaptiveScreenModeRemote";
    private static final String ADAPTIVE_MODE_ENABLE_KEY = "adaptiveScreenModeEnable";
    private static final String ADAPTIVE_MODE_LIST_KEY = "adaptiveScreenModeList";

    /**
     * Defaults to true when the key is absent or reading throws; only a null context gives false.
     */
    public static boolean isAdaptiveScreenEnabled(Context context) {
        if (context == null) return false;
        boolean result = true;
        try {
            result = ConfigManager2.getInstance(context).getBoolean(ADAPTIVE_MODE_ENABLE_KEY, true);
        } catch (Exception e) {
            Logger.d(TAG, "check is adaptive screen mode enable fail.", e);
        }
        return result;
    }

    /**
     * True only when the package string equals an entry of the adaptiveScreenModeList array. A
     * null context, an empty name, a missing or empty array, or any read error gives false.
     */
    public static boolean isInAdaptiveList(Context context, String rpkPkgName) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(rpkPkgName)) return false;
        try {
            ConfigManager2 configManager2 = ConfigManager2.getInstance(context);
            JSONArray jsonArray = configManager2.getJSONArray(ADAPTIVE_MODE_LIST_KEY);
            if (jsonArray != null && jsonArray.length() > 0 ) {
                if (TextUtils.isEmpty(rpkPkgName)) return false;
                for (int i = 0 ; i < jsonArray.length(); i++) {
                    if (rpkPkgName.equals(jsonArray.getString(i))) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "check is in adaptive mode list fail.", e);
        }
        return result;
    }
}
