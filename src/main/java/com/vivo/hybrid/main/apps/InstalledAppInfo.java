package com.vivo.hybrid.main.apps;

import org.json.JSONObject;

/**
 * An app as the download interface describes it (package_name, version_code, appType as AppItem
 * reads them), or as it stands installed: type 1 a usual quick app, 2 a game, 3 one the web-view
 * launcher runs.
 */
public class InstalledAppInfo {
    private final String packageName;
    private final int version;
    private final int appType;

    public InstalledAppInfo(String packageName, int version, int appType) {
        this.packageName = packageName;
        this.version = version;
        this.appType = appType;
    }

    /** The app the server's answer names; null when it names no package. */
    public static InstalledAppInfo fromJson(JSONObject jsonObject) {
        String packageName = jsonObject.optString("package_name");
        if (packageName.isEmpty()) {
            return null;
        }
        return new InstalledAppInfo(packageName, jsonObject.optInt("version_code"),
                jsonObject.optInt("appType", AppItem.APP_TYPE_USUAL));
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    /** Type 3: the app runs in the web-view launcher. */
    public boolean isQuickApp() {
        return appType == AppItem.APP_TYPE_QUICK_GAME;
    }

    public boolean isGame() {
        return appType == AppItem.APP_TYPE_GAME;
    }
}
