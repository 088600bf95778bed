/*
 * Decides per package whether skeleton screens are enabled. The decision comes from a JSON string
 * in AppPrefs holding an "enable" flag and an optional "blackList" array of package names.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.util.AppPrefs;

import org.brivirel.render.skeleton.SkeletonProvider;
import org.json.JSONArray;
import org.json.JSONObject;

public class SkeletonBlacklistProvider implements SkeletonProvider {
    /**
     * A null context makes every query return false.
     */
    private Context context;

    public SkeletonBlacklistProvider(Context context) {
        this.context = context;
    }

    // Returns true when skeleton is enabled in the cloud settings and the package is not blacklisted.
    @Override
    public boolean isSkeletonEnabled(String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            String skeletonSettings = AppPrefs.getSkeletonSettings(this.context);
            Log.d("SkeletonProviderImpl", "LOG_SKELETON skeleton cloud setting is：" + skeletonSettings);
            // No stored settings means skeleton screens are disabled.
            if (TextUtils.isEmpty(skeletonSettings)) {
                return false;
            }
            JSONObject jsonSettings = null;

            try {
                jsonSettings = new JSONObject(skeletonSettings);
                // A missing or non-boolean "enable" value counts as false.
                boolean enabled = jsonSettings.optBoolean("enable", false);
                // Without a blackList key the flag alone decides. Example:
                // {"enable":true,"blackList":["a"]} gives false for "a" and true for "b".
                if (enabled && jsonSettings.has("blackList")) {
                    // getJSONArray throws when blackList is not an array. That case, malformed
                    // JSON and any other parse error land in the catch block and return false.
                    JSONArray blackListJsonArray = jsonSettings.getJSONArray("blackList");
                    boolean inBlackList = false;
                    if (blackListJsonArray != null) {
                        for(int i = 0; i < blackListJsonArray.length(); ++i) {
                            String blackListPackage = blackListJsonArray.getString(i);
                            // The match is exact and case-sensitive, and the first match ends the
                            // scan.
                            if (packageName.equals(blackListPackage)) {
                                inBlackList = true;
                                break;
                            }
                        }
                    }
                    return enabled && !inBlackList;
                } else {
                    return enabled;
                }
            } catch (Exception e) {
                Log.e("SkeletonProviderImpl", "LOG_SKELETON parse skeleton cloud settings fail, skeletonSettings = " + skeletonSettings, e);
                return false;
            }
        } else {
            return false;
        }
    }
}
