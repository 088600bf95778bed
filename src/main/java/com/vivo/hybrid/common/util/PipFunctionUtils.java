package com.vivo.hybrid.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.ConfigManager2;

import org.json.JSONArray;

/**
 * pip function utils
 */
public class PipFunctionUtils {
    /**
     * Checks whether the package name is in the configured pip white list
     * @return true if it is in the white list
     */
    public static boolean isInPipWhiteList(Context mContext, String packageName) {
        // A null or empty name never matches. Entries are trimmed and compared exactly and
        // case-sensitively, and blank entries are skipped. A missing list or any error gives
        // false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ConfigManager2 config = ConfigManager2.getInstance(mContext);
        JSONArray configListInJson = config.getJSONArray("pipWhiteList");
        if (configListInJson == null) {
            return false;
        }
        try {
            for (int i = 0; i < configListInJson.length(); i++) {
                String configStr = configListInJson.optString(i, "").trim();
                if (!TextUtils.isEmpty(configStr) && configStr.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("PIPFunctionUtils", "get pip whitelist error", e);
        }
        return false;
    }
}
