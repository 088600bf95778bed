/*
 * Holds the metadata for one game package and moves it between four sources: an AppInfo read from
 * the package, a JSON object, a database row and another GameItem. toJson and toContentValues
 * write the item out, and the row's "appInfo" column holds that JSON. generateGameItem(Cursor)
 * rebuilds the item from that JSON and then overlays the row's other columns. update(AppInfo)
 * reports whether any compared field changed. update(GameItem) merges another item in, and most
 * fields keep their current value when the incoming one is empty or not positive. Every factory
 * builds its instance through create before filling fields.
 */
package com.vivo.hybrid.game.runtime.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.GamePluginInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.logging.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from the static generateGameItem factories or create; the protected constructor
 * only sets package and app name, and every other field starts at its declared default.
 */
public class GameItem {
    private static final String TAG = "Game.GameItem";

    private static final String KEY_ID = "id";
    public static final String KEY_PKG_NAME = "package_name";
    private static final String KEY_NEW_PKG_NAME = "new_package_name";
    private static final String KEY_VERSION_CODE = "version_code";
    /**
     * KEY_APP_NAME and KEY_TITLE share one JSON key, so in toJson the later put of mTitle replaces
     * mAppName, and parsing reads the same value into both fields.
     */
    public static final String KEY_APP_NAME = "title_zh";
    private static final String KEY_TITLE = "title_zh";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_SIZE = "size";
    public static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_MD5 = "md5";
    /**
     * Parsing accepts this key as either an int or a boolean; toJson writes it as a boolean.
     */
    private static final String KEY_SUPPORT_STREAM_DOWNLOAD = "isStreamLoad";
    /**
     * The two keys that follow are written inside a nested object stored under KEY_KINFO, not at
     * the top level.
     */
    private static final String KEY_VIVO_ID = "appId";
    private static final String KEY_VIVO_KEY = "appKey";
    private static final String KEY_KINFO = "kinfo";
    private static final String KEY_INSTALLED = "isInstalled";
    private static final String KEY_HASUPDATE = "hasUpdate";
    private static final String KEY_SUBPACKAGE = "sub_rpk_list";
    private static final String KEY_SERVER_STATUS = "status";
    private static final String KEY_RPK_URL_TYPE = "rpk_url_type";
    private static final String KEY_GANE_PLUGINS = "rpk_plugins";
    private static final String KEY_TYPE_NAME = "typeName";

    private static final String KEY_LAST_OPEN_TIME = "last_open_time";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAST_USE_DURATION = "last_use_duration";

    // floatButton style
    private static final String KEY_FLOAT_BUTTON_STYLE = "floatBtn";

    private static final String KEY_SHOULDOPTIMIZETOUCH = "shouldOptimizeTouch";

    private static final String KEY_DOWNLOAD_URL = "download_url";
    private static final String KEY_PLUGIN_DOWNLOAD_URL = "soPath";

    // get screen adaption type
    private static final String KEY_ADAPT_PROFILE_SCREEN_TYPE = "screenAdapter";

    /**
     * Default for mFloatButtonStyle and the fallback when the float button key is missing from
     * JSON.
     */
    private static int NOT_SHOW_FLOAT_BUTTON = 0;
    private static int SHOW_FLOAT_BUTTON_STYLE_1 = 1;

    /**
     * Status codes stored in mServerStatus; update(GameItem) copies the incoming status without
     * any check, so a merge can overwrite it with SERVER_STATUS_NORMAL.
     */
    public static final int SERVER_PACKAGE_NOT_EXIST = -3;
    public static final int SERVER_STATUS_COMPAT = -2;
    public static final int SERVER_STATUS_SOLDOUT = -1;
    public static final int SERVER_STATUS_NORMAL = 0;

    public static final String DEVICE_ORIENTATION_PORTRAIT = "portrait";

    public static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    /**
     * toJson always writes TYPE_GAME under KEY_TYPE, and generateGameItem(JSONObject) returns null
     * for any other type value.
     */
    private static final int TYPE_APP = 1;
    private static final int TYPE_GAME = 2;

    // subpackage type for app and game
    public static final int SUBPKG_TYPE_APP = 2;
    public static final int SUBPKG_TYPE_GAME = 3;

