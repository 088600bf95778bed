package com.vivo.hybrid.game.runtime.hapjs.model;

import android.content.Context;

import com.vivo.hybrid.game.runtime.brivirel.model.GamePluginInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A game's manifest (manifest.json of its package): package, name, icon, versions, orientation,
 * type, subpackages, plugin, config and the switches the runtime reads.
 */
public class AppInfo {
    private static final String TAG = "AppInfo";

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_MIN_PLATFORM_VERSION = "minPlatformVersion";
    private static final String KEY_DEVICE_ORIENTATION = "deviceOrientation";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SUBPACKAGES = "subpackages";
    private static final String KEY_PLUGINS = "plugins";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_WORKERS = "workers";
    private static final String KEY_BUILD_TYPE = "buildType";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_HOME_PAGE = "homePage";
    private static final String KEY_UNITY = "unity";
    private static final String KEY_VAO = "vao";
    private static final String KEY_PAD = "pad";
    private static final String KEY_FOLD = "fold";
    private static final String KEY_TOUCH_MISTAKE = "touchMistake";
    private static final String TYPE_GAME = "game";

    private JSONObject mRawData;
    private String mPackage;
    private String mName;
    private String mIcon;
    private String mVersionName;
    private int mVersionCode;
    private int mMinPlatformVersion;
    private String mDeviceOrientation;
    private String mType;
    private List<SubpackageInfo> mSubpackageInfos;
    private GamePluginInfo mGamePluginInfo;
    private ConfigInfo mConfigInfo;
    private String mWorkerPath;
    private String mBuildType;
    private String mAppKey;
    private String mAppId;
    private String mHomePage;
    private boolean mUnity;
    private boolean mVao;
    private boolean mPad;
    private boolean mFold;
    private boolean mTouchMistake;

    /** The manifest in file; null when it cannot be read or parsed. */
    public static AppInfo fromFile(Context context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return fromString(context,
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.logError(TAG, "fail to read manifest " + file, e);
            return null;
        }
    }

    /** The manifest written in json; null when it does not parse. */
    public static AppInfo fromString(Context context, String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            LogUtils.logError(TAG, "fail to parse manifest", e);
            return null;
        }
    }

    private static AppInfo parse(JSONObject json) {
        AppInfo info = new AppInfo();
        info.mRawData = json;
        info.mPackage = json.optString(KEY_PACKAGE);
        info.mName = json.optString(KEY_NAME);
        info.mIcon = json.optString(KEY_ICON);
        info.mVersionName = json.optString(KEY_VERSION_NAME);
        info.mVersionCode = json.optInt(KEY_VERSION_CODE);
        info.mMinPlatformVersion = json.optInt(KEY_MIN_PLATFORM_VERSION);
        info.mDeviceOrientation = json.optString(KEY_DEVICE_ORIENTATION);
        info.mType = json.optString(KEY_TYPE);
        if (json.has(KEY_SUBPACKAGES)) {
            info.mSubpackageInfos =
                    SubpackageInfo.parseInfosFromManifest(json.optJSONArray(KEY_SUBPACKAGES));
        }
        info.mGamePluginInfo = GamePluginInfo.parseInfoFromManifest(json.optJSONObject(KEY_PLUGINS));
        JSONObject config = json.optJSONObject(KEY_CONFIG);
        info.mConfigInfo = config == null ? null : new ConfigInfo(config);
        info.mWorkerPath = json.optString(KEY_WORKERS);
        info.mBuildType = json.optString(KEY_BUILD_TYPE);
        info.mAppKey = json.optString(KEY_APP_KEY);
        info.mAppId = json.optString(KEY_APP_ID);
        info.mHomePage = json.optString(KEY_HOME_PAGE);
        info.mUnity = json.optBoolean(KEY_UNITY);
        info.mVao = json.optBoolean(KEY_VAO);
        info.mPad = json.optBoolean(KEY_PAD);
        info.mFold = json.optBoolean(KEY_FOLD);
        info.mTouchMistake = json.optBoolean(KEY_TOUCH_MISTAKE);
        return info;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int getMinPlatformVersion() {
        return mMinPlatformVersion;
    }

    public String getDeviceOrientation() {
        return mDeviceOrientation;
    }

    public String getType() {
        return mType;
    }

    public boolean isGame() {
        return TYPE_GAME.equals(mType);
    }

    public List<SubpackageInfo> getSubpackageInfos() {
        return mSubpackageInfos;
    }

    public GamePluginInfo getGamePluginInfo() {
        return mGamePluginInfo;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public String getWorkerPath() {
        return mWorkerPath;
    }

    public String getBuildType() {
        return mBuildType;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getHomePage() {
        return mHomePage;
    }

    public boolean isUnity() {
        return mUnity;
    }

    public boolean isVao() {
        return mVao;
    }

    public boolean isPad() {
        return mPad;
    }

    public boolean isFold() {
        return mFold;
    }

    /** Whether the manifest asks for touches at the side edges in portrait to be filtered out. */
    public boolean isTouchMistake() {
        return mTouchMistake;
    }
}
