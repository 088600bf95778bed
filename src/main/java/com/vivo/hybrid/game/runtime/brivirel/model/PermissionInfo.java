/*
 * Reads permission entries from JSON, keeping only each entry's origin string; the array form
 * parses each element with the single-object form.
 */
package com.vivo.hybrid.game.runtime.brivirel.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionInfo {

    private static final String KEY_ORIGIN = "origin";

    private String mOrigin;

    public String getOrigin() {
        return mOrigin;
    }

    public static PermissionInfo parse(JSONObject jsonObject) {
        PermissionInfo permissionInfo = new PermissionInfo();
        // A missing origin key gives an empty string, not null.
        permissionInfo.mOrigin = jsonObject.optString(KEY_ORIGIN);
        return permissionInfo;
    }

    public static List<PermissionInfo> parse(JSONArray jsonArray) {
        List<PermissionInfo> permissionInfos = new ArrayList<>();
        // A null array yields an empty list; otherwise there is one entry per element, in array
        // order.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                permissionInfos.add(parse(jsonArray.optJSONObject(i)));
            }
        }
        return permissionInfos;
    }
}
