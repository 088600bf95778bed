/*
 * Holds one app entry for the history widget: package name, display name, icon URL, local icon
 * URI, source type, order and an in-memory bitmap. Static factories build entries from an AppItem,
 * from search JSON or from widget JSON, and each returns null when the package name is empty.
 * toJson and fromJson persist and restore every field except the bitmap.
 */
package com.vivo.hybrid.main.appwidget.history;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.apps.AppItem;

import org.json.JSONObject;

public class HistoryWidgetAppInfo {
    private String appName;
    private String iconUrl;

    private String localIconUri;

    /**
     * Source of the entry, set by the from* factories.
     */
    private int type;

    private Bitmap icon;

    private int order;

    private String pkgName;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The package name is fixed here and has no setter; the other fields stay null or 0 until set.
     */
    public HistoryWidgetAppInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLocalIconUri() {
        return localIconUri;
    }

    public void setLocalIconUri(String localIconUri) {
        this.localIconUri = localIconUri;
    }

    /**
     * The factories set 1 for search JSON, 2 for an AppItem and 3 for widget JSON; fromJson keeps
     * the stored value.
     */
    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Create a {@link HistoryWidgetAppInfo} from {@link AppItem}.
     *
     * @param appItem the source app item.
     * @param order the order of the entry.
     * @return the created info, or null if the app item has no package name.
     */
    public static HistoryWidgetAppInfo fromAppInfo(AppItem appItem, int order) {
        String pkgName = appItem.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        HistoryWidgetAppInfo rpkInfo = new HistoryWidgetAppInfo(pkgName);
        rpkInfo.setIconUrl(appItem.getIconUrl());
        rpkInfo.setType(2);
        rpkInfo.setAppName(appItem.getInitialTitle());
        rpkInfo.order = order;
        return rpkInfo;
    }

    public static HistoryWidgetAppInfo fromSearchJson(JSONObject appInfoJSON, int order) {
        String pkgName = appInfoJSON.optString("pkgName");
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        HistoryWidgetAppInfo info = new HistoryWidgetAppInfo(pkgName);
        // optString returns an empty string rather than null when a key is absent, so the name and
        // icon URL are not null here.
        info.appName = appInfoJSON.optString("");
        info.iconUrl = appInfoJSON.optString("iconUrl");
        info.type = 1;
        info.order = order;
        return info;
    }


    public static HistoryWidgetAppInfo fromWidgetJson(JSONObject appInfoJSON, int order) {
        String pkgName = appInfoJSON.optString("pkgName");
        if (TextUtils.isEmpty(pkgName))
            return null;

        HistoryWidgetAppInfo info = new HistoryWidgetAppInfo(pkgName);
        info.appName = appInfoJSON.optString("");
        info.iconUrl = appInfoJSON.optString("iconUrl");
        info.type = 3;
        info.order = order;
        return info;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset string fields are left out. For
     * example, an entry without localIconUri writes no such key, and fromJson then restores it as
     * an empty string.
     */
    public JSONObject toJson() {
        // init rpkInfoJson
        JSONObject obj = new JSONObject();
        // Add rpkInfo attr
        try {
            obj.put("pkgName", pkgName);
            obj.put("appName", appName);
            obj.put("type", type);
            obj.put("iconUrl", iconUrl);
            obj.put("localIconUri", localIconUri);
            obj.put("order", order);
        } catch (Exception e) {
            Logger.warn("HistoryWidgetAppInfo", "convert to Json Object Failed", e);
        }
        return obj;
    }

    /**
     * Reverses toJson. Missing strings come back empty, and a missing type or order comes back as
     * 0. Null input, an empty package name or any exception while reading gives null.
     */
    public static HistoryWidgetAppInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            String pkgName = json.optString("pkgName");
            if (TextUtils.isEmpty(pkgName)) {
                return null;
            }

            HistoryWidgetAppInfo info = new HistoryWidgetAppInfo(pkgName);
            info.setAppName(json.optString("appName"));
            info.setType(json.optInt("type"));
            info.setIconUrl(json.optString("iconUrl"));
            info.setLocalIconUri(json.optString("localIconUri"));
            info.setOrder(json.optInt("order"));
            return info;
        } catch (Exception e) {
            Log.e("HistoryWidgetAppInfo", "Fail from Json to HistoryWidgetAppInfo", e);
            return null;
        }
    }
}
