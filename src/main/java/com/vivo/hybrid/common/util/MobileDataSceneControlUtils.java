package com.vivo.hybrid.common.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

/**
 * Decides whether a data-usage scene is blocked, using the config array
 * isInMobileDataSceneBlackList. An entry of "all", in any letter case, blocks every scene; other
 * entries must match the scene exactly. The last result and its scene are kept in static fields
 * and reused for repeat queries.
 */
public class MobileDataSceneControlUtils {
    private static boolean mobileDataChecked = false;
    private static boolean inMobileDataBlackList = false;
    private static String checkedScene = null;

    /**
     * 流量场景黑名单控制该功能
     *
     * @param scene 流量场景
     * @return true:在名单内 false:不在黑名单内
     */
    public static boolean isInMobileDataSceneBlackList(Context context, String scene) {
        // The checked result is reused only while later calls ask about the same scene.
        if (mobileDataChecked && TextUtils.equals(scene, checkedScene)) {
            return inMobileDataBlackList;
        }
        // An empty scene returns false without touching the cache, so checkedScene is never empty
        // once set.
        if (TextUtils.isEmpty(scene)) {
            return false;
        }
        // Resetting first means a missing array or a failed read leaves the answer false.
        inMobileDataBlackList = false;
        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).
                    getJSONArray("isInMobileDataSceneBlackList");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    // For ["video"], only "video" is blocked; for ["ALL"], every non-empty scene
                    // is blocked.
                    if ("all".equalsIgnoreCase(item) || scene.equals(item)) {
                        inMobileDataBlackList = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("MobileDataSceneControlUtils", "check is in mobile data scene black list fail.", e);
        }
        // The result is cached even after an exception, so a failed read stays false until a
        // different scene is asked.
        mobileDataChecked = true;
        checkedScene = scene;
        return inMobileDataBlackList;
    }
}
