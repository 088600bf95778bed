package org.brivirel.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's info, read from its manifest.json: package, name, versions, icon, type ("app",
 * "game" or "webapp"), the app id and key, and its config and router. AppInfo is the
 * same info under the readable names; a web app's manifest gives a WebAppInfo.
 */
public class BaseAppInfo {

    public static final String TYPE_APP = "app";
    public static final String TYPE_GAME = "game";
    public static final String TYPE_WEBAPP = "webapp";

    protected JSONObject json;
    protected String packageName;
    protected String name;
    protected String versionName;
    protected int versionCode;
    protected int minPlatformVersion;
    protected String icon;
    protected String type = TYPE_APP;
    protected String appId;
    protected String appKey;
    protected ConfigInfo configInfo;
    protected Router router;
    protected PackageInfo packageInfo;
    protected List<AppInstallType> subpackages;
    protected List<String> trustedSslDomains;

    /** Whether the manifest is a web app's. */
    public static boolean isWebAppManifest(JSONObject manifest) {
        return manifest != null && TYPE_WEBAPP.equals(manifest.optString("type"));
    }

    /** The info of an app (not web app) manifest. */
    public static BaseAppInfo fromManifest(JSONObject manifest) {
        AppInfo info = new AppInfo();
        info.json = manifest;
        info.packageName = manifest.optString("package");
        info.name = manifest.optString("name");
        info.versionName = manifest.optString("versionName");
        info.versionCode = manifest.optInt("versionCode");
        info.minPlatformVersion = manifest.optInt("minPlatformVersion");
        info.icon = manifest.optString("icon");
        info.type = manifest.optString("type", TYPE_APP);
        info.appId = manifest.optString("appId");
        info.appKey = manifest.optString("appKey");
        info.configInfo = ConfigInfo.parse(manifest.optJSONObject("config"));
        JSONObject router = manifest.optJSONObject("router");
        if (router != null) {
            info.router = Router.parse(router);
        }
        JSONObject packageInfo = manifest.optJSONObject("packageInfo");
        if (packageInfo != null) {
            info.packageInfo = PackageInfo.parse(packageInfo);
        }
        info.subpackages = AppInstallType.parseSubpackages(info.packageName,
                manifest.optJSONArray("subpackages"), null, null);
        JSONArray domains = manifest.optJSONArray("trustedSslDomains");
        if (domains != null) {
            info.trustedSslDomains = new ArrayList<>();
            for (int i = 0; i < domains.length(); i++) {
                String domain = domains.optString(i);
                if (!domain.isEmpty()) {
                    info.trustedSslDomains.add(domain);
                }
            }
        }
        return info;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getPackage() {
        return packageName;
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

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public boolean isApp() {
        return TYPE_APP.equals(getType());
    }

    public boolean isGame() {
        return TYPE_GAME.equals(getType());
    }

    public boolean isWebApp() {
        return TYPE_WEBAPP.equals(getType());
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public Router getRouter() {
        return router;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /** The subpackages the manifest declares, null when it declares none. */
    public List<AppInstallType> getSubpackages() {
        return subpackages;
    }

    /** The domains whose certificates the app trusts, null when the manifest names none. */
    public List<String> getTrustedSslDomains() {
        return trustedSslDomains;
    }

    /** The manifest's display info (its default style), null when the manifest is not known. */
    public DisplayInfo getDisplayInfo() {
        return json == null ? null : DisplayInfo.parse(json.optJSONObject("display"));
    }

    /** The screen orientation the manifest fixes ("landscape", "portrait"), "" when it fixes none. */
    public String getOrientation() {
        return json == null ? "" : json.optString("orientation", "");
    }
}
