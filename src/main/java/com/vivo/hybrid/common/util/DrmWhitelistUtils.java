/*
 * Checks whether a package name is listed in the "drmWhiteList" array from ConfigManager2,
 * returning false for an empty name, a missing array or an error while reading it.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.ConfigManager2;

import org.json.JSONArray;

public class DrmWhitelistUtils {
    public static boolean isInDrmWhitelist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        JSONArray list = ConfigManager2.getInstance(context).getJSONArray("drmWhiteList");
        if (list == null)
            return false;

        try {
            String address;
            for (int i = 0; i < list.length(); ++i) {
                // Entries are trimmed and compared exactly with the untrimmed package name; blank
                // entries never match.
                address = list.optString(i, "").trim();
                if (!TextUtils.isEmpty(address) && address.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("DrmFunctionUtils", "get pip whitelist error", e);
            return false;
        }
        return false;
    }
}
