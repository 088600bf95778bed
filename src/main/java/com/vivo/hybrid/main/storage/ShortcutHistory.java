/*
 * Holds one desktop shortcut creation record for a single app and converts it to and from storage.
 * appId is fixed by the constructor and keys the record. fromCursor reads a row of the shortcut
 * history table, toContentValues fills the values the model writes back, and toJson produces a
 * JSON string that uses the same column names as keys.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

/**
 * 桌面快捷方式创建记录实体类
 */
public class ShortcutHistory {

    /**
     * Set only by the constructor; ShortcutHistoryModel uses it as the map key and as the row
     * match when updating.
     */
    private String appId;

    private String appName;

    private String appPath;

    private String appIconUrl;
    private String appType;

    private String scene;

    /**
     * Compared with Date.getTime() bounds in the model's today query, so it holds epoch
     * milliseconds. A fresh object starts at 0, which matches the column default.
     */
    private long lastInstallShortcutTime;

    public ShortcutHistory(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public long getLastInstallShortcutTime() {
        return lastInstallShortcutTime;
    }

    public void setLastInstallShortcutTime(long lastInstallShortcutTime) {
        this.lastInstallShortcutTime = lastInstallShortcutTime;
    }

    /**
     * 序列化
     */
    public void toContentValues(ContentValues value) {
        // Writes every field, nulls included, into the caller's ContentValues. _id is not written,
        // so an insert gets a new id and an update keeps the existing one.
        value.put(ShortcutHistoryTable.COLUMN_APP_ID, appId);
        value.put(ShortcutHistoryTable.COLUMN_APP_NAME, appName);
        value.put(ShortcutHistoryTable.COLUMN_APP_PATH, appPath);
        value.put(ShortcutHistoryTable.COLUMN_APP_ICON_URL, appIconUrl);
        value.put(ShortcutHistoryTable.COLUMN_APP_TYPE, appType);
        value.put(ShortcutHistoryTable.COLUMN_SCENE, scene);
        value.put(ShortcutHistoryTable.COLUMN_LAST_INSTALL_SHORTCUT_TIME, lastInstallShortcutTime);
    }

    /**
     * 反序列化
     */
    public static ShortcutHistory fromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must already have moved it onto a row and
        // queried all these columns. This method never returns null.
        String appId = cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_APP_ID));
        ShortcutHistory shortcutHistoryItem = new ShortcutHistory(appId);
        shortcutHistoryItem.setAppName(cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_APP_NAME)));
        shortcutHistoryItem.setAppPath(cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_APP_PATH)));
        shortcutHistoryItem.setAppIconUrl(cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_APP_ICON_URL)));
        shortcutHistoryItem.setAppType(cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_APP_TYPE)));
        shortcutHistoryItem.setScene(cursor.getString(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_SCENE)));
        shortcutHistoryItem.setLastInstallShortcutTime(cursor.getLong(cursor.getColumnIndex(ShortcutHistoryTable.COLUMN_LAST_INSTALL_SHORTCUT_TIME)));
        return shortcutHistoryItem;
    }

    /**
     * 序列化
     */
    public String toJson() {
        // Android's JSONObject.put removes a key whose value is null, so unset text fields are
        // absent from the output, while lastInstallShortcutTime is always present.
        JSONObject json = new JSONObject();
        try {
            json.put(ShortcutHistoryTable.COLUMN_APP_ID, appId);
            json.put(ShortcutHistoryTable.COLUMN_APP_NAME, appName);
            json.put(ShortcutHistoryTable.COLUMN_APP_PATH, appPath);
            json.put(ShortcutHistoryTable.COLUMN_APP_ICON_URL, appIconUrl);
            json.put(ShortcutHistoryTable.COLUMN_APP_TYPE, appType);
            json.put(ShortcutHistoryTable.COLUMN_SCENE, scene);
            json.put(ShortcutHistoryTable.COLUMN_LAST_INSTALL_SHORTCUT_TIME, lastInstallShortcutTime);
        } catch (JSONException e) {
            Logger.error("ShortcutHistory", "JSONException when toJson", e);
        }
        return json.toString();
    }
}
