package org.brivirel.model;

import android.content.Context;

import org.brivirel.bridge.InstalledAppContext;
import org.dornetor.model.Feature2;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app info BaseAppInfo under the name the features, app lists and statistics use; WebAppInfo extends it. */
public class AppInfo extends BaseAppInfo {

    /** The info of the installed app pkg, null when it has none. */
    public static AppInfo getInstalled(Context context, String pkg) {
        BaseAppInfo info = new InstalledAppContext(context, pkg).appInfo();
        return info instanceof AppInfo ? (AppInfo) info : null;
    }

    public int getVersion() {
        return getVersionCode();
    }

    /** The name the app shows under, as its launcher item's title. */
    public String getTitle() {
        return getName();
    }

    public int getRpkVersion() {
        return getVersionCode();
    }

    public String getRpkVersionName() {
        return getVersionName();
    }

    /** The toolkit the package was built with, null when the manifest has no packageInfo. */
    public ToolkitInfo getToolkitInfo() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? null : ToolkitInfo.parse(packageInfo.getJson());
    }

    public boolean isQuickApp() {
        return isApp();
    }

    /** The screen orientation the manifest fixes ("landscape", "portrait"), "" when it fixes none. */
    public String getOrientation() {
        return getJson() == null ? "" : getJson().optString("orientation", "");
    }

    public boolean isOriented() {
        return getOrientation().length() > 0;
    }

    public boolean isHybridApp() {
        return !isWebApp();
    }

    /** Whether the manifest gives the app the "custom" type. */
    public boolean isCustomType() {
        return "custom".equals(getType());
    }

    /** Whether the info is unusable: no manifest, or one that names no package. */
    public boolean isInvalid() {
        return getJson() == null || getPackage() == null || getPackage().isEmpty();
    }

    /** The features the manifest declares ("features": [{"name": ...}]), empty when it declares none. */
    public List<Feature2> getFeatures() {
        List<Feature2> features = new ArrayList<>();
        JSONArray array = getJson() == null ? null : getJson().optJSONArray("features");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    features.add(new Feature2(item.optString("name")));
                }
            }
        }
        return features;
    }

    /** The platform plugin version the app needs to run inside a host app ("aimPluginVersionCode"), 0 when it needs none. */
    public int getAimPluginVersionCode() {
        return getJson() == null ? 0 : getJson().optInt("aimPluginVersionCode", 0);
    }

    public String getPackageName() {
        return getPackage();
    }
}
