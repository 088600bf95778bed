package org.brivirel.vcard.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card package's manifest.json: package, name, versions, config and router.
 */
public class AppInfoParser {
    private String packageName;
    private String fullPackage;
    private String name;
    private String versionName;
    private int versionCode;
    private int minPlatformVersion;
    private AppConfig config;
    private RouterInfo routerInfo;
    private String manifestJson;

    public static AppInfoParser fromJson(JSONObject json) {
        AppInfoParser appInfo = new AppInfoParser();
        appInfo.packageName = json.optString("package");
        appInfo.name = json.optString("name");
        appInfo.versionName = json.optString("versionName");
        appInfo.versionCode = json.optInt("versionCode");
        appInfo.minPlatformVersion = json.optInt("minPlatformVersion");
        appInfo.config = AppConfig.fromJson(json.optJSONObject("config"));
        appInfo.routerInfo = RouterInfo.fromJson(json.optJSONObject("router"),
                appInfo.versionCode, appInfo.minPlatformVersion);
        appInfo.manifestJson = json.toString();
        return appInfo;
    }

    /**
     * Null when the text is no JSON object.
     */
    public static AppInfoParser parse(String manifest) {
        try {
            return fromJson(new JSONObject(manifest));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static AppInfoParser parse(JSONObject manifest) {
        return fromJson(manifest);
    }

    public String getPackage() {
        return packageName;
    }

    public void setFullPackage(String fullPackage) {
        this.fullPackage = fullPackage;
    }

    public String getName() {
        return name;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getMinPlatformVersion() {
        return minPlatformVersion;
    }

    public AppConfig getConfig() {
        return config;
    }

    /** The card view's name for getConfig. */
    public AppConfig getConfigInfo() {
        return config;
    }

    public RouterInfo getRouterInfo() {
        return routerInfo;
    }

    public String getManifestJson() {
        return manifestJson;
    }
}