    // subpackage type for plugin of game
    public static final int PLUGIN_TYPE_GAME = 4;
    public static final int SUBPKG_PLUGIN_TYPE_GAME = 5;

    /**
     * Also the fallback type when KEY_TYPE is missing, so JSON with no appType is rejected as not
     * a game.
     */
    public static final int RPK_TYPE_APP = 1;
    private static final String KEY_TYPE = "appType";

    private static final String KEY_SIMPLE_DESC = "desc";
    private static final String KEY_SUB_TYPES = "subTypes";
    private static final String KEY_EDITOR_RECOMMEND = "editorRecommend";
    public static final String KEY_PLAY_COUNT_DESC = "playCountDesc";

    public static final String KEY_LEVEL_PIC = "levelPic";

    public static final String KEY_UNITY_GAME = "unityGame";

    public static final String KEY_RPK_COMPRESS_INFO = "rpkCompressInfo";

    /**
     * The orientation key may hold these ints or a DEVICE_ORIENTATION_* string; update(JSONObject)
     * accepts both forms.
     */
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    private static final String KEY_DEVICE_ORIENTATION = "orientation";

    /**
     * Values for mShouldOptimizeTouch; TOUCH_MODE_RENDER is the default and the fallback when JSON
     * lacks the key.
     */
    private static final int TOUCH_MODE_RESPONSE = 1;
    private static final int TOUCH_MODE_RENDER = 2;

    public static final String KEY_VIRTUAL_PKG = "virtualPkg";

    private String mPackageName;
    private String mAppName;
    private String mNewPackageName;
    private String mVirtualPackageName;
    private String mVivoId;
    private String mVivoKey;
    /**
     * -1 means no id yet; update(GameItem) adopts the other item's id only while this is negative.
     */
    private long mId = -1;
    private int mVersion = 0;
    private String mVersionName;
    private String mTitle;
    protected String mDownloadUrl;
    protected String mPluginDownloadUrl;
    private long mSize;
    private String mServerIconUrl;
    private String mSign;
    private String mMd5;
    private String mSimpleDesc;
    private String mTypeName;
    private String mSubTypes;
    private String mEditorRecommend;
    private String mPlayCountDesc;

    private boolean mInstalled = false;
    private boolean mHasUpdate = false;
    private boolean mSupportStreamDownload = false;
    private boolean mIsUnity = false;
    private List<SubpackageInfo> mSubpackageInfo;
    private GamePluginInfo mGamePluginInfo;
    private int mFloatButtonStyle = NOT_SHOW_FLOAT_BUTTON;
    private long mLastOpenTime = 0;
    private long mInstallTime = 0;
    private long mLastUseDuration = 0;
    /**
     * Starts at RPK_TYPE_APP, but JSON parsing without KEY_RPK_URL_TYPE sets 0, and
     * update(GameItem) ignores values that are not positive.
     */
    private int mRpkUrlType = RPK_TYPE_APP;
    private int mServerStatus = SERVER_STATUS_NORMAL;
    private String mRpkCompressInfo;

    /**
     * Unlike most fields, this is copied from the other item on every merge, whatever its value.
     */
    private int screenAdaptionType = 0;
    private String mDeviceOrientation = DEVICE_ORIENTATION_PORTRAIT;
    private int mShouldOptimizeTouch = TOUCH_MODE_RENDER;

    public boolean isUnity() {
        return mIsUnity;
    }

    public String getDeviceOrientation() {
        return mDeviceOrientation;
    }

    protected GameItem(String pkgName, String appName) {
        mPackageName = pkgName;
        mAppName = appName;

    }

    public boolean isGame() {
        return true;
    }

