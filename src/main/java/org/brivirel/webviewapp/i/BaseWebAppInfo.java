package org.brivirel.webviewapp.i;

import org.brivirel.webviewapp.info.WebAppInfo;
import org.json.JSONObject;

/**
 * A web app's info as the host reads it (WebAppInfo is it): parse(json) reads a web app's
 * manifest, findPagePath(path) is the page a path names (null when the app has none),
 * isDebugBuild() whether the app is a debug build.
 */
public abstract class BaseWebAppInfo extends org.brivirel.model.AppInfo {

    public static WebAppInfo parse(JSONObject manifest) {
        return WebAppInfo.parseAppInfo(manifest);
    }

    public abstract String findPagePath(String path);

    public abstract boolean isDebugBuild();
}
