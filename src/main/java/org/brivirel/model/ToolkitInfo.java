package org.brivirel.model;

import org.json.JSONObject;

/** Which toolkit built the app's package, and when: the manifest's packageInfo "toolkit" and "timeStamp". */
public class ToolkitInfo {
    private final String toolkit;
    private final String timeStamp;

    public ToolkitInfo(String toolkit, String timeStamp) {
        this.toolkit = toolkit;
        this.timeStamp = timeStamp;
    }

    /** The info the packageInfo object holds, null without one. */
    public static ToolkitInfo parse(JSONObject packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        return new ToolkitInfo(packageInfo.optString("toolkit", ""), packageInfo.optString("timeStamp", ""));
    }

    public String getToolkit() {
        return toolkit;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
