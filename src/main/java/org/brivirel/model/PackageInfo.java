package org.brivirel.model;

import org.json.JSONObject;

/** The "packageInfo" object of a manifest, kept as written. */
public class PackageInfo {

    private final JSONObject json;

    private PackageInfo(JSONObject json) {
        this.json = json;
    }

    public static PackageInfo parse(JSONObject json) {
        return new PackageInfo(json);
    }

    public JSONObject getJson() {
        return json;
    }
}
