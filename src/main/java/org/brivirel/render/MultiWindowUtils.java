/*
 * Reads multi-window settings from a shared config store: a global on/off flag and two
 * package-name lists, one for shopping mode and one for navigation mode. Each lookup catches any
 * exception, logs it at debug level and falls back to a fixed answer.
 */
package org.brivirel.render;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

public class MultiWindowUtils {
    private static final String TAG = "MultiWindowRemoteControlUtils";
    private static final String KEY_CONFIG_MULTI_WINDOW_MODE_ENABLE = "multiWindowModeEnable";
    private static final String KEY_CONFIG_MULTI_WINDOW_SHOPPING_MODE_LIST = "multiWindowShoppingModeList";
    private static final String KEY_CONFIG_MULTI_WINDOW_NAVIGATION_MODE_LIST = "multiWindowNavigationModeList";

    /**
     * Returns false for a null context or when the config stores false; a missing key or any
     * failure while reading yields true.
     */
    public static boolean isMultiWindowModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return ConfigManager2.getInstance(context)
                    .getBoolean(KEY_CONFIG_MULTI_WINDOW_MODE_ENABLE, true);
        } catch (Exception e) {
            Logger.d(TAG, "check is multi window mode enable fail.", e);
        }
        // 默认返回true
        return true;
    }

    /**
     * Compares the package name exactly, case included, with each string in the config array; a
     * null context, an empty name, a missing or empty list, or any read error gives false.
     */
    public static boolean isInShoppingModeList(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            JSONArray array = ConfigManager2.getInstance(context)
                    .getJSONArray(KEY_CONFIG_MULTI_WINDOW_SHOPPING_MODE_LIST);
            if (array == null || array.length() <= 0) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                if (packageName.equals(array.getString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "check is in shopping mode list fail.", e);
        }
        return false;
    }

    /**
     * Uses the same exact-match lookup as isInShoppingModeList, but on the navigation-mode list.
     */
    public static boolean isInNavigationModeList(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            JSONArray array = ConfigManager2.getInstance(context)
                    .getJSONArray(KEY_CONFIG_MULTI_WINDOW_NAVIGATION_MODE_LIST);
            if (array == null || array.length() <= 0) {
                return false;
            }
            for (int i = 0; i < array.length(); i++) {
                if (packageName.equals(array.getString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "check is in navigation mode list fail.", e);
        }
        return false;
    }
}
