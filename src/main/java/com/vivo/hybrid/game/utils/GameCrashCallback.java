/*
 * Adds the running game's package, name, version name and version code, as one JSON string, to a
 * crash report. An empty string is returned when no game info is available or building the JSON
 * fails.
 */
package com.vivo.hybrid.game.utils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.ic.crashcollector.utils.OnCrashCallBack;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

/**
 * 快游戏 crash 上报时，附加游戏关键信息
 */
public class GameCrashCallback implements OnCrashCallBack {

    @Override
    public String onCrashCallBack(String errorType, String stackInfo, Thread thread) {
        AppInfo gameInfo = GameRuntime.getInstance().getAppInfo();
        if (gameInfo == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("rpk_package", gameInfo.getPackage());
            json.put("rpk_name", gameInfo.getName());
            json.put("rpk_version_name", gameInfo.getVersionName());
            // The version code is stored as a string, so all four values in the report are
            // strings.
            json.put("rpk_version_code", String.valueOf(gameInfo.getVersionCode()));
            return json.toString();
        } catch (Exception e) {
            LogUtils.logError("GameCrashCallback", "put report params failed.", e);
            return "";
        }
    }
}
