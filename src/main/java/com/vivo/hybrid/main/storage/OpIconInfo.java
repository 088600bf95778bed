/*
 * Holds one row of the opIconInfo table and converts it to ContentValues for writing, from a
 * Cursor when reading, and from a JSON object received from outside; a row or object without an
 * app id yields null.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

public class OpIconInfo {
    private String appId;
    private String iconUrl;
    private String iconFilePath;
    private long effectStartTime;
    private long effectEndTime;
    private long iconUpdateTime;
    /**
     * Starts true, so objects built from JSON count as valid; stored as 1 or 0.
     */
    private boolean isValid = true;

    public OpIconInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public long getEffectStartTime() {
        return effectStartTime;
    }

    public long getEffectEndTime() {
        return effectEndTime;
    }

    public long getIconUpdateTime() {
        return iconUpdateTime;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        this.isValid = valid;
    }

    /**
     * Writes every field, iconFilePath included even when null, so an object from fromJson, which
     * never sets a path, clears any stored path when used for an update.
     */
    public void fillContentValues(ContentValues values) {
        values.put("appId", appId);
        values.put("iconUrl", iconUrl);
        values.put("iconFilePath", iconFilePath);
        values.put("effectStartTime", effectStartTime);
        values.put("effectEndTime", effectEndTime);
        values.put("iconUpdateTime", iconUpdateTime);
        values.put("isValid", isValid ? 1 : 0);
    }

    /**
     * Reads the row the cursor currently points at, looking columns up by name; only a stored
     * isValid of exactly 1 reads back as true.
     */
    public static OpIconInfo fromCursor(Cursor cursor) {
        String appId = cursor.getString(cursor.getColumnIndex("appId"));
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        OpIconInfo opIconInfo = new OpIconInfo(appId);
        opIconInfo.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
        opIconInfo.iconFilePath = cursor.getString(cursor.getColumnIndex("iconFilePath"));
        opIconInfo.effectStartTime = cursor.getLong(cursor.getColumnIndex("effectStartTime"));
        opIconInfo.effectEndTime = cursor.getLong(cursor.getColumnIndex("effectEndTime"));
        opIconInfo.iconUpdateTime = cursor.getLong(cursor.getColumnIndex("iconUpdateTime"));
        opIconInfo.isValid = cursor.getInt(cursor.getColumnIndex("isValid")) == 1;
        return opIconInfo;
    }

    /**
     *
     * 示例信息：
     * {
     *     "rpkPackage": "com.demo.game1",
     *     "effectStartTime": 1725516677000,
     *     "effectEndTime": 3333333333000,
     *     "iconUrl": "http://203.0.113.11:8888/1.png",
     *     "updateTime": 1725516679000
     * }
     */
    public static OpIconInfo fromJson(JSONObject object) {
        // optString gives an empty string for a missing key, so a missing rpkPackage returns null
        // here; missing numbers become 0 through optLong, and the JSON updateTime feeds
        // iconUpdateTime.
        String appId = object.optString("rpkPackage");
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        OpIconInfo opIconInfo = new OpIconInfo(appId);
        opIconInfo.effectStartTime = object.optLong("effectStartTime");
        opIconInfo.effectEndTime = object.optLong("effectEndTime");
        opIconInfo.iconUrl = object.optString("iconUrl");
        opIconInfo.iconUpdateTime = object.optLong("updateTime");

        return opIconInfo;
    }
}