    /**
     * Returns false right away when appInfo or its raw data is null. Otherwise the installed flag
     * is always set, but that does not count as a change. Example: a stored version 3 and an
     * appInfo with version 4 gives true.
     */
    public boolean update(AppInfo appInfo, boolean installed) {
        boolean hasChange = false;
        if (appInfo != null && appInfo.getRawData() != null) {
            mInstalled = installed;
            // An empty stored title always counts as a change, even when the new name is also
            // empty, so such an item reports true on every call.
            if (TextUtils.isEmpty(mTitle) || !mTitle.equals(appInfo.getName())) {
                mTitle = appInfo.getName();
                hasChange = true;
            }

            if (mVersion != appInfo.getVersionCode()) {
                mVersion = appInfo.getVersionCode();
                hasChange = true;
            }

            if (TextUtils.isEmpty(mVersionName)
                    || !mVersionName.equals(appInfo.getVersionName())) {
                mVersionName = appInfo.getVersionName();
                hasChange = true;
            }

            final String deviceOrientation = appInfo.getDeviceOrientation();
            // TextUtils.equals compares null and non-null values without failing, so a null
            // orientation from appInfo is stored as a change.
            if (!TextUtils.equals(mDeviceOrientation, deviceOrientation)) {
                mDeviceOrientation = deviceOrientation;
                hasChange = true;
            }

            if (updateGamePlugin(appInfo.getGamePluginInfo())) {
                hasChange = true;
            }

            if (updateSubpackageInfos(appInfo.getSubpackageInfos())) {
                hasChange = true;
            }
            // The Unity flag only moves from false to true; a later appInfo with false never
            // clears it.
            if (!mIsUnity) {
                mIsUnity = appInfo.isUnity();
            }
        } else {
            return false;
        }

        return hasChange;
    }

    /**
     * Returns true when the plugin is added, removed or altered. When one side is null the field
     * takes the new reference, which can clear it to null. When both exist, the four fields are
     * copied into the current object, so a holder of the object from getGamePluginInfo sees the
     * new values.
     */
    private boolean updateGamePlugin(GamePluginInfo gameplugin) {
        if (mGamePluginInfo == null && gameplugin == null) {
            // both not exist
            return false;
        } else if (gameplugin != null && mGamePluginInfo != null) {
            if (mGamePluginInfo.getName().equals(gameplugin.getName()) &&
                    mGamePluginInfo.getProvider().equals(gameplugin.getProvider())
                    && mGamePluginInfo.getVersion().equals(gameplugin.getVersion())
                    && mGamePluginInfo.getPath().equals(gameplugin.getPath())) {
                return false;
            }
            mGamePluginInfo.setName(gameplugin.getName());
            mGamePluginInfo.setProvider(gameplugin.getProvider());
            mGamePluginInfo.setPath(gameplugin.getPath());
            mGamePluginInfo.setVersion(gameplugin.getVersion());
        } else {
            mGamePluginInfo = gameplugin;
        }

        return true;
    }

    /**
     * A null list means no change, and a first list is adopted as is. After that, only the root of
     * entries with a matching name is updated. New names are never added, and any match counts as
     * a change even when the root is the same. Example: current [a, b] with incoming [b, c]
     * updates b's root only and returns true.
     */
    private boolean updateSubpackageInfos(List<SubpackageInfo> subpackageInfos) {
        boolean hasChange = false;
        if (subpackageInfos == null) {
            return false;
        }

        if (mSubpackageInfo == null) {
            mSubpackageInfo = subpackageInfos;
            return true;
        }

        for (SubpackageInfo newInfo : subpackageInfos) {
            SubpackageInfo sameInfo = SubpackageInfo.getTargetSubpackage(
                    mSubpackageInfo, newInfo.getName());
            if (sameInfo == null) {
                continue;
            }
            sameInfo.setRoot(newInfo.getRoot());
            hasChange = true;
        }

        return hasChange;
    }

