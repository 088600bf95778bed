/*
 * Holds one quick-app entry for the app list: package, version, title, URLs, keys, timestamps and
 * display flags. Items are built from an AppInfo model (createFromModel, updateFromModel) or from
 * a JSON object (fromJson). fromCursor reads a database row by parsing its appInfo JSON column and
 * then overlaying the row's other columns. Items are written back through toJsonString and
 * toContentValues, and mergeFrom folds a second item for the same package into this one. In
 * fromJson, appType picks the class: 2 gives OrientedAppItem, 3 gives StandardAppItem, and any
 * other value gives a plain AppItem.
 */
package org.dornetor.vivo.main.apps;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.model.AppInfo;
import org.dornetor.model.SubPackageInfo;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Application Item
 */
public class AppItem {

    private static final String TAG = "AppItem";

    public static int STATUS_UNKNOWN = -1;
    public static int STATUS_NONE = 0;
    public static int STATUS_DEFAULT = 1;

    /**
     * -1 means no row id is known yet; mergeFrom only adopts another item's id while this one is
     * negative.
     */
    private long id = -1;
    private String packageName;

    /**
     * 0 means unknown, and setVersionCode ignores 0 so a known version is never cleared through
     * it.
     */
    private int versionCode = 0;
    private String versionName;
    private String title;
    private String label;

    protected String downloadUrl;
    protected String soPath;
    private String iconUrl;

    private long size;
    private String sign;
    private String md5;
    private int sourceType = -1;
    private long lastUseTime = 0;
    private long installTime = 0; // 安装时间
    private boolean hasUpdate = false;
    private boolean installed = false;
    private boolean supportStreamDownload = false;
    private int status = 0; // 标记app的状态
    private String newPackageName;
    private int floatButtonStyle = 0;
    private String vivoId;
    private String vivoKey;
    private int screenAdapter = 0;
    /**
     * Only fromJson sets this, from the sub_rpk_list array; otherwise it is null.
     */
    private List<SubPackageInfo> subRpkList;
    /**
     * updateFromModel uses 1 for normal, 2 for oriented and 3 for standard models; fromJson
     * defaults to 1.
     */
    private int appType;
    /**
     * Stays -1 until fromCursor or the setter supplies a value, and is stored as a column of its
     * own.
     */
    private int updateAppType = -1;

    /**
     * @param pkgName 包名
     * @param label   标签
     */
    protected AppItem(String pkgName, String label) {
        packageName = pkgName;
        this.label = label;
    }

