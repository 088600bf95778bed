package org.brivirel.webviewapp.i;

import org.brivirel.webviewapp.info.WebAppInfo;
import org.json.JSONObject;

/**
 * A web app's info under the name the host uses (WebAppInfo is it): c(json) reads a web app's
 * manifest, c(path) is the page a path names (null when the app has none), x() whether the app is
 * a debug build.
 */
public abstract class a_2 extends org.brivirel.model.AppInfo2 {

    public static WebAppInfo c(JSONObject manifest) {
        return WebAppInfo.parseAppInfo(manifest);
    }

    public abstract String c(String path);

    public abstract boolean x();
}
