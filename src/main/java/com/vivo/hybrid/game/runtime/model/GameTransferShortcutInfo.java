/*
 * Carries the data for one shortcut: package, display name, type, path, source and two icon
 * locations. toJson and fromJson convert it to and from a JSONObject using the KEY_* names. Only
 * six fields take part in that round trip; the local icon path is held in memory only and is
 * dropped by both conversions.
 */
package com.vivo.hybrid.game.runtime.model;

import com.vivo.hybrid.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTransferShortcutInfo {
    private static final String TAG = "TransferShortcutInfo";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_NAME = "name";
    public static final String KEY_PATH = "path";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_ICON_RELATIVE_PATH = "iconRelativePath";
    public static final String KEY_SERVER_ICON_URL = "serverIconUrl";
    public static final String KEY_SHORTCUT_INFOS = "shortcutInfos";

    // Enum value: app or webapp
    private static final String TYPE_APP = "app";
    private static final String TYPE_WEBVIEW = "webapp";

    /**
     * Starts as "app" for objects made with either constructor. fromJson overwrites it, so a JSON
     * object without a type key gives an empty string, not "app".
     */
    private String mType = TYPE_APP;
    private String mPkg;
    private String mName;
    private String mPath;
    private String mSource;
    /**
     * 小游戏 本地icon地址
     */
    private String mIconPath;
    /**
     * 小游戏服务端icon地址
     */
    private String mServerIconUrl;

    public GameTransferShortcutInfo() {
    }

    public GameTransferShortcutInfo(String pkg, String path, String source) {
        mPkg = pkg;
        mPath = path;
        mSource = source;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }

    public String getServerIconUrl() {
        return mServerIconUrl;
    }

    public void setServerIconUrl(String serverIconUrl) {
        this.mServerIconUrl = serverIconUrl;
    }

    /**
     * Null fields are left out, because Android's JSONObject.put removes a key given null. A
     * JSONException is only logged at debug level, and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PKG, mPkg);
            json.put(KEY_NAME, mName);
            json.put(KEY_TYPE, mType);
            json.put(KEY_PATH, mPath);
            json.put(KEY_SOURCE, mSource);
            json.put(KEY_SERVER_ICON_URL, mServerIconUrl);
        } catch (JSONException e) {
            Logger.d(TAG, "toJson JsonException", e);
        }
        return json;
    }

    /**
     * Every field is read with optString, so missing keys become empty strings rather than null,
     * and no exception is thrown for absent data. A null json argument throws a
     * NullPointerException on the first read.
     */
    public static GameTransferShortcutInfo fromJson(JSONObject json) {
        GameTransferShortcutInfo transferShortcutInfo = new GameTransferShortcutInfo();
        transferShortcutInfo.mPkg = json.optString(KEY_PKG);
        transferShortcutInfo.mName = json.optString(KEY_NAME);
        transferShortcutInfo.mType = json.optString(KEY_TYPE);
        transferShortcutInfo.mPath = json.optString(KEY_PATH);
        transferShortcutInfo.mSource = json.optString(KEY_SOURCE);
        transferShortcutInfo.mServerIconUrl = json.optString(KEY_SERVER_ICON_URL);
        return transferShortcutInfo;
    }
}
