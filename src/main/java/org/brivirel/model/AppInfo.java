package org.brivirel.model;

/** The app info BaseAppInfo under the name the app lists and shortcuts use. */
public class AppInfo extends BaseAppInfo {

    public String getPackageName() {
        return getPackage();
    }

    /** Whether this is a plain app's info (type "app"). */
    public boolean s() {
        return isApp();
    }

    /** Whether this is a game's info (type "game"). */
    public boolean p() {
        return isGame();
    }

    /** The manifest this info was parsed from. */
    public org.json.JSONObject a() {
        return getJson();
    }

    /** The screen orientation the manifest fixes ("landscape", "portrait"), "" when it fixes none. */
    public String q() {
        return getJson() == null ? "" : getJson().optString("orientation", "");
    }
}
