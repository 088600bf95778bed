package org.brivirel.webviewapp.i;

import org.brivirel.webviewapp.info.WebAppInfo;
import org.json.JSONObject;

/** Reads a web app's manifest: c(json) is WebAppInfo.parseAppInfo(json). */
public class a_2 {

    public static WebAppInfo c(JSONObject manifest) {
        return WebAppInfo.parseAppInfo(manifest);
    }
}
