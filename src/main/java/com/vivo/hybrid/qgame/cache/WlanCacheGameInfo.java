/*
 * Holds one game entry from the server cache list. It converts between the JSON keys the server
 * sends and the JSON shape the cache manager returns to its callers.
 */
package com.vivo.hybrid.qgame.cache;

import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WlanCacheGameInfo {
    private String packageName;
    private String gameName;
    private String icon;
    private String downloadUrl;

    public WlanCacheGameInfo() {
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGameName() {
        return this.gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * optString turns a missing key into an empty string. Entries without pkgName therefore fail
     * the manager's empty-name checks and are skipped.
     */
    public static WlanCacheGameInfo fromJson(JSONObject jsonObject) throws JSONException {
        WlanCacheGameInfo info = new WlanCacheGameInfo();
        info.setGameName(jsonObject.optString("gameName"));
        info.setPackageName(jsonObject.optString("pkgName"));
        info.setIcon(jsonObject.optString("icon"));
        info.setDownloadUrl(jsonObject.optString("download_url"));
        return info;
    }

    /**
     * The output keys differ from the input keys that fromJson reads. Returns null if a put fails,
     * and the manager skips null results.
     */
    public static JSONObject buildGameInfoJson(String packageName, String iconUrl, String appName) {
        JSONObject gameInfo = new JSONObject();

        try {
            gameInfo.put("package_name", packageName);
            gameInfo.put("app_name", appName);
            gameInfo.put("app_icon", iconUrl);
        } catch (JSONException e) {
            LogUtils.logError("WlanCacheGameInfo", "create GameInfo error", e);
            gameInfo = null;
        }

        return gameInfo;
    }
}
