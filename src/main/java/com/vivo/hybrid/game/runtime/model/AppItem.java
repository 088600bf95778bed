/*
 * Holds the metadata of one game package and converts it between four forms: a server JSON object,
 * a local JSON string, a database row, and the runtime's AppInfo. generateAppItem(JSONObject)
 * reads server JSON and calls the package-private update(JSONObject) for orientation and touch
 * mode. For the database, toContentValues embeds toJson in the APP_INFO column next to separate
 * columns, and generateAppItem(Cursor) reads the row back. toLocalJson and
 * generateAppItemFromLocal form a fuller round trip that also keeps the install and update flags,
 * kinfo and the download fields. The update overloads merge fresher data into an existing instance
 * without clearing fields the source leaves empty.
 */
package com.vivo.hybrid.game.runtime.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.logging.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {
    private static final String TAG = "AppItem";

    /**
     * JSON keys used by toJson, toLocalJson and both JSON readers; only KEY_PKG_NAME,
     * KEY_ICON_URL, KEY_APP_NAME and KEY_TYPE are public.
     */
    public static final String KEY_PKG_NAME = "package_name";
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_APP_NAME = "title_zh";
    /**
     * Same JSON name as KEY_APP_NAME. In toJson and toLocalJson the title is put second and
     * replaces the app name, and on reading both fields receive that one value.
     */
    private static final String KEY_TITLE = "title_zh";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_DOWNLOAD_URL = "download_url";
    /**
     * Both JSON readers read the plugin URL from this key, but only toLocalJson writes it; toJson
     * writes neither download URL.
     */
    private static final String KEY_PLUGIN_DOWNLOAD_URL = "soPath";
    private static final String KEY_ID = "id";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_MD5 = "md5";
    /**
     * KEY_INSTALLED and KEY_HASUPDATE appear only in toLocalJson and generateAppItemFromLocal;
     * toJson leaves them out, and the database row keeps update state in its own column.
     */
    private static final String KEY_INSTALLED = "isInstalled";
    private static final String KEY_HASUPDATE = "hasUpdate";
    private static final String KEY_SUPPORT_STREAM_DOWNLOAD = "isStreamLoad";
    private static final String KEY_LAST_OPEN_TIME = "last_open_time";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_NEW_PKG_NAME = "new_package_name";
    private static final String KEY_SUBPACKAGE = "sub_rpk_list";
    private static final String KEY_SERVER_STATUS = "status";
    private static final String KEY_FLOAT_BUTTON_STYLE = "floatBtn";
    /**
     * Nested object that carries KEY_VIVO_ID and KEY_VIVO_KEY.
     */
    private static final String KEY_KINFO = "kinfo";
    private static final String KEY_VIVO_ID = "appId";
    private static final String KEY_VIVO_KEY = "appKey";
    private static final String KEY_ADAPT_PROFILE_SCREEN_TYPE = "screenAdapter";
    public static final String KEY_TYPE = "appType";
    private static final String KEY_DEVICE_ORIENTATION = "orientation";
    private static final String KEY_SHOULDOPTIMIZETOUCH = "shouldOptimizeTouch";
    /**
     * Integer codes found under KEY_DEVICE_ORIENTATION; update(JSONObject) maps 1 to the landscape
     * string and every other value to portrait.
     */
    private static final int ORIENTATION_LANDSCAPE = 1;
    private static final int ORIENTATION_PORTRAIT = 2;
    /**
     * Touch modes stored as received in mShouldOptimizeTouch; render mode (2) is used when the key
     * is absent.
     */
    private static final int TOUCH_MODE_RESPONSE = 1;
    private static final int TOUCH_MODE_RENDER = 2;
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";
    private static final String DEVICE_ORIENTATION_PORTRAIT = "portrait";

    /**
     * Values written under KEY_TYPE. Because isGame always returns true, serialized items always
     * carry TYPE_GAME, while the readers fall back to TYPE_APP when the key is missing.
     */
    public static final int TYPE_APP = 1;
    private static final int TYPE_GAME = 2;

    // json字段名: 状态码
    // 正常为0
    public static final int SERVER_STATUS_NORMAL = 0;
    // 停售为-1
    public static final int SERVER_STATUS_SOLDOUT = -1;
    // 版本不兼容为-2
    public static final int SERVER_STATUS_COMPAT = -2;
    // 包名不存在
    public static final int SERVER_PACKAGE_NOT_EXIST = -3;
    // 应用名
    private String mAppName;
    // 包名
    private String mPackageName;
    // 新包名
    private String mNewPackageName;
    // 版本号
    private int mVersion;
    // 版本名
    private String mVersionName;
    // 名称
    private String mTitle;
    // 服务器下发的图标地址
    private String mServerIconUrl;
    // 下载地址
    protected String mDownloadUrl;
    // 插件下载url
    protected String mPluginDownloadUrl;
    // id
    private long mId;
    // 包大小
    private long mSize;
    // 签名
    private String mSign;
    // MD5值
    private String mMd5;
    // 是否已安装
    private boolean mInstalled = false;
    // 是否有更新
    private boolean mHasUpdate = false;
    // 是否支持流式加载
    private boolean mSupportStreamDownload = false;
    // 悬浮按钮样式
    private int mFloatButtonStyle = 0;
    // 上次打开时间
    private long mLastOpenTime = 0;
    // 安装时间
    private long mInstallTime = 0;
    // 服务器下发的应用状态
    private int mServerStatus = SERVER_STATUS_NORMAL;
    // 分包信息
    private List<SubpackageInfo> mSubpackageInfo;

    /**
     * Id and key pair, set together by setVivoId only when both are non-empty. The database keeps
     * them in their own columns rather than in toJson's output, and toLocalJson nests them under
     * KEY_KINFO.
     */
    private String mVivoId;
    private String mVivoKey;
    //适配画面类型
    private int screenAdaptionType = 0;
    //游戏支持得横竖屏类型
    private String mDeviceOrientation = DEVICE_ORIENTATION_PORTRAIT;
    //触摸优化模式
    private int mShouldOptimizeTouch = TOUCH_MODE_RENDER;

    /**
     * Protected, so instances come from create or the generate methods. mId starts at -1, which
     * update(AppItem) treats as not yet assigned, and mVersion starts at 0.
     */
    protected AppItem(String pkgName, String appName) {
        mPackageName = pkgName;
        mAppName = appName;
        mId = -1;
        mVersion = 0;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setSupportStreamDownload(Boolean supportStreamDownload) {
        mSupportStreamDownload = supportStreamDownload;
    }

    /**
     * Hard-coded to true; this fixes the KEY_TYPE value in both JSON writers.
     */
    public boolean isGame() {
        return true;
    }

    public String getAppName() {
        return mAppName;
    }

    public long getId() {
        return mId;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getPluginDownloadUrl() {
        return mPluginDownloadUrl;
    }

    public long getSize() {
        return mSize;
    }

    public String getSign() {
        return mSign;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setLastOpenTime (long lastOpenTime) {
        mLastOpenTime = lastOpenTime;
    }

    public void setInstallTime (long installTime) {
        mInstallTime = installTime;
    }

    public long getLastOpenTime () {
        return mLastOpenTime;
    }

    public long getInstallTime () {
        return mInstallTime;
    }

    public void setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
    }

    public boolean hasUpdate() {
        return mHasUpdate;
    }

    public boolean isInstalled() {
        return mInstalled;
    }

    public boolean isSupportStreamDownload() {
        return mSupportStreamDownload;
    }


    public List<SubpackageInfo> getSubpackageInfo() {
        return mSubpackageInfo;
    }

    public void setSubpackageInfo(List<SubpackageInfo> subpackageInfo) {
        mSubpackageInfo = subpackageInfo;
    }

    public int getServerStatus() {
        return mServerStatus;
    }

    /**
     * Never returns null: an unset URL comes back as the empty string.
     */
    public String getServerIconUrl() {
        return mServerIconUrl != null ? mServerIconUrl : "";
    }

    /**
     * Both values must be non-empty or neither field changes, so this setter never replaces only
     * half of the pair.
     */
    public void setVivoId(String vivoId, String vivoKey) {
        if (!TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(vivoKey)) {
            mVivoId = vivoId;
            mVivoKey = vivoKey;
        }
    }

    public String getVivoId() {
        return mVivoId;
    }

    public String getVivoKey() {
        return mVivoKey;
    }

    public String getNewPackageName() {
        return mNewPackageName;
    }

    public void setNewPackageName(String newPackageName) {
        mNewPackageName = newPackageName;
    }

    public int getFloatButtonStyle() {
        return mFloatButtonStyle;
    }

    public void setFloatButtonStyle(int floatButtonStyle) {
        mFloatButtonStyle = floatButtonStyle;
    }

    public void setScreenAdaptionType(int type) {
        screenAdaptionType = type;
    }

    public int getScreenAdaptionType() {
        return screenAdaptionType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setServerIconUrl(String serverIconUrl) {
        mServerIconUrl = serverIconUrl;
    }

    /**
     * Prints only the install flag, package, title and icon URL.
     */
    @Override
    public String toString() {
        return "AppItem{" +
                "mInstalled=" + mInstalled + ", " +
                "mPackageName='" + mPackageName + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mServerIconUrl='" + mServerIconUrl + '\'' +
                '}';
    }

    /**
     * 用应用信息更新标题、版本号和版本名
     * @param hybridAppInfo 应用信息
     * @param localInstalled 是否已安装
     * @return 是否有变化
     */
    public boolean update(AppInfo hybridAppInfo, boolean localInstalled) {
        if (hybridAppInfo == null){
            return false;
        }

        boolean isChanged = false;
        // The install state is set on every call but never counts as a change.
        mInstalled = localInstalled;

        // An empty current title always counts as a change, even when the new name is also empty:
        // mTitle "" with name "" still sets isChanged to true.
        if (TextUtils.isEmpty(mTitle) || !mTitle.equals(hybridAppInfo.getName())) {
            mTitle = hybridAppInfo.getName();
            isChanged = true;
        }

        // Compared by value: moving from 0 to 3 sets the code and marks a change, while 3 to 3
        // does not.
        if (mVersion != hybridAppInfo.getVersionCode()) {
            mVersion = hybridAppInfo.getVersionCode();
            isChanged = true;
        }

        if (TextUtils.isEmpty(mVersionName) || !mVersionName.equals(hybridAppInfo.getVersionName())){
            mVersionName = hybridAppInfo.getVersionName();
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Applies only newPackageName from the response. An absent or empty value leaves the field
     * alone and returns false; any non-empty value returns true, even when it equals the current
     * one.
     */
    public boolean updateByUpdateAppItem(JSONObject data) {
        boolean isChanged = false;
        String newPackageName = data.optString("newPackageName");
        if (!TextUtils.isEmpty(newPackageName)) {
            mNewPackageName = newPackageName;
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Merges another item for the same package into this one field by field. Strings are taken
     * only when non-empty and numbers mostly only when positive, so a sparse source cannot wipe
     * known data. Install and update flags, times and subpackage info are never taken from the
     * source.
     */
    public void update(AppItem item) {
        // A null source or one for another package is ignored; a mismatch is logged with a fresh
        // Throwable so the log shows the call stack.
        if (item == null || !mPackageName.equals(item.getPackageName())) {
            if (item != null) {
                LogUtils.logError(TAG, "update, pkg name mismatched, " +
                        "mPackageName = " + mPackageName + ", pkgName = " + item.getPackageName(),
                        new Throwable());
            }
            return;
        }
        // The id is adopted only while this item has none (negative, as the constructor leaves
        // it), so a known id is never overwritten: -1 takes the source's 42, but 7 stays 7.
        if (mId < 0) {
            mId = item.getId();
        }
        // Version and size replace the current values only when the source's are positive, so a 0
        // from a sparse source is ignored.
        if (item.mVersion > 0) {
            mVersion = item.mVersion;
        }
        if (!TextUtils.isEmpty(item.mVersionName)) {
            mVersionName = item.mVersionName;
        }
        if (!TextUtils.isEmpty(item.mTitle)) {
            mTitle = item.mTitle;
        }
        if (item.mSize > 0) {
            mSize = item.mSize;
        }
        if (!TextUtils.isEmpty(item.mServerIconUrl)) {
            mServerIconUrl = item.mServerIconUrl;
        }
        if (!TextUtils.isEmpty(item.mDownloadUrl)) {
            mDownloadUrl = item.mDownloadUrl;
        }
        if (!TextUtils.isEmpty(item.mPluginDownloadUrl)) {
            mPluginDownloadUrl = item.mPluginDownloadUrl;
        }
        if (!TextUtils.isEmpty(item.mSign)) {
            mSign = item.mSign;
        }
        if (!TextUtils.isEmpty(item.mMd5)) {
            mMd5 = item.mMd5;
        }
        if (!TextUtils.isEmpty(item.mVivoId)) {
            mVivoId = item.mVivoId;
        }
        if (!TextUtils.isEmpty(item.mVivoKey)) {
            mVivoKey = item.mVivoKey;
        }
        if (!TextUtils.isEmpty(item.mAppName)) {
            mAppName = item.mAppName;
        }
        if (!TextUtils.isEmpty(item.mNewPackageName)) {
            mNewPackageName = item.mNewPackageName;
        }
        // Zero is accepted here, unlike version and size, so a source style of 0 resets a non-zero
        // style.
        if (item.mFloatButtonStyle >= 0) {
            mFloatButtonStyle = item.mFloatButtonStyle;
        }
        // These three are copied unconditionally, so the source's defaults (false, normal status,
        // adaptation type 0) replace whatever this item held.
        mSupportStreamDownload = item.mSupportStreamDownload;
        mServerStatus = item.mServerStatus;
        screenAdaptionType = item.screenAdaptionType;
    }

    /**
     * Compact form stored in the database's APP_INFO column. It leaves out the download URLs, the
     * id and key pair, the install and update flags and the subpackages; the pair and update state
     * are written to separate columns by toContentValues.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_ID, mId);
        obj.put(KEY_PKG_NAME, mPackageName);
        obj.put(KEY_NEW_PKG_NAME, mNewPackageName);
        obj.put(KEY_APP_NAME, mAppName);
        obj.put(KEY_VERSION_CODE, mVersion);
        obj.put(KEY_VERSION_NAME, mVersionName);
        obj.put(KEY_TITLE, mTitle);
        obj.put(KEY_SIZE, mSize);
        obj.put(KEY_ICON_URL, mServerIconUrl);
        obj.put(KEY_SIGN, mSign);
        obj.put(KEY_MD5, mMd5);
        obj.put(KEY_SUPPORT_STREAM_DOWNLOAD, mSupportStreamDownload);

        obj.put(KEY_LAST_OPEN_TIME, mLastOpenTime);
        obj.put(KEY_INSTALL_TIME, mInstallTime);
        obj.put(KEY_SERVER_STATUS, mServerStatus);
        obj.put(KEY_FLOAT_BUTTON_STYLE, mFloatButtonStyle);
        obj.put(KEY_ADAPT_PROFILE_SCREEN_TYPE, screenAdaptionType);
        obj.put(KEY_TYPE, isGame() ? TYPE_GAME : TYPE_APP);
        return obj.toString();
    }

    /**
     * Writes into the caller's ContentValues the row that generateAppItem(Cursor) reads back.
     */
    public void toContentValues(ContentValues cv) {
        cv.put(AppsColumns.APP_ID, mPackageName);
        cv.put(AppsColumns.NEW_PACKAGE_NAME, mNewPackageName);
        // If toJson throws, the exception is logged and APP_INFO is left out of cv rather than set
        // to null.
        String json = null;
        try {
            json = toJson();
        } catch (JSONException e) {
            LogUtils.logError(TAG, "toContentValues exception: ", e);
        }
        if (!TextUtils.isEmpty(json)) {
            cv.put(AppsColumns.APP_INFO, json);
        }

        cv.put(AppsColumns.LAST_USE_TIME, mLastOpenTime);
        cv.put(AppsColumns.INSTALL_TIME, mInstallTime);
        // Update state is stored as HAS_UPDATE (1) or NO_UPDATE (0), which the cursor reader
        // compares back against HAS_UPDATE.
        cv.put(AppsColumns.UPDATE_STATE, mHasUpdate ? AppsColumns.HAS_UPDATE : AppsColumns.NO_UPDATE);
        // The id and key columns are put only when non-empty, so cv carries no value for them when
        // they are unset.
        if (!TextUtils.isEmpty(mVivoId)) {
            cv.put(AppsColumns.VIVO_ID, mVivoId);
        }
        if (!TextUtils.isEmpty(mVivoKey)) {
            cv.put(AppsColumns.VIVO_KEY, mVivoKey);
        }
        cv.put(AppsColumns.FLOAT_BUTTON_STYLE, mFloatButtonStyle);
        cv.put(AppsColumns.SCREEN_ADAPTER_TYPE, screenAdaptionType);
        cv.put(AppsColumns.SUPPORT_STREAM_DOWNLOAD, mSupportStreamDownload);
    }

    /**
     * Returns null when the AppInfo or its package is empty. Otherwise update fills in the title
     * and versions, so the result has mInstalled set but no server fields such as URLs or size.
     */
    public static AppItem generateAppItem(AppInfo hybridAppInfo, boolean localInstalled) {
        if (hybridAppInfo != null && !TextUtils.isEmpty(hybridAppInfo.getPackage())) {
            AppItem item = AppItem.create(hybridAppInfo.getPackage(), hybridAppInfo.getName());
            item.update(hybridAppInfo, localInstalled);
            return item;
        }
        return null;
    }

    /**
     * Rebuilds an item from a row written by toContentValues: the JSON in APP_INFO supplies most
     * fields, then the row's own columns override some of them.
     */
    public static AppItem generateAppItem(Cursor cursor) {
        String pkgName = cursor.getString(cursor.getColumnIndex(AppsColumns.APP_ID));
        // A row without a package name yields null.
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils.logInfo(TAG, "generateAppItem " + pkgName + " is empty");
            return null;
        }

        AppItem item = null;
        String json = cursor.getString(cursor.getColumnIndex(AppsColumns.APP_INFO));
        try {
            JSONObject obj = new JSONObject(json);
            item = AppItem.generateAppItem(obj);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "generateAppItem exception: ", e);
        }
        if (item == null) {
            return null;
        }

        // The row key and the JSON package must agree; a mismatch is logged as a
        // should-never-happen case and the row is dropped.
        if (!item.getPackageName().equals(pkgName)) {
            LogUtils.logWtf(TAG, "update, pkg name mismatched, " +
                    "db pkg = " + pkgName + ", json pkg = " + item.getPackageName());
            return null;
        }

        long lastUseTime = cursor.getLong(cursor.getColumnIndex(AppsColumns.LAST_USE_TIME));
        long installTime = cursor.getLong(cursor.getColumnIndex(AppsColumns.INSTALL_TIME));
        // Times override the JSON only when positive, so a 0 in a column keeps the value taken
        // from APP_INFO.
        if (lastUseTime > 0) {
            item.mLastOpenTime = lastUseTime;
        }
        if (installTime > 0) {
            item.mInstallTime = installTime;
        }
        // Any stored value other than 1 reads as no update.
        item.mHasUpdate = cursor.getInt(cursor.getColumnIndex(AppsColumns.UPDATE_STATE)) ==
                AppsColumns.HAS_UPDATE;

        String vivoId = cursor.getString(cursor.getColumnIndex(AppsColumns.VIVO_ID));
        if (!TextUtils.isEmpty(vivoId)) {
            item.mVivoId = vivoId;
        }

        String vivoKey = cursor.getString(cursor.getColumnIndex(AppsColumns.VIVO_KEY));
        if (!TextUtils.isEmpty(vivoKey)) {
            item.mVivoKey = vivoKey;
        }

        String newPkgName = cursor.getString(
                cursor.getColumnIndex(AppsColumns.NEW_PACKAGE_NAME));
        if (!TextUtils.isEmpty(newPkgName)) {
            item.mNewPackageName = newPkgName;
        }

        int floatButtonStyle = cursor.getInt(
                cursor.getColumnIndex(AppsColumns.FLOAT_BUTTON_STYLE));
        // A negative style or adaptation type in the column keeps the JSON value; 0 or more
        // replaces it.
        if (floatButtonStyle >= 0) {
            item.mFloatButtonStyle = floatButtonStyle;
        }

        int adaptionType = cursor.getInt(
                cursor.getColumnIndex(AppsColumns.SCREEN_ADAPTER_TYPE));
        if(adaptionType >= 0){
            item.screenAdaptionType = adaptionType;
        }

        return item;
    }

    /**
     * Parses a server JSON object. Missing string keys become empty strings through optString, a
     * missing id becomes -1, and a missing version or size becomes 0.
     */
    public static AppItem generateAppItem(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        String packageName = obj.optString(KEY_PKG_NAME);
        String appName = obj.optString(KEY_APP_NAME);

        long id = obj.optLong(KEY_ID, -1);
        int version = obj.optInt(KEY_VERSION_CODE);
        String title = obj.optString(KEY_TITLE);
        String downloadUrl = obj.optString(KEY_DOWNLOAD_URL);
        String pluginDownloadUrl = obj.optString(KEY_PLUGIN_DOWNLOAD_URL);
        long size = obj.optLong(KEY_SIZE);
        String iconUrl = obj.optString(KEY_ICON_URL);
        String sign = obj.optString(KEY_SIGN);
        String md5 = obj.optString(KEY_MD5);
        // The stream flag may arrive as a boolean or a number. true gives 1; otherwise optInt is
        // used, so a positive number also enables it, while false, 0 or an absent key disables it.
        int supportStreamDownload = obj.optBoolean(KEY_SUPPORT_STREAM_DOWNLOAD, false) ? 1
                : obj.optInt(KEY_SUPPORT_STREAM_DOWNLOAD, 0);
        int serverStatus = obj.optInt(KEY_SERVER_STATUS, SERVER_STATUS_NORMAL);
        String vivoId = null;
        String vivoKey = null;
        // kinfo is read only when the key exists. Its id and key are applied below only if
        // non-empty, so a blank pair leaves both fields null.
        if (obj.has(KEY_KINFO)) {
            JSONObject subObj = obj.optJSONObject(KEY_KINFO);
            vivoId = subObj.optString(KEY_VIVO_ID);
            vivoKey = subObj.optString(KEY_VIVO_KEY);
        }

        int adaptionType = obj.optInt(KEY_ADAPT_PROFILE_SCREEN_TYPE, 0);
        int type = obj.optInt(KEY_TYPE, TYPE_APP);

        JSONArray subpackageInfo = obj.optJSONArray(KEY_SUBPACKAGE);
        List<SubpackageInfo> parseResult = null;
        if (subpackageInfo != null) {
            // The subpackage array is turned back into a string and handed to
            // SubpackageInfo.parseInfosFromServer.
            parseResult = SubpackageInfo.parseInfosFromServer(subpackageInfo.toString());
        }
        // The package name may be empty here; unlike the AppInfo and cursor paths, this reader
        // does not reject it.
        AppItem item = AppItem.create(packageName, appName);
        item.mId = id;
        item.mVersion = version;
        item.mTitle = title;
        item.mDownloadUrl = downloadUrl;
        item.mPluginDownloadUrl = pluginDownloadUrl;
        item.mSize = size;
        item.mServerIconUrl = iconUrl;
        item.mSign = sign;
        item.mMd5 = md5;
        item.mServerStatus = serverStatus;
        item.screenAdaptionType = adaptionType;

        if (!TextUtils.isEmpty(vivoId)) {
            item.mVivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            item.mVivoKey = vivoKey;
        }
        if (supportStreamDownload > 0) {
            item.mSupportStreamDownload = true;
        } else {
            item.mSupportStreamDownload = false;
        }

        String newPackageName = obj.optString(KEY_NEW_PKG_NAME);
        if (!TextUtils.isEmpty(newPackageName)) {
            item.mNewPackageName = newPackageName;
        }
        item.mFloatButtonStyle = obj.optInt(KEY_FLOAT_BUTTON_STYLE, 0);

        // Orientation and touch mode come from the same object through update(JSONObject);
        // subpackage info is attached last.
        item.update(obj);
        item.mSubpackageInfo = parseResult;
        return item;
    }

    /**
     * Fuller counterpart of toJson for local storage: it also writes the install and update flags,
     * the id and key pair nested under KEY_KINFO, and both download URLs. Subpackage info is not
     * written.
     */
    public String toLocalJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(KEY_ID, mId);
        obj.put(KEY_PKG_NAME, mPackageName);
        obj.put(KEY_NEW_PKG_NAME, mNewPackageName);
        obj.put(KEY_APP_NAME, mAppName);
        obj.put(KEY_VERSION_CODE, mVersion);
        obj.put(KEY_VERSION_NAME, mVersionName);
        obj.put(KEY_TITLE, mTitle);
        obj.put(KEY_SIZE, mSize);
        obj.put(KEY_ICON_URL, mServerIconUrl);
        obj.put(KEY_SIGN, mSign);
        obj.put(KEY_MD5, mMd5);
        obj.put(KEY_SUPPORT_STREAM_DOWNLOAD, mSupportStreamDownload);

        obj.put(KEY_LAST_OPEN_TIME, mLastOpenTime);
        obj.put(KEY_INSTALL_TIME, mInstallTime);
        obj.put(KEY_SERVER_STATUS, mServerStatus);
        obj.put(KEY_FLOAT_BUTTON_STYLE, mFloatButtonStyle);
        obj.put(KEY_ADAPT_PROFILE_SCREEN_TYPE, screenAdaptionType);
        obj.put(KEY_TYPE, isGame() ? TYPE_GAME : TYPE_APP);
        obj.put(KEY_INSTALLED, mInstalled);
        obj.put(KEY_HASUPDATE, mHasUpdate);

        JSONObject kinfobj = new JSONObject();
        kinfobj.put(KEY_VIVO_ID, mVivoId);
        kinfobj.put(KEY_VIVO_KEY, mVivoKey);
        obj.put(KEY_KINFO, kinfobj);
        obj.put(KEY_DOWNLOAD_URL, mDownloadUrl);
        obj.put(KEY_PLUGIN_DOWNLOAD_URL, mPluginDownloadUrl);
        return obj.toString();
    }

    /**
     * Reads the toLocalJson format. Unlike the server reader, the version name, install and update
     * flags and both times are assigned only when their key exists, so missing ones keep the
     * constructor defaults.
     */
    public static AppItem generateAppItemFromLocal(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        String packageName = obj.optString(KEY_PKG_NAME);
        String appName = obj.optString(KEY_APP_NAME);

        long id = obj.optLong(KEY_ID, -1);
        int version = obj.optInt(KEY_VERSION_CODE);
        String title = obj.optString(KEY_TITLE);
        String downloadUrl = obj.optString(KEY_DOWNLOAD_URL);
        String pluginDownloadUrl = obj.optString(KEY_PLUGIN_DOWNLOAD_URL);
        long size = obj.optLong(KEY_SIZE);
        String iconUrl = obj.optString(KEY_ICON_URL);
        String sign = obj.optString(KEY_SIGN);
        String md5 = obj.optString(KEY_MD5);
        // Read only as an integer here; a value above 0 enables streaming.
        int supportStreamDownload = obj.optInt(KEY_SUPPORT_STREAM_DOWNLOAD, 0);
        int serverStatus = obj.optInt(KEY_SERVER_STATUS, SERVER_STATUS_NORMAL);
        String vivoId = null;
        String vivoKey = null;
        if (obj.has(KEY_KINFO)) {
            JSONObject subObj = obj.optJSONObject(KEY_KINFO);
            vivoId = subObj.optString(KEY_VIVO_ID);
            vivoKey = subObj.optString(KEY_VIVO_KEY);
        }

        int adaptionType = obj.optInt(KEY_ADAPT_PROFILE_SCREEN_TYPE, 0);
        int type = obj.optInt(KEY_TYPE, TYPE_APP);

        JSONArray subpackageInfo = obj.optJSONArray(KEY_SUBPACKAGE);
        List<SubpackageInfo> parseResult = null;
        if (subpackageInfo != null) {
            parseResult = SubpackageInfo.parseInfosFromServer(subpackageInfo.toString());
        }
        AppItem item = AppItem.create(packageName, appName);
        item.mId = id;
        item.mVersion = version;
        item.mTitle = title;
        item.mDownloadUrl = downloadUrl;
        item.mPluginDownloadUrl = pluginDownloadUrl;
        item.mSize = size;
        item.mServerIconUrl = iconUrl;
        item.mSign = sign;
        item.mMd5 = md5;
        item.mServerStatus = serverStatus;
        item.screenAdaptionType = adaptionType;

        if(obj.has(KEY_VERSION_NAME)){
            item.mVersionName = obj.optString(KEY_VERSION_NAME);
        }

        if (obj.has(KEY_INSTALLED)) {
            item.mInstalled = obj.optBoolean(KEY_INSTALLED);
        }
        if (obj.has(KEY_HASUPDATE)) {
            item.mHasUpdate = obj.optBoolean(KEY_HASUPDATE);
        }

        if(obj.has(KEY_LAST_OPEN_TIME)) {
            item.mLastOpenTime = obj.optLong(KEY_LAST_OPEN_TIME);
        }
        if(obj.has(KEY_INSTALL_TIME)) {
            item.mInstallTime = obj.optLong(KEY_INSTALL_TIME);
        }

        if (!TextUtils.isEmpty(vivoId)) {
            item.mVivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            item.mVivoKey = vivoKey;
        }
        if (supportStreamDownload > 0) {
            item.mSupportStreamDownload = true;
        } else {
            item.mSupportStreamDownload = false;
        }

        String newPackageName = obj.optString(KEY_NEW_PKG_NAME);
        if (!TextUtils.isEmpty(newPackageName)) {
            item.mNewPackageName = newPackageName;
        }
        item.mFloatButtonStyle = obj.optInt(KEY_FLOAT_BUTTON_STYLE, 0);

        item.update(obj);
        item.mSubpackageInfo = parseResult;
        return item;
    }

    /**
     * The one construction point used by every factory in this class.
     */
    static AppItem create(String pkgName, String appName) {
        return new AppItem(pkgName, appName);
    }

    /**
     * Orientation code 1 becomes "landscape", and any other value, including a missing key,
     * becomes "portrait": {"orientation":3} gives portrait. The touch mode is stored as given and
     * defaults to render mode (2).
     */
    void update(JSONObject obj) {
        if (obj == null) {
            return;
        }

        int orientation = obj.optInt(KEY_DEVICE_ORIENTATION, ORIENTATION_PORTRAIT);
        mDeviceOrientation = orientation == ORIENTATION_LANDSCAPE ?
                DEVICE_ORIENTATION_LANDSCAPE : DEVICE_ORIENTATION_PORTRAIT;
        mShouldOptimizeTouch = obj.optInt(KEY_SHOULDOPTIMIZETOUCH, TOUCH_MODE_RENDER);
    }
}
