/*
 * Builds a launch-outcome record from the flags passed to recordLaunch and launch parameters
 * looked up by app id from GameLaunchParamManager. recordLaunch runs synchronously and caches
 * those parameters in fields. getJson re-reads is_back on every call and rewrites jsonStr with it.
 * is_back therefore reflects the moment of reading rather than the moment of recording.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class LaunchSuccessFaqData implements ResultCallback {
    String jsonStr = "";
    private String appId;
    private String firstDl;
    private String scene;
    private String isPreload;
    private String type;

    public void recordLaunch(boolean success, boolean black, int errCode) {
        appId = GameRuntime.getInstance().getAppId();
        // With no app id, the lookups are skipped and the fields keep their values from an earlier
        // call, or null on the first call.
        if (!TextUtils.isEmpty(appId)) {
            firstDl = GameLaunchParamManager.getInstance().getFirstDlByOption(appId);
            scene = GameLaunchParamManager.getInstance().getSceneByOption(appId);
            isPreload = GameLaunchParamManager.getInstance().getIsPreByOption(appId);
            type = GameLaunchParamManager.getInstance().getTypeByOption(appId);
        }
        JSONObject myData = new JSONObject();
        try {
            String isBack = GameLaunchParamManager.getInstance().getIsBackStatus(appId);
            myData.put("is_success", success);
            myData.put("is_black", black);
            myData.put("err_code", errCode);
            myData.put("first_dl", firstDl);
            myData.put("scene", scene);
            myData.put("is_preload", isPreload);
            myData.put("type", type);
            myData.put("is_back", isBack);
            jsonStr = myData.toString();
        } catch (Exception e) {
            LogUtils.logError("LaunchSuccessFaqDataBean", "getJSONStr failed!", e);
        }
    }

    @Override
    public String getJson() {
        try {
            // There is nothing to refresh until recordLaunch has stored a record.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject data = new JSONObject(jsonStr);
                data.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                jsonStr = data.toString();
            }
        } catch (Exception e) {
            LogUtils.logError("LaunchSuccessFaqDataBean", "getJSONStr failed!", e);
        }
        return jsonStr;
    }
}