    public void setVersionCode(int versionCode) {
        if (versionCode != 0) {
            this.versionCode = versionCode;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public long getId() {
        return id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSoPath() {
        return soPath;
    }

    public void setLastUseTime(long time) {
        lastUseTime = time;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setHasUpdate(boolean value) {
        hasUpdate = value;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public boolean isInstalled() {
        return installed;
    }

    public List<SubPackageInfo> getSubRpkList() {
        return subRpkList;
    }

    public int getStatus() {
        return status;
    }

    public String getIconUrl() {
        // Never returns null; an unset URL reads as an empty string.
        return iconUrl == null ? "" : iconUrl;
    }

    public String getVersionName() {
        return newPackageName;
    }

    public int getFloatButtonStyle() {
        return floatButtonStyle;
    }

    public void setFloatButtonStyle(int value) {
        floatButtonStyle = value;
    }

    public void setScreenAdapter(int value) {
        screenAdapter = value;
    }

    public int getScreenAdapter() {
        return screenAdapter;
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "mInstalled=" + installed +
                ", mPackageName='" + packageName + '\'' +
                ", mTitle='" + title + '\'' +
                ", mServerIconUrl='" + iconUrl + '\'' +
                '}';
    }

    /**
     * Returns true only when title, versionCode or versionName changed. An empty current title or
     * versionName counts as changed even when the model's value is also empty. The installed flag
     * is always overwritten but never counts as a change, and appType is left as it is when the
     * model is none of the three kinds. Example: with title "A" and versionCode 3, a model holding
     * "A" and 4 returns true and sets versionCode to 4.
     */
    public boolean updateFromModel(AppInfo appInfo, boolean installed) {
        boolean updated = false;
        if (appInfo == null) {
            return false;
        }

        this.installed = installed;
        if (TextUtils.isEmpty(title) || !title.equals(appInfo.getTitle())) {
            title = appInfo.getTitle();
            updated = true;
        }

        if (versionCode != appInfo.getVersionCode()) {
            versionCode = appInfo.getVersionCode();
            updated = true;
        }

        if (TextUtils.isEmpty(versionName) || !versionName.equals(appInfo.getVersionName())) {
            versionName = appInfo.getVersionName();
            updated = true;
        }

        if (appInfo.isNormal()) {
            appType = 1;
        } else if (appInfo.isStandard()) {
            appType = 3;
        } else if (appInfo.isOriented()) {
            appType = 2;
        }
        return updated;
    }

    /**
     * optString yields an empty string for a missing key, so a missing or empty value leaves the
     * field alone and returns false.
     */
    public boolean updateNewPackageName(JSONObject oldPackageJSON) {
        String newPackageName = oldPackageJSON.optString("newPackageName");
        boolean updated = false;
        if (!TextUtils.isEmpty(newPackageName)) {
            this.newPackageName = newPackageName;
            updated = true;
        }
        return updated;
    }

    /**
     * 合并另一个appItem中的资料到本appItem中
     */
    public void mergeFrom(AppItem pkgItem) {
        // A null item is ignored silently. A package mismatch is logged with a new Throwable so
        // that the caller's stack trace is recorded.
        if (pkgItem == null || !packageName.equals(pkgItem.getPackageName())) {
            if (pkgItem != null) {
                SdkLogger.error(TAG, "update, pkg name mismatched, mPackageName = " + packageName + ", pkgName = " + pkgItem.getPackageName(), new Throwable());
            }
            return;
        }

        if (id < 0) {
            id = pkgItem.getId();
        }

        // Numbers are taken only when positive and strings only when non-empty, so a sparse item
        // never wipes data already held here. floatButtonStyle accepts 0 as well. The last three
        // fields are copied unconditionally, defaults included.
        if (pkgItem.versionCode > 0) {
            versionCode = pkgItem.versionCode;
        }

        if (!TextUtils.isEmpty(pkgItem.versionName)) {
            versionName = pkgItem.versionName;
        }

        if (!TextUtils.isEmpty(pkgItem.title)) {
            title = pkgItem.title;
        }

        if (pkgItem.size > 0) {
            size = pkgItem.size;
        }

        if (!TextUtils.isEmpty(pkgItem.iconUrl)) {
            iconUrl = pkgItem.iconUrl;
        }

        if (!TextUtils.isEmpty(pkgItem.downloadUrl)) {
            downloadUrl = pkgItem.downloadUrl;
        }

        if (!TextUtils.isEmpty(pkgItem.sign)) {
            sign = pkgItem.sign;
        }

        if (!TextUtils.isEmpty(pkgItem.md5)) {
            md5 = pkgItem.md5;
        }

        if (!TextUtils.isEmpty(pkgItem.vivoId)) {
            vivoId = pkgItem.vivoId;
        }

        if (!TextUtils.isEmpty(pkgItem.vivoKey)) {
            vivoKey = pkgItem.vivoKey;
        }

        if (!TextUtils.isEmpty(pkgItem.label)) {
            label = pkgItem.label;
        }

        if (!TextUtils.isEmpty(pkgItem.newPackageName)) {
            newPackageName = pkgItem.newPackageName;
        }

        if (pkgItem.floatButtonStyle >= 0) {
            floatButtonStyle = pkgItem.floatButtonStyle;
        }

        supportStreamDownload = pkgItem.supportStreamDownload;
        status = pkgItem.status;
        screenAdapter = pkgItem.screenAdapter;
    }

    /**
     * JSONObject.put with a null value removes the key, so unset string fields are left out of the
     * result. In this class isUpgradable returns false, so appType is written as 1.
     */
    public String toJsonString() throws JSONException {
        JSONObject appInfo = new JSONObject();
        appInfo.put("id", id);
        appInfo.put("package_name", packageName);
        appInfo.put("new_package_name", newPackageName);
        appInfo.put("title_zh", label);
        appInfo.put("version_code", versionCode);
        appInfo.put("version_name", versionName);
        appInfo.put("title_zh", title);
        appInfo.put("size", size);
        appInfo.put("icon_url", iconUrl);
        appInfo.put("sign", sign);
        appInfo.put("md5", md5);
        appInfo.put("isStreamLoad", supportStreamDownload);
        appInfo.put("last_open_time", lastUseTime);
        appInfo.put("install_time", installTime);
        appInfo.put("status", status);
        appInfo.put("floatBtn", floatButtonStyle);
        appInfo.put("screenAdapter", screenAdapter);
        appInfo.put("appType", isUpgradable() ? 2 : 1);
        return appInfo.toString();
    }

    /**
     * 将应用信息写入ContentValues
     */
    public void toContentValues(ContentValues values) {
        values.put("appId", packageName);
        values.put("newPackageName", newPackageName);

        String jsonString = null;
        try {
            jsonString = toJsonString();
        } catch (JSONException e) {
            SdkLogger.error(TAG, "toContentValues exception: ", e);
        }

        if (!TextUtils.isEmpty(jsonString)) {
            values.put("appInfo", jsonString);
        }

        values.put("lastUseTime", lastUseTime);
        values.put("installTime", installTime);
        values.put("hasUpdate", hasUpdate ? 1 : 0);
        values.put("updateAppType", updateAppType);
        if (!TextUtils.isEmpty(vivoId)) {
            values.put("vivoId", vivoId);
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            values.put("vivoKey", vivoKey);
        }
        values.put("floatButtonStyle", floatButtonStyle);
        values.put("screenAdapter", screenAdapter);
        values.put("supportStreamDownload", supportStreamDownload);
    }

    /**
     * Returns null for a null model or an empty package name. Only oriented models get
     * OrientedAppItem; every other model, including a standard one, becomes a plain AppItem here.
     * The change flag from updateFromModel is discarded.
     */
    public static AppItem createFromModel(AppInfo model, boolean installed) {
        if (model == null || TextUtils.isEmpty(model.getPackageName())) {
            return null;
        }

        AppItem appItem = null;
        if (model.isOriented()) {
            appItem = OrientedAppItem.create(model.getPackageName(), model.getTitle());
        } else {
            appItem = AppItem.newInstance(model.getPackageName(), model.getTitle());
        }
        appItem.updateFromModel(model, installed);
        return appItem;
    }

    /**
     * 从数据库的cursor中获取部分应用信息创建一个AppItem对象
     *
     * @return 成功时返回一个AppItem对象，失败则返回null
     */
    public static AppItem fromCursor(Cursor cursor) {
        AppItem item;
        String packageName = cursor.getString(cursor.getColumnIndex("appId"));

        if (TextUtils.isEmpty(packageName)) {
            SdkLogger.debug(TAG, "generateAppItem " + packageName + " is empty");
            return null;
        }

        String appInfoJsonString = cursor.getString(cursor.getColumnIndex("appInfo"));
        try {
            item = AppItem
                    .fromJson(new JSONObject(appInfoJsonString));
        } catch (JSONException e) {
            SdkLogger.error(TAG, "generateAppItem exception: ", e);
            item = null;
        }

        if (item == null) {
            return null;
        }

        if (!item.getPackageName().equals(packageName)) {
            SdkLogger.error(TAG, "update, pkg name mismatched, db pkg = " + packageName + ", json pkg = " + item.getPackageName());
            return null;
        }

        long lastUseTime = cursor.getLong(cursor.getColumnIndex("lastUseTime"));
        long installTime = cursor.getLong(cursor.getColumnIndex("installTime"));

        // Non-positive timestamps leave both fields at their default of 0, since fromJson does not
        // read them.
        if (lastUseTime > 0) {
            item.setLastUseTime(lastUseTime);
        }

        if (installTime > 0) {
            item.setInstallTime(installTime);
        }
        item.setHasUpdate(1 == cursor.getInt(cursor.getColumnIndex("hasUpdate")));

        String vivoId = cursor.getString(cursor.getColumnIndex("vivoId"));
        if (!TextUtils.isEmpty(vivoId)) {
            item.vivoId = vivoId;
        }

        String vivoKey = cursor.getString(cursor.getColumnIndex("vivoKey"));
        if (!TextUtils.isEmpty(vivoKey)) {
            item.vivoKey = vivoKey;
        }

        String newPkgName = cursor.getString(cursor.getColumnIndex("newPackageName"));
        if (!TextUtils.isEmpty(newPkgName)) {
            item.newPackageName = newPkgName;
        }

        int floatpBtn = cursor.getInt(cursor.getColumnIndex("floatButtonStyle"));
        // Values of zero or more from the row override those parsed from JSON; negative values
        // keep the JSON values.
        if (floatpBtn >= 0) {
            item.floatButtonStyle = floatpBtn;
        }

        int screenAdapter = cursor.getInt(cursor.getColumnIndex("screenAdapter"));
        if (screenAdapter >= 0) {
            item.screenAdapter = screenAdapter;
        }

        // Taken as stored, including -1.
        item.updateAppType = cursor.getInt(cursor.getColumnIndex("updateAppType"));
        return item;
    }

    /**
     * 从JSON对象中获取应用信息并创建一个AppItem对象
     *
     * @return 成功时返回一个AppItem对象，失败则返回null
     */
    public static AppItem fromJson(JSONObject appInfo) {
        if (appInfo == null) {
            return null;
        }
        
        String packageName = appInfo.optString("package_name");
        String titleZh = appInfo.optString("title_zh");
        long id = appInfo.optLong("id", -1);
        int versionCode = appInfo.optInt("version_code");
        String title = appInfo.optString("title_zh");
        String downloadUrl = appInfo.optString("download_url");
        String soPath = appInfo.optString("soPath");
        long size = appInfo.optLong("size");
        String iconUrl = appInfo.optString("icon_url");
        String sign = appInfo.optString("sign");
        String md5 = appInfo.optString("md5");
        int streamLoad = appInfo.optBoolean("isStreamLoad") ? 1 : appInfo.optInt("isStreamLoad", 0);
        int status = appInfo.optInt("status", 0);
        String vivoId = null, vivoKey = null;
        // The nested object's appId and appKey become vivoId and vivoKey, and are kept only when
        // non-empty.
        if (appInfo.has("kinfo")) {
            JSONObject kinfo = appInfo.optJSONObject("kinfo");
            vivoId = kinfo.optString("appId");
            vivoKey = kinfo.optString("appKey");
        }
        int screenAdapter = appInfo.optInt("screenAdapter", 0);
        // Selects the class built below; for example 3 produces a StandardAppItem and 5 produces a
        // plain AppItem.
        int appType = appInfo.optInt("appType", 1);

        int floatBtnStyle = 0;
        List<SubPackageInfo> subPkgInfoLst = null;
        JSONArray subRpkList = appInfo.optJSONArray("sub_rpk_list");
        if (subRpkList != null) {
            subPkgInfoLst = SubPackageInfo.parseList(packageName, subRpkList.toString());
        }
        
        AppItem rc = null;
        if (2 == appType) {
            rc = OrientedAppItem.create(packageName, titleZh);
        } else if (3 == appType) {
            rc = StandardAppItem.create(packageName, titleZh);
        } else {
            rc = AppItem.newInstance(packageName, titleZh);
        }
        rc.id = id;
        rc.versionCode = versionCode;
        rc.title = title;
        rc.downloadUrl = downloadUrl;
        rc.soPath = soPath;
        rc.size = size;
        rc.iconUrl = iconUrl;
        rc.sign = sign;
        rc.md5 = md5;
        rc.status = status;
        rc.screenAdapter = screenAdapter;
        rc.appType = appType;
        // versionName stays null unless the key is present.
        if (appInfo.has("version_name")) {
            rc.versionName = appInfo.optString("version_name");
        }
        if (!TextUtils.isEmpty(vivoId)) {
            rc.vivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            rc.vivoKey = vivoKey;
        }
        if (streamLoad > 0) {
            rc.supportStreamDownload = true;
        }else{
            rc.supportStreamDownload = false;
        }
        String newPkgName = appInfo.optString("new_package_name");
        if (!TextUtils.isEmpty(newPkgName)) {
            rc.newPackageName = newPkgName;
        }

        floatBtnStyle = appInfo.optInt("floatBtn", 0);
        rc.floatButtonStyle = floatBtnStyle;

        // Oriented items also read their extra settings from the same JSON object.
        if (rc instanceof OrientedAppItem) {
            ((OrientedAppItem) rc).readConfig(appInfo);
        }
        rc.subRpkList = subPkgInfoLst;

        return rc;
    }

    static AppItem newInstance(String pkgName, String titleZh) {
        return new AppItem(pkgName, titleZh);
    }

    public int getAppType() {
        return appType;
    }

    public int getUpdateAppType() {
        return updateAppType;
    }

    public void setUpdateAppType(int updateAppType) {
        this.updateAppType = updateAppType;
    }

    /**
     * Plain items are never upgradable, which toJsonString turns into appType 1.
     */
    public boolean isUpgradable() {
        return false;
    }
}