    /**
     * Writes every persisted field to a flat JSON string. With Android's org.json, putting a null
     * value removes the key, so null strings are left out. generateGameItem(JSONObject) reads this
     * format back, and toContentValues stores it in the "appInfo" column.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(KEY_ID, mId);
        json.put(KEY_PKG_NAME, mPackageName);
        json.put(KEY_NEW_PKG_NAME, mNewPackageName);
        json.put(KEY_VIRTUAL_PKG, mVirtualPackageName);
        json.put(KEY_APP_NAME, mAppName);
        json.put(KEY_VERSION_CODE, mVersion);
        json.put(KEY_VERSION_NAME, mVersionName);
        json.put(KEY_TITLE, mTitle);
        json.put(KEY_SIZE, mSize);
        json.put(KEY_ICON_URL, mServerIconUrl);
        json.put(KEY_SIGN, mSign);
        json.put(KEY_MD5, mMd5);
        json.put(KEY_SUPPORT_STREAM_DOWNLOAD, mSupportStreamDownload);
        json.put(KEY_LAST_OPEN_TIME, mLastOpenTime);
        json.put(KEY_INSTALL_TIME, mInstallTime);
        json.put(KEY_LAST_USE_DURATION, mLastUseDuration);
        json.put(KEY_SERVER_STATUS, mServerStatus);
        json.put(KEY_FLOAT_BUTTON_STYLE, mFloatButtonStyle);
        // iner screen adaption
        json.put(KEY_ADAPT_PROFILE_SCREEN_TYPE, screenAdaptionType);
        // Always writes the game type so the result passes the type check in
        // generateGameItem(JSONObject).
        json.put(KEY_TYPE, TYPE_GAME);
        json.put(KEY_DEVICE_ORIENTATION, mDeviceOrientation);
        json.put(KEY_SHOULDOPTIMIZETOUCH, mShouldOptimizeTouch);

        json.put(KEY_SIMPLE_DESC, mSimpleDesc);
        json.put(KEY_INSTALLED, mInstalled);
        json.put(KEY_HASUPDATE, mHasUpdate);
        // appId and appKey are nested under KEY_KINFO, matching how generateGameItem(JSONObject)
        // reads them.
        JSONObject inner = new JSONObject();
        inner.put(KEY_VIVO_ID, mVivoId);
        inner.put(KEY_VIVO_KEY, mVivoKey);
        json.put(KEY_KINFO, inner);
        json.put(KEY_DOWNLOAD_URL, mDownloadUrl);
        json.put(KEY_PLUGIN_DOWNLOAD_URL, mPluginDownloadUrl);
        json.put(KEY_RPK_COMPRESS_INFO, mRpkCompressInfo);
        json.put(KEY_RPK_URL_TYPE, mRpkUrlType);
        json.put(KEY_SUBPACKAGE, SubpackageInfo.toJson(mSubpackageInfo));
        json.put(KEY_GANE_PLUGINS, GamePluginInfo.toJson(mGamePluginInfo));

        json.put(KEY_TYPE_NAME, mTypeName);
        json.put(KEY_SUB_TYPES, mSubTypes);
        json.put(KEY_EDITOR_RECOMMEND, mEditorRecommend);
        json.put(KEY_PLAY_COUNT_DESC, mPlayCountDesc);
        return json.toString();
    }

    /**
     * Reads only orientation and touch mode. Orientation accepts the string "landscape" or the int
     * ORIENTATION_LANDSCAPE. Example: "landscape" or 1 gives landscape, while "portrait", 2 or a
     * missing key gives portrait, because optInt then falls back to ORIENTATION_PORTRAIT.
     */
    void update(JSONObject json) {
        if (json == null) {
            return;
        }

        if (GameItem.DEVICE_ORIENTATION_LANDSCAPE.equals(json.optString(
                KEY_DEVICE_ORIENTATION, GameItem.DEVICE_ORIENTATION_PORTRAIT))) {
            mDeviceOrientation = GameItem.DEVICE_ORIENTATION_LANDSCAPE;
        } else {
            // A numeric value such as 1 reaches this branch because optString turns it into "1",
            // which does not equal "landscape".
            int rotate = json.optInt(KEY_DEVICE_ORIENTATION,
                    GameItem.ORIENTATION_PORTRAIT);
            mDeviceOrientation = rotate == GameItem.ORIENTATION_LANDSCAPE ? GameItem.DEVICE_ORIENTATION_LANDSCAPE
                    : GameItem.DEVICE_ORIENTATION_PORTRAIT;
        }

        mShouldOptimizeTouch = json.optInt(KEY_SHOULDOPTIMIZETOUCH,
                TOUCH_MODE_RENDER);
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The Boolean is unboxed, so a null argument throws NullPointerException.
     */
    public void setSupportStreamDownload(Boolean supportStreamDownload) {
        mSupportStreamDownload = supportStreamDownload;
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

    public void setLastOpenTime(long lastOpenTime) {
        mLastOpenTime = lastOpenTime;
    }

    public void setInstallTime(long installTime) {
        mInstallTime = installTime;
    }

    public long getLastOpenTime() {
        return mLastOpenTime;
    }

    public long getInstallTime() {
        return mInstallTime;
    }

    public long getLastUseDuration() {
        return mLastUseDuration;
    }

    public String getRpkCompressInfo() {
        return mRpkCompressInfo;
    }

    public void setLastUseDuration(long duration) {
        mLastUseDuration = duration;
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

    public void setInstalled(boolean installed) {
        this.mInstalled = installed;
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

    public GamePluginInfo getGamePluginInfo() {
        return mGamePluginInfo;
    }

    public void setGamePluginInfo(GamePluginInfo gamePlugin) {
        mGamePluginInfo = gamePlugin;
    }

    public int getRpkUrlType() {
        return mRpkUrlType;
    }

    public void setRpkUrlType(int type) {
        mRpkUrlType = type;
    }

    public int getServerStatus() {
        return mServerStatus;
    }

    /**
     * Never returns null; a missing icon URL comes back as an empty string.
     */
    public String getServerIconUrl() {
        return mServerIconUrl == null ? "" : mServerIconUrl;
    }

    /**
     * Both values are set together or neither is: if either one is empty, the current id and key
     * stay unchanged.
     */
    public void setVivoId(String id, String key) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
            mVivoId = id;
            mVivoKey = key;
        }
    }

    public String getSimpleDesc() {
        return mSimpleDesc;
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

    public void setNewPackageName(String packageName) {
        mNewPackageName = packageName;
    }

    public String getVirtualPackageName() {
        return mVirtualPackageName;
    }

    public void setVirtualPackageName(String packageName) {
        mVirtualPackageName = packageName;
    }

    public int getFloatButtonStyle() {
        return mFloatButtonStyle;
    }

    public void setFloatButtonStyle(int style) {
        mFloatButtonStyle = style;
    }

    public void setScreenAdaptionType(int type) {
        screenAdaptionType = type;
    }

    public int getScreenAdaptionType() {
        return screenAdaptionType;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }

    public String getSubTypes() {
        return mSubTypes;
    }

    public void setSubTypes(String subTypes) {
        this.mSubTypes = subTypes;
    }

    public String getEditorRecommend() {
        return mEditorRecommend;
    }

    public void setEditorRecommend(String editorRecommend) {
        this.mEditorRecommend = editorRecommend;
    }

    public String getPlayCountDesc() {
        return mPlayCountDesc;
    }

    public void setPlayCountDesc(String playCountDesc) {
        this.mPlayCountDesc = playCountDesc;
    }

    /**
     * Merges another item for the same package into this one. On a package mismatch it logs with a
     * new Throwable to record the call stack, and it returns without logging when item is null.
     * Version code, plugin download URL, installed and update flags, times, duration, orientation,
     * touch mode and the Unity flag are not merged.
     */
    public void update(GameItem item) {
        if (item == null || !mPackageName.equals(item.getPackageName())) {
            if (item != null) {
                LogUtils.logError(TAG, "update, pkg name mismatched, "
                        + "mPackageName = " + mPackageName + ", " + "pkgName = "
                        + item.getPackageName(), new Throwable());
            }

            return;
        }

        // The first known id sticks; a later item's id never replaces an id that has been set.
        if (mId < 0) {
            mId = item.getId();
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
        if (!TextUtils.isEmpty(item.mSign)) {
            mSign = item.mSign;
        }
        if (!TextUtils.isEmpty(item.mMd5)) {
            mMd5 = item.mMd5;
        }
        if (!TextUtils.isEmpty(item.mVivoId)) {
            mVivoId = item.mVivoId;
        }
        if (!TextUtils.isEmpty(item.mRpkCompressInfo)) {
            mRpkCompressInfo = item.mRpkCompressInfo;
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

        if (!TextUtils.isEmpty(item.mVirtualPackageName)) {
            mVirtualPackageName = item.mVirtualPackageName;
        }
        // 0 is a valid style, which hides the float button, so only negative values are skipped.
        if (item.mFloatButtonStyle >= 0) {
            mFloatButtonStyle = item.mFloatButtonStyle;
        }
        // These three fields are copied from the other item without any emptiness check.
        mSupportStreamDownload = item.mSupportStreamDownload;
        mServerStatus = item.mServerStatus;
        screenAdaptionType = item.screenAdaptionType;
        // The other item's list reference is shared rather than copied, and an empty or null list
        // keeps the current one.
        if (!ListUtils.isEmpty(item.mSubpackageInfo)) {
            mSubpackageInfo = item.mSubpackageInfo;
        }
        if (item.mGamePluginInfo != null) {
            mGamePluginInfo = item.mGamePluginInfo;
        }
        // Copied even when empty or null, so a merge can clear the description.
        mSimpleDesc = item.mSimpleDesc;
        // 0, which JSON parsing yields when the key is missing, does not replace the current URL
        // type.
        if (item.mRpkUrlType > 0) {
            mRpkUrlType = item.mRpkUrlType;
        }
        if (!TextUtils.isEmpty(item.mTypeName)) {
            mTypeName = item.mTypeName;
        }
        if (!TextUtils.isEmpty(item.mSubTypes)) {
            mSubTypes = item.mSubTypes;
        }
        if (!TextUtils.isEmpty(item.mEditorRecommend)) {
            mEditorRecommend = item.mEditorRecommend;
        }
        if (!TextUtils.isEmpty(item.mPlayCountDesc)) {
            mPlayCountDesc = item.mPlayCountDesc;
        }

    }

    /**
     * Returns null when there is no package name. The change result of update is ignored because a
     * new item has nothing to compare against.
     */
    public static GameItem generateGameItem(AppInfo appInfo, boolean installed) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackage())) {
            return null;
        }

        GameItem item = create(appInfo.getPackage(), appInfo.getName());
        item.update(appInfo, installed);
        return item;
    }

    /**
     * Every factory builds its instance through this single point before filling the fields.
     */
    static GameItem create(String pkgName, String appName) {
        return new GameItem(pkgName, appName);
    }

    /**
     * Reads all values first, then returns null unless the type is TYPE_GAME; JSON missing appType
     * falls back to RPK_TYPE_APP and is rejected. Missing strings become "" through optString,
     * while version name, installed, update and time fields keep their defaults unless their keys
     * are present.
     */
    public static GameItem generateGameItem(JSONObject json) {
        if (json == null) {
            return null;
        }

        String pkgName = json.optString(KEY_PKG_NAME);
        String appName = json.optString(KEY_APP_NAME);
        long id = json.optLong(KEY_ID, -1);
        int version = json.optInt(KEY_VERSION_CODE);
        String title = json.optString(KEY_TITLE);
        String url = json.optString(KEY_DOWNLOAD_URL);
        String pluginurl = json.optString(KEY_PLUGIN_DOWNLOAD_URL);

        long size = json.optLong(KEY_SIZE);
        String icon = json.optString(KEY_ICON_URL);
        String sign = json.optString(KEY_SIGN);
        String md5 = json.optString(KEY_MD5);
        // Handles both forms: an int is used directly, and a boolean or "true" string fails optInt
        // and falls back to the optBoolean result. Example: true gives 1, 0 gives 0.
        int supportStreamDownload = json.optInt(KEY_SUPPORT_STREAM_DOWNLOAD,
                json.optBoolean(KEY_SUPPORT_STREAM_DOWNLOAD) ? 1 : 0);
        int serverStatus = json.optInt(KEY_SERVER_STATUS, 0);
        String rpkCompressInfo = json.optString(KEY_RPK_COMPRESS_INFO);

        // The key and id default to null and are applied further down only when non-empty.
        boolean hasKInfo = json.has(KEY_KINFO);
        String vivoId = null;
        String vivoKey = null;
        if (hasKInfo) {
            JSONObject kinfo = json.optJSONObject(KEY_KINFO);
            vivoId = kinfo.optString(KEY_VIVO_ID);
            vivoKey = kinfo.optString(KEY_VIVO_KEY);
        }

        int screenAdaption = json.optInt(KEY_ADAPT_PROFILE_SCREEN_TYPE, 0);

        if (TYPE_GAME != json.optInt(KEY_TYPE, RPK_TYPE_APP)) {
            return null;
        }

        GameItem item = create(pkgName, appName);
        item.mId = id;
        item.mVersion = version;
        item.mTitle = title;
        item.mDownloadUrl = url;
        item.mPluginDownloadUrl = pluginurl;
        item.mSize = size;
        item.mServerIconUrl = icon;
        item.mSign = sign;
        item.mMd5 = md5;
        item.mServerStatus = serverStatus;
        item.screenAdaptionType = screenAdaption;
        item.mRpkCompressInfo = rpkCompressInfo;
        JSONArray subpackageInfos = json.optJSONArray(KEY_SUBPACKAGE);
        if (subpackageInfos != null) {
            item.mSubpackageInfo = SubpackageInfo
                    .parseInfosFromServer(subpackageInfos.toString());
        }

        // Defaults to 0 here when the key is missing, not to the field's initial RPK_TYPE_APP.
        item.mRpkUrlType = json.optInt(KEY_RPK_URL_TYPE);

        JSONObject pluginInfos = json.optJSONObject(KEY_GANE_PLUGINS);
        if (pluginInfos != null) {
            item.mGamePluginInfo = GamePluginInfo
                    .parseInfoFromCursor(pluginInfos);
        }
        // Reading these keys only when present keeps the field defaults, such as false and 0, for
        // older JSON that lacks them.
        if (json.has(KEY_VERSION_NAME)) {
            item.mVersionName = json.optString(KEY_VERSION_NAME);
        }
        if (json.has(KEY_INSTALLED)) {
            item.mInstalled = json.optBoolean(KEY_INSTALLED);
        }
        if (json.has(KEY_HASUPDATE)) {
            item.mHasUpdate = json.optBoolean(KEY_HASUPDATE);
        }
        if (json.has(KEY_LAST_OPEN_TIME)) {
            item.mLastOpenTime = json.optLong(KEY_LAST_OPEN_TIME);
        }
        if (json.has(KEY_INSTALL_TIME)) {
            item.mInstallTime = json.optLong(KEY_INSTALL_TIME);
        }
        if (!TextUtils.isEmpty(vivoId)) {
            item.mVivoId = vivoId;
        }
        if (!TextUtils.isEmpty(vivoKey)) {
            item.mVivoKey = vivoKey;
        }

        // Any positive value turns stream download on; 0 or a negative value turns it off.
        if (supportStreamDownload > 0) {
            item.mSupportStreamDownload = true;
        } else {
            item.mSupportStreamDownload = false;
        }

        String newPackageName = json.optString(KEY_NEW_PKG_NAME);
        if (!TextUtils.isEmpty(newPackageName)) {
            item.mNewPackageName = newPackageName;
        }

        String virtualPkg = json.optString(KEY_VIRTUAL_PKG);
        if (!TextUtils.isEmpty(virtualPkg)) {
            item.mVirtualPackageName = virtualPkg;
        }

        item.mFloatButtonStyle = json.optInt(KEY_FLOAT_BUTTON_STYLE,
                NOT_SHOW_FLOAT_BUTTON);

        item.mSimpleDesc = json.optString(KEY_SIMPLE_DESC);
        item.mTypeName = json.optString(KEY_TYPE_NAME);
        item.mSubTypes = json.optString(KEY_SUB_TYPES);
        item.mEditorRecommend = json.optString(KEY_EDITOR_RECOMMEND);
        item.mPlayCountDesc = json.optString(KEY_PLAY_COUNT_DESC);
        // Runs last to set orientation and touch mode from the same JSON, including the string or
        // int orientation forms.
        item.update(json);
        return item;
    }

    /**
     * Fills a row: the package goes in "appId", and the full JSON in "appInfo" only if
     * serialization succeeded. A few fields are also written as their own columns, and
     * generateGameItem(Cursor) later prefers those columns over the JSON. vivoId and vivoKey are
     * added only when non-empty.
     */
    public void toContentValues(ContentValues cv) {
        cv.put("appId", mPackageName);
        cv.put("newPackageName", mNewPackageName);

        String json = null;
        try {
            json = toJson();
        } catch (JSONException e) {
            LogUtils.logError(TAG, "toContentValues exception: ", e);
        }
        if (!TextUtils.isEmpty(json)) {
            cv.put("appInfo", json);
        }
        cv.put("lastUseTime", mLastOpenTime);
        cv.put("installTime", mInstallTime);
        cv.put("hasUpdate",
                mHasUpdate ? 1 : 0);
        if (!TextUtils.isEmpty(mVivoId)) {
            cv.put("vivoId", mVivoId);
        }
        if (!TextUtils.isEmpty(mVivoKey)) {
            cv.put("vivoKey", mVivoKey);
        }
        cv.put("floatButtonStyle",
                mFloatButtonStyle);
        cv.put("screenAdapter",
                screenAdaptionType);
        cv.put("supportStreamDownload",
                mSupportStreamDownload);
        cv.put("lastUseDuration",
                mLastUseDuration);
    }

    /**
     * Needs a cursor on a row with the columns written by toContentValues. An empty package,
     * unparsable or non-game JSON, or a JSON package that differs from the "appId" column all give
     * null. Otherwise the column values overlay the JSON values.
     */
    public static GameItem generateGameItem(Cursor cursor) {
        final int pkgIndex = cursor.getColumnIndex("appId");
        String pkgName = cursor.getString(pkgIndex);
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils.logInfo(TAG, "generateGameInfo " + pkgName + " is empty");
            return null;
        }

        final int infoIndex = cursor
                .getColumnIndex("appInfo");
        String json = cursor.getString(infoIndex);

        JSONObject jSON;
        GameItem game = null;
        try {
            jSON = new JSONObject(json);
            game = generateGameItem(jSON);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "generateGameInfo exception: ", e);
        }
        if (game == null) {
            return null;
        }

        // The package from the JSON must match the row key; a mismatch is logged as a "what a
        // terrible failure" error and the row is dropped.
        if (!game.getPackageName().equals(pkgName)) {
            LogUtils.logWtf(TAG, "update, pkg name mismatched, db pkg = "
                    + pkgName + ", " + "json pkg = " + game.getPackageName());
            return null;
        }

        final int lastUseTimeIndex = cursor
                .getColumnIndex("lastUseTime");
        final int installTimeIndex = cursor
                .getColumnIndex("installTime");
        long lastUseTime = cursor.getLong(lastUseTimeIndex);
        long installTime = cursor.getLong(installTimeIndex);
        // Only positive column values replace the times read from JSON, so 0 in a column keeps the
        // JSON value.
        if (lastUseTime > 0) {
            game.mLastOpenTime = lastUseTime;
        }
        if (installTime > 0) {
            game.mInstallTime = installTime;
        }
        final int updateIndex = cursor
                .getColumnIndex("hasUpdate");
        // Always set from the column: 1 means true, and any other value, including 0, means false.
        game.mHasUpdate = cursor.getInt(updateIndex) == 1;
        final int vivoIdIndex =
                cursor.getColumnIndex("vivoId");
        String vivoId = cursor.getString(vivoIdIndex);
        if (!TextUtils.isEmpty(vivoId)) {
            game.mVivoId = vivoId;
        }
        final int vivoKeyIndex =
                cursor.getColumnIndex("vivoKey");
        String vivoKey = cursor.getString(vivoKeyIndex);
        if (!TextUtils.isEmpty(vivoKey)) {
            game.mVivoKey = vivoKey;
        }

        // This column holds the new package name, which goes to mNewPackageName when non-empty.
        final int appNameIndex =
                cursor.getColumnIndex("newPackageName");
        String appName = cursor.getString(appNameIndex);
        if (!TextUtils.isEmpty(appName)) {
            game.mNewPackageName = appName;
        }

        final int floatButtonStyle = cursor
                .getColumnIndex("floatButtonStyle");
        int infoFloatButtonStyle = cursor.getInt(floatButtonStyle);
        // Non-negative column values win over the JSON style, and 0, which hides the button,
        // counts as valid.
        if (infoFloatButtonStyle >= 0) {
            game.mFloatButtonStyle = infoFloatButtonStyle;
        }

        final int inerScreenAdaption = cursor
                .getColumnIndex("screenAdapter");
        int screenAdaptionInfo = cursor.getInt(inerScreenAdaption);
        if (screenAdaptionInfo >= 0) {
            game.screenAdaptionType = screenAdaptionInfo;
        }

        final int lastUseTimeDurationIndex = cursor
                .getColumnIndex("lastUseDuration");
        long duration = cursor.getLong(lastUseTimeDurationIndex);
        // Only a positive stored duration replaces the default of 0.
        if (duration > 0) {
            game.mLastUseDuration = duration;
        }

        return game;
    }
}
