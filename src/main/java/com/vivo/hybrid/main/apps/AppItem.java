/*
 * Holds one app's metadata plus its bookkeeping (use, install and update-check times, update flag,
 * display settings) and converts it between server AppInfo (createFromInfo, updateFromInfo), a
 * database row (toContentValues, fromCursor), the stored JSON blob (toJson, fromJson) and a fuller
 * local JSON (toLocalJson, fromLocalJson). The readers pick the class from appType (2 GameItem2, 3
 * QuickGameItem, else AppItem) and the writers derive appType back from isGame() and
 * isQuickGame(), so the subclass survives a round trip. mergeFrom folds another item for the same
 * package into this one, keeping current values where the other is empty.
 */
package com.vivo.hybrid.main.apps;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import com.vivo.hybrid.log.Logger;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {

    /**
     * These numbers are what toJson and toLocalJson write under "appType" and what fromJson and
     * fromLocalJson compare against to choose the class to build.
     */
    public static final int APP_TYPE_USUAL = 1;
    public static final int APP_TYPE_GAME = 2;
    public static final int APP_TYPE_QUICK_GAME = 3;//快应用小游戏
    private static final String TAG = "AppItem";
    private final String packageName;
    private String initialTitle;//初始应用名
    /**
     * -1 marks an id not yet assigned; fromJson also falls back to -1 when the key is absent, and
     * mergeFrom only adopts another item's id while this one is negative.
     */
    private long id = -1L;//应用id
    private int versionCode = 0;//应用版本号
    private String versionName;//应用版本名
    private String title;//应用名
    private String iconUrl;//应用图标url
    private long size;//应用大小
    private String sign;//应用的签名信息
    private String md5;
    private String vivoId;//vivoid
    private String vivoKey;//vivoKey
    private String newPackageName;//新的包名
    private int floatButtonStyle = 0;//浮标样式

    private boolean installed = false;//应用是否安装
    private boolean updateAvailable = false;//应用是否有更新
    private boolean streamLoad = false;//判断是否使用了流加载

    private int rank = -1;
    private long lastUseTime = 0;//应用最近一次打开时间
    private long lastCheckUpdateTime = 0;//应用最近一次检查升级的时间
    private long installTime = 0L;//应用安装时间
    /**
     * Default 1 is kept by fromCursor unless the column holds a positive value, and fromLocalJson
     * also falls back to 1.
     */
    private int checkUpdateType = 1;//更新类型
    protected String downloadUrl;//应用下载路径
    protected String soPath;
    private int status = 0;
    private int screenAdapter = 0;
    /**
     * Persisted through its own column by toContentValues and restored by fromCursor; mergeFrom
     * leaves it untouched.
     */
    private int updateAppType = -1;
    /**
     * Set from the JSON readers or updateFromInfo, but the JSON writers ignore it and recompute
     * the type from isGame() and isQuickGame().
     */
    private int appType;
    /**
     * Rebuilt from the sub_rpk_list array by both JSON readers and written back only by
     * toLocalJson; stays null when the array is missing.
     */
    private List<AppInstallType> subRpkList; // 子包列表
    /**
     * Protected so instances come from newInstance or the subclass factories; packageName is fixed
     * for the object's lifetime and is the key that mergeFrom and fromCursor check.
     */
    protected AppItem(String packageName, String initialTitle) {
        this.packageName = packageName;
        this.initialTitle = initialTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInitialTitle() {
        return initialTitle;
    }

    public long getId() {
        return id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSoPath() {
        return soPath;
    }

    public String getSign() {
        return sign;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastCheckUpdateTime(long lastCheckUpdateTime) {
        this.lastCheckUpdateTime = lastCheckUpdateTime;
    }

    public long getLastCheckUpdateTime() {
        return lastCheckUpdateTime;
    }

    public void setCheckUpdateType(int checkUpdateType) {
        this.checkUpdateType = checkUpdateType;
    }

    public int getCheckUpdateType() {
        return checkUpdateType;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isStreamLoad() {
        return streamLoad;
    }

    public List<AppInstallType> getSubRpkList () {
        return subRpkList;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps a null URL to an empty string so callers need no null check.
     */
    public String getIconUrl() {
        return iconUrl == null ? "" : iconUrl;
    }

    /**
     * Both values must be non-empty or neither is stored, so an existing pair is never
     * half-replaced; e.g. ("a", "") leaves both fields as they were.
     */
    public void setVivoInfo(String vivoId, String vivoKey) {
        if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
            return;
        }
        this.vivoId = vivoId;
        this.vivoKey = vivoKey;
    }

    public String getVivoId() {
        return vivoId;
    }

    public String getVivoKey() {
        return vivoKey;
    }

    public String getNewPackageName() {
        return newPackageName;
    }

    public void setNewPackageName(String newPackageName) {
        this.newPackageName = newPackageName;
    }

    public int getFloatButtonStyle() {
        return floatButtonStyle;
    }

    public void setFloatButtonStyle(int floatButtonStyle) {
        this.floatButtonStyle = floatButtonStyle;
    }

    public void setScreenAdapter(int screenAdapter) {
        this.screenAdapter = screenAdapter;
    }

    public int getScreenAdapter() {
        return screenAdapter;
    }

    /**
     * Overridden to true by GameItem2; the JSON writers turn this and isQuickGame() into the
     * stored appType.
     */
    public boolean isGame() {
        return false;
    }

    public boolean isQuickGame() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return "AppItem{"
                + "mInstalled=" + installed
                + ", mPackageName='" + packageName + '\''
                + ", mTitle='" + title + '\''
                + ", mServerIconUrl='" + iconUrl + '\''
                + '}';
    }

    /**
     * Always records isInstalled, then copies name, version code and version name from the info,
     * returning true when any of those three changed. An empty current title or version name
     * counts as a change even when the info's value is empty too, e.g. a null title and a null
     * info name still return true.
     */
    public boolean updateFromInfo(AppInfo appInfo, boolean isInstalled) {
        if (appInfo == null) {
            return false;
        }

        boolean updated = false;

        this.installed = isInstalled;

        if (TextUtils.isEmpty(title) || !title.equals(appInfo.getName())) {
            title = appInfo.getName();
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

        // The checks run in this order, so isApp() wins over isWebApp() and isWebApp() wins over isGame(). If none holds,
        // appType keeps its previous value. A change to appType is not counted in the returned
        // flag.
        if (appInfo.isApp()) {
            appType = APP_TYPE_USUAL;
        } else if (appInfo.isWebApp()) {
            appType = APP_TYPE_QUICK_GAME;
        } else if (appInfo.isGame()) {
            appType = APP_TYPE_GAME;
        }

        return updated;
    }

    /**
     * Applies the new package name carried by the given json object.
     */
    public boolean applyNewPackageName(JSONObject jo) {
        boolean updated = false;

        // optString yields an empty string for a missing key, so an absent or empty value leaves
        // the field alone and returns false; {"newPackageName":"com.b"} sets it and returns true.
        String newPkgName = jo.optString("newPackageName");
        if (!TextUtils.isEmpty(newPkgName)) {
            newPackageName = newPkgName;
            updated = true;
        }

        return updated;
    }

    /**
     * Merge another item with the same package name into current one.
     *
     * @param item item to merge
     */
    public void mergeFrom(AppItem item) {
        // A null item or one for another package is ignored; a mismatch is logged with a new
        // Throwable so the caller's stack shows in the log.
        if (item == null || !this.packageName.equals(item.getPackageName())) {
            if (item != null) {
                Logger.error(TAG, "update, pkg name mismatched, mPackageName = " + packageName
                        + ", pkgName = " + item.getPackageName(), new Throwable());
            }
            return;
        }
        // The current id wins; the other item's id is taken only while this one is still
        // unassigned.
        if (id < 0) {
            id = item.getId();
        }
        // From here each field is overwritten only when the other item has a usable value
        // (positive number or non-empty string), so merging a sparse item never clears data.
        if (item.versionCode > 0) {
            versionCode = item.versionCode;
        }
        if (!TextUtils.isEmpty(item.versionName)) {
            versionName = item.versionName;
        }
        if (!TextUtils.isEmpty(item.title)) {
            title = item.title;
        }
        if (item.size > 0) {
            size = item.size;
        }
        if (!TextUtils.isEmpty(item.iconUrl)) {
            iconUrl = item.iconUrl;
        }
        if (!TextUtils.isEmpty(item.downloadUrl)) {
            downloadUrl = item.downloadUrl;
        }
        if (!TextUtils.isEmpty(item.sign)) {
            sign = item.sign;
        }
        if (!TextUtils.isEmpty(item.md5)) {
            md5 = item.md5;
        }
        if (!TextUtils.isEmpty(item.vivoId)) {
            vivoId = item.vivoId;
        }
        if (!TextUtils.isEmpty(item.vivoKey)) {
            vivoKey = item.vivoKey;
        }
        if (!TextUtils.isEmpty(item.initialTitle)) {
            initialTitle = item.initialTitle;
        }
        if (!TextUtils.isEmpty(item.newPackageName)) {
            newPackageName = item.newPackageName;
        }
        // With a default of 0 this is nearly always copied; only a negative style on the other
        // item keeps this item's style.
        if (item.floatButtonStyle >= 0) {
            floatButtonStyle = item.floatButtonStyle;
        }

        // These three are copied as they are, so the other item's false or 0 replaces this item's
        // value.
        streamLoad = item.streamLoad;
        status = item.status;
        screenAdapter = item.screenAdapter;
    }

    /**
     * Builds the blob stored in the appInfo column. installed, downloadUrl, soPath and subRpkList
     * are left out here and written only by toLocalJson, while updateAvailable and the vivo pair
     * reach the database through their own columns in toContentValues.
     */
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("package_name", packageName);
        jsonObject.put("new_package_name", newPackageName);
        jsonObject.put("title_zh", initialTitle);
        jsonObject.put("version_code", versionCode);
        jsonObject.put("version_name", versionName);
        jsonObject.put("title_zh", title);
        jsonObject.put("size", size);
        jsonObject.put("icon_url", iconUrl);
        jsonObject.put("sign", sign);
        jsonObject.put("md5", md5);
        jsonObject.put("isStreamLoad", streamLoad);
        jsonObject.put("last_open_time", lastUseTime);
        jsonObject.put("last_check_update_time", lastCheckUpdateTime);
        jsonObject.put("check_update_type", checkUpdateType);
        jsonObject.put("install_time", installTime);
        jsonObject.put("status", status);
        jsonObject.put("floatBtn", floatButtonStyle);
        jsonObject.put("screenAdapter", screenAdapter);
        // Quick game is tested first, then game, else usual; e.g. a GameItem2 writes 2 whatever
        // its appType field holds.
        jsonObject.put("appType", isQuickGame() ? APP_TYPE_QUICK_GAME : (isGame() ? APP_TYPE_GAME : APP_TYPE_USUAL));
        return jsonObject.toString();
    }

    /**
     * Fills one database row: appId holds the package name and the toJson blob goes under appInfo,
     * beside the columns for times, update state and display settings that fromCursor reads back.
     * If toJson throws, the error is logged and only the appInfo key is left out; the other
     * columns are still put.
     */
    public void toContentValues(ContentValues values) {
        values.put("appId", packageName);
        values.put("newPackageName", newPackageName);
        String json = null;
        try {
            json = toJson();
        } catch (JSONException e) {
            Logger.error(TAG, "toContentValues exception: ", e);
        }
        if (!TextUtils.isEmpty(json)) {
            values.put("appInfo", json);
        }
        values.put("lastUseTime", this.lastUseTime);
        values.put("lastCheckUpdateTime", lastCheckUpdateTime);
        values.put("checkUpdateType", checkUpdateType);
        values.put("installTime", installTime);
        values.put("hasUpdate", this.updateAvailable ? 1 : 0);
        values.put("updateAppType", updateAppType);
        // Empty vivo values leave these keys out of the ContentValues instead of storing empty
        // strings.
        if (!TextUtils.isEmpty(vivoId)) {
            values.put("vivoId", vivoId);
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            values.put("vivoKey", vivoKey);
        }
        values.put("floatButtonStyle", floatButtonStyle);
        values.put("screenAdapter", screenAdapter);
        // streamLoad is put as a Boolean, whereas hasUpdate above is stored as 1 or 0, which
        // fromCursor compares with 1.
        values.put("supportStreamDownload", streamLoad);
    }

    /**
     * Returns null for null info or an empty getPackage(). Builds a GameItem2 when isGame() holds, otherwise a
     * plain AppItem.
     */
    public static AppItem createFromInfo(AppInfo appInfo, boolean installed) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackage())) {
            return null;
        }
        final AppItem item;

        if (appInfo.isGame()) {
            item = GameItem2.createGameItem(appInfo.getPackage(), appInfo.getName());
        } else {
            item = AppItem.newInstance(appInfo.getPackage(), appInfo.getName());
        }

        // Fills title, version fields, installed and appType on the fresh item; the returned flag
        // is not needed here.
        item.updateFromInfo(appInfo, installed);

        return item;
    }

    /**
     * Rebuilds an item from a row written by toContentValues: the appInfo JSON decides the class
     * and core fields, then column values overlay the bookkeeping fields. Returns null for an
     * empty appId, JSON that fails to parse, or JSON whose package name differs from appId.
     */
    public static AppItem fromCursor(Cursor cursor) {
        AppItem item = null;
        String packageName = cursor.getString(cursor.getColumnIndex("appId"));
        if (TextUtils.isEmpty(packageName)) {
            Logger.debug(TAG, "generateAppItem " + packageName + " is empty");
            return null;
        }

        String json = cursor.getString(cursor.getColumnIndex("appInfo"));

        try {
            JSONObject jsonObject = new JSONObject(json);
            item = AppItem.fromJson(jsonObject);
        } catch (JSONException e) {
            Logger.error(TAG, "generateAppItem exception: ", e);
        }

        if (item == null) {
            return null;
        }

        if (!item.getPackageName().equals(packageName)) {
            Logger.warn(TAG, "update, pkg name mismatched, db pkg = " + packageName
                    + ", json pkg = " + item.getPackageName());
            return null;
        }

        long lastOpenTime = cursor.getLong(cursor.getColumnIndex("lastUseTime"));
        long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastCheckUpdateTime"));
        int checkUpdateType = cursor.getInt(cursor.getColumnIndex("checkUpdateType"));
        long installTime = cursor.getLong(cursor.getColumnIndex("installTime"));
        // Only positive column values replace what fromJson left, which is 0 for the times and 1
        // for checkUpdateType.
        if (lastOpenTime > 0) {
            item.lastUseTime = lastOpenTime;
        }
        if (lastUpdateTime > 0) {
            item.lastCheckUpdateTime = lastUpdateTime;
        }
        if (checkUpdateType > 0) {
            item.checkUpdateType = checkUpdateType;
        }
        if (installTime > 0) {
            item.installTime = installTime;
        }

        // Only an exact 1 means an update is pending, matching the 1 or 0 written by
        // toContentValues.
        item.updateAvailable = cursor.getInt(cursor.getColumnIndex("hasUpdate")) == 1;
        String vivoId = cursor.getString(cursor.getColumnIndex("vivoId"));
        if (!TextUtils.isEmpty(vivoId)) {
            item.vivoId = vivoId;
        }
        String vivoKey = cursor.getString(cursor.getColumnIndex("vivoKey"));
        if (!TextUtils.isEmpty(vivoKey)) {
            item.vivoKey = vivoKey;
        }
        String pkgNew = cursor.getString(cursor.getColumnIndex("newPackageName"));
        if (!TextUtils.isEmpty(pkgNew)) {
            item.newPackageName = pkgNew;
        }
        // The column overrides the blob's floatBtn when it is 0 or more; a negative value keeps
        // the JSON value.
        int fButton = cursor.getInt(cursor.getColumnIndex("floatButtonStyle"));
        if (fButton >= 0) {
            item.floatButtonStyle = fButton;
        }
        int screenAdapter = cursor.getInt(cursor.getColumnIndex("screenAdapter"));
        if (screenAdapter >= 0) {
            item.screenAdapter = screenAdapter;
        }

        // Taken as stored, with no range check.
        item.updateAppType = cursor.getInt(cursor.getColumnIndex("updateAppType"));

        return item;
    }

    /**
     * Missing keys become empty strings or 0 through the optX calls (id falls back to -1, appType
     * to 1), so even a sparse object yields an item; the common fields are assigned after the
     * class is chosen, and a GameItem2 then reads its own extras.
     */
    public static AppItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AppItem item;
        String packageName = jsonObject.optString("package_name");
        String initialTitle = jsonObject.optString("title_zh");
        long id = jsonObject.optLong("id", -1);
        int versionCode = jsonObject.optInt("version_code");
        String title = jsonObject.optString("title_zh");
        String downloadUrl = jsonObject.optString("download_url");
        String soPath = jsonObject.optString("soPath");
        long size = jsonObject.optLong("size");
        String iconUrl = jsonObject.optString("icon_url");
        String sign = jsonObject.optString("sign");
        String md5 = jsonObject.optString("md5");

        // isStreamLoad may be a boolean or a number: true gives 1, otherwise the number is used,
        // e.g. 1 makes streamLoad true, while 0 or a missing key makes it false.
        int streamLoad = jsonObject.optBoolean("isStreamLoad") ? 1 : jsonObject.optInt("isStreamLoad", 0);
        int status = jsonObject.optInt("status", 0);
        String vivoId = null;
        String vivoKey = null;
        int screenAdapter = jsonObject.optInt("screenAdapter", 0);
        int appType = jsonObject.optInt("appType", APP_TYPE_USUAL);
        JSONArray subRpkArray = jsonObject.optJSONArray("sub_rpk_list");
        List<AppInstallType> subRpkList = subRpkArray != null ? AppInstallType.fromJson(packageName, subRpkArray.toString()) : null;
        // kinfo carries the vivo pair; empty strings from it are not assigned below, so those
        // fields then stay null.
        if (jsonObject.has("kinfo")) {
            JSONObject kinfo = jsonObject.optJSONObject("kinfo");
            vivoId = kinfo.optString("appId");
            vivoKey = kinfo.optString("appKey");
        }
        if (APP_TYPE_GAME == appType) { // 根据appType来区分是小程序还是小游戏
            item = GameItem2.createGameItem(packageName, initialTitle);//构造应用GameItem
        } else if (APP_TYPE_QUICK_GAME == appType) {
            item = QuickGameItem.createQuickGameItem(packageName, initialTitle);//构造应用 快应用小游戏
        } else {
            item = AppItem.newInstance(packageName, initialTitle);//构造应用AppItem
        }
        item.id = id;
        item.versionCode = versionCode;
        item.title = title;
        item.downloadUrl = downloadUrl;
        item.soPath = soPath;
        item.size = size;
        item.iconUrl = iconUrl;
        item.sign = sign;
        item.md5 = md5;
        item.status = status;
        item.screenAdapter = screenAdapter;
        item.appType = appType;
        // Set only when the key exists, so a missing key leaves null rather than the empty string
        // optString would return.
        if (jsonObject.has("version_name")) {
            item.versionName = jsonObject.optString("version_name");
        }
        if (!TextUtils.isEmpty(vivoId)) {
            item.vivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            item.vivoKey = vivoKey;
        }

        if (streamLoad > 0) {
            item.streamLoad = true;
        } else {
            item.streamLoad = false;
        }

        String newPackageName = jsonObject.optString("new_package_name");
        if (!TextUtils.isEmpty(newPackageName)) {
            item.newPackageName = newPackageName;
        }

        item.floatButtonStyle = jsonObject.optInt("floatBtn", 0);

        // Runs after the common fields so orientation, touch level and description come from the
        // same object.
        if (item instanceof GameItem2) {
            ((GameItem2) item).readGameFields(jsonObject);
        }
        item.subRpkList = subRpkList;

        return item;
    }

    /**
     * A superset of toJson for the local copy: it adds installed, hasUpdate, the vivo pair nested
     * under kinfo, download_url, soPath and sub_rpk_list, so fromLocalJson can restore the item
     * without a database row.
     */
    public String toLocalJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("package_name", packageName);
        jsonObject.put("new_package_name", newPackageName);
        jsonObject.put("title_zh", initialTitle);
        jsonObject.put("version_code", versionCode);
        jsonObject.put("version_name", versionName);
        jsonObject.put("title_zh", title);
        jsonObject.put("size", size);
        jsonObject.put("icon_url", iconUrl);
        jsonObject.put("sign", sign);
        jsonObject.put("md5", md5);
        jsonObject.put("isStreamLoad", streamLoad);
        jsonObject.put("last_open_time", lastUseTime);
        jsonObject.put("last_check_update_time", lastCheckUpdateTime);
        jsonObject.put("check_update_type", checkUpdateType);
        jsonObject.put("install_time", installTime);
        jsonObject.put("status", status);
        jsonObject.put("floatBtn", floatButtonStyle);
        jsonObject.put("screenAdapter", screenAdapter);
        // Same derivation as in toJson, so fromLocalJson rebuilds the same subclass.
        jsonObject.put("appType", isQuickGame() ? APP_TYPE_QUICK_GAME : (isGame() ? APP_TYPE_GAME : APP_TYPE_USUAL));
        jsonObject.put("isInstalled", installed);
        jsonObject.put("hasUpdate", updateAvailable);
        // Mirrors the kinfo object both JSON readers parse; org.json drops a key whose value is
        // put as null.
        JSONObject kinfo = new JSONObject();
        kinfo.put("appId", vivoId);
        kinfo.put("appKey", vivoKey);
        jsonObject.put("kinfo", kinfo);
        jsonObject.put("download_url", downloadUrl);
        jsonObject.put("soPath", soPath);
        jsonObject.put("sub_rpk_list", AppInstallType.toJson(subRpkList));

        return jsonObject.toString();
    }

    /**
     * Parses like fromJson, plus the state fields toLocalJson adds; each of those is assigned only
     * when its key is present, so a missing key keeps the field's default.
     */
    public static AppItem fromLocalJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AppItem item;
        String packageName = jsonObject.optString("package_name");
        String initialTitle = jsonObject.optString("title_zh");
        long id = jsonObject.optLong("id", -1);
        int versionCode = jsonObject.optInt("version_code");
        String title = jsonObject.optString("title_zh");
        String downloadUrl = jsonObject.optString("download_url");
        String soPath = jsonObject.optString("soPath");
        long size = jsonObject.optLong("size");
        String iconUrl = jsonObject.optString("icon_url");
        String sign = jsonObject.optString("sign");
        String md5 = jsonObject.optString("md5");

        int streamLoad = jsonObject.optBoolean("isStreamLoad") ? 1 : jsonObject.optInt("isStreamLoad", 0);
        int status = jsonObject.optInt("status", 0);
        String vivoId = null;
        String vivoKey = null;
        int screenAdapter = jsonObject.optInt("screenAdapter", 0);
        int appType = jsonObject.optInt("appType", APP_TYPE_USUAL);
        JSONArray subRpkArray = jsonObject.optJSONArray("sub_rpk_list");
        List<AppInstallType> subRpkList = subRpkArray != null ? AppInstallType.fromJson(packageName, subRpkArray.toString()) : null;
        if (jsonObject.has("kinfo")) {
            JSONObject kinfo = jsonObject.optJSONObject("kinfo");
            vivoId = kinfo.optString("appId");
            vivoKey = kinfo.optString("appKey");
        }
        if (APP_TYPE_GAME == appType) { // 根据appType来区分是小程序还是小游戏
            item = GameItem2.createGameItem(packageName, initialTitle);//构造应用GameItem
        } else if (APP_TYPE_QUICK_GAME == appType) {
            item = QuickGameItem.createQuickGameItem(packageName, initialTitle);//构造快应用小游戏
        } else {
            item = AppItem.newInstance(packageName, initialTitle);//构造应用AppItem
        }
        item.id = id;
        item.versionCode = versionCode;
        item.title = title;
        item.downloadUrl = downloadUrl;
        item.soPath = soPath;
        item.size = size;
        item.iconUrl = iconUrl;
        item.sign = sign;
        item.md5 = md5;
        item.status = status;
        item.screenAdapter = screenAdapter;
        item.appType = appType;

        if (jsonObject.has("version_name")) {
            item.versionName = jsonObject.optString("version_name");
        }
        if (jsonObject.has("isInstalled")) {
            item.installed = jsonObject.optBoolean("isInstalled");
        }
        if (jsonObject.has("hasUpdate")) {
            item.updateAvailable = jsonObject.optBoolean("hasUpdate");
        }
        if (jsonObject.has("last_open_time")) {
            item.lastUseTime = jsonObject.optLong("last_open_time");
        }
        if (jsonObject.has("last_check_update_time")) {
            // The current time is used only when the key exists but is not a number; a missing key
            // keeps 0 through the has() check.
            item.lastCheckUpdateTime = jsonObject.optLong(
                    "last_check_update_time", System.currentTimeMillis());
        }
        if (jsonObject.has("check_update_type")) {
            item.checkUpdateType = jsonObject.optInt("check_update_type", 1);
        }
        if (jsonObject.has("install_time")) {
            item.installTime = jsonObject.optLong("install_time");
        }
        if (jsonObject.has("updateAppType")) {
            item.updateAppType = jsonObject.optInt("updateAppType");
        }

        if (!TextUtils.isEmpty(vivoId)) {
            item.vivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            item.vivoKey = vivoKey;
        }

        if (streamLoad > 0) {
            item.streamLoad = true;
        } else {
            item.streamLoad = false;
        }

        String newPackageName = jsonObject.optString("new_package_name");
        if (!TextUtils.isEmpty(newPackageName)) {
            item.newPackageName = newPackageName;
        }

        item.floatButtonStyle = jsonObject.optInt("floatBtn", 0);

        if (item instanceof GameItem2) {
            ((GameItem2) item).readGameFields(jsonObject);
        }
        item.subRpkList = subRpkList;
        return item;
    }

    /**
     * Package-private factory the static readers use for the plain, non-game case.
     */
    static AppItem newInstance(String packageName, String initialTitle) {
        return new AppItem(packageName, initialTitle);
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

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
