/*
 * Holds the detail record read from a server response, and supplies the parser the data loader
 * uses to turn the response's value object into one.
 */
package com.vivo.hybrid.game.main.detail;

import com.vivo.hybrid.common.data.JsonResultParser;

import org.json.JSONException;
import org.json.JSONObject;

class RpkInfo {

    private String title;
    private String companyName;
    private String iconUrl;
    private String desc;
    private String packageName;
    private String type;
    private int id;

    private RpkInfo() {
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null for null input. The five text fields are required, and getString throws
     * JSONException when any of them is missing; id and type are optional and fall back to 0 and
     * an empty string.
     */
    public static RpkInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        RpkInfo info = new RpkInfo();
        info.packageName = json.getString("package_name");
        info.title = json.getString("title_zh");
        info.iconUrl = json.getString("icon_url");
        info.desc = json.getString("desc");
        info.companyName = json.getString("companyName");
        info.id = json.optInt("id");
        info.type = json.optString("type");

        return info;
    }

    public static class RpkInfoParser extends JsonResultParser {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            return parseRpkInfo(response);
        }

        public RpkInfo parseRpkInfo(JSONObject json) throws JSONException {
            // The record sits under the response's value key; a response without that key throws
            // instead of yielding a record.
            return RpkInfo.fromJson(json.getJSONObject("value"));
        }
    }
}
