/*
 * Models a quick game's launch data: package name, version code, screen orientation, rpk URL type,
 * download URL and a raw compression-info string. generateGameInfo fills an instance from a JSON
 * string. isInvalid then checks that the required fields hold non-zero, non-empty values.
 * getZstdInfo passes the compression string, URL type and download URL to ZstdInfo to find a
 * compressed package for that URL.
 */
package com.vivo.hybrid.game.runtime.model;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import org.json.JSONObject;

/**
 * 快游戏信息
 */

public class GameInfo {
    private static final String TAG = "GameInfo";
    private String mPkgName;

    private int mGameVersionCode;
    private int mGameDeviceOrientation;
    private int mGameRpkUrlType;
    /**
     * Raw JSON array text read from the rpkCompressInfo key. It has no setter and only
     * generateGameInfo assigns it, so an instance built through the constructor keeps it null and
     * getZstdInfo returns null.
     */
    private String mRpkCompressInfo;
    private String mGameDownloadUrl;

    private static final String KEY_GAME_VERSION_CODE = "gameVersionCode";
    private static final String KEY_GAME_SCREEN_ORIENT = "screenOrient";
    private static final String KEY_GAME_RPK_URL_TYPE = "rpkUrlType";
    private static final String KEY_GAME_DOWNLOAD_URL = "downloadUrl";

    public GameInfo(String pkgName) {
        mPkgName = pkgName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public int getGameVersionCode() {
        return mGameVersionCode;
    }

    public void setGameVersionCode(int mGameVersionCode) {
        this.mGameVersionCode = mGameVersionCode;
    }

    public int getGameDeviceOrientation() {
        return mGameDeviceOrientation;
    }

    public void setGameDeviceOrientation(int mGameDeviceOrientation) {
        this.mGameDeviceOrientation = mGameDeviceOrientation;
    }

    public int getGameRpkUrlType() {
        return mGameRpkUrlType;
    }

    public void setGameRpkUrlType(int mGameRpkUrlType) {
        this.mGameRpkUrlType = mGameRpkUrlType;
    }

    public String getGameDownloadUrl() {
        return mGameDownloadUrl;
    }

    public void setGameDownloadUrl(String mGameDownloadUrl) {
        this.mGameDownloadUrl = mGameDownloadUrl;
    }

    /**
     * Reparses mRpkCompressInfo on every call and returns null unless a zstd entry names the
     * current download URL, so changing the download URL can change the result.
     */
    public ZstdInfo getZstdInfo() {
        return ZstdInfo.getZstdInfo(mRpkCompressInfo, mGameRpkUrlType, mGameDownloadUrl);
    }


    /**
     * Returns null for an empty package name or on any exception while reading. Examples are
     * zstdData that is not a JSON object, or one lacking screenOrient, rpkUrlType, gameVersionCode
     * or downloadUrl, since getInt and getString throw when a key is absent. rpkCompressInfo is
     * optional and becomes an empty string when missing.
     */
    public static GameInfo generateGameInfo(String pkgName, String zstdData) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(zstdData);
            GameInfo gameInfo = new GameInfo(pkgName);
            gameInfo.mGameDeviceOrientation = jsonObject.getInt(KEY_GAME_SCREEN_ORIENT);
            gameInfo.mGameRpkUrlType = jsonObject.getInt(KEY_GAME_RPK_URL_TYPE);
            gameInfo.mGameVersionCode = jsonObject.getInt(KEY_GAME_VERSION_CODE);
            gameInfo.mGameDownloadUrl = jsonObject.getString(KEY_GAME_DOWNLOAD_URL);
            gameInfo.mRpkCompressInfo = jsonObject.optString("rpkCompressInfo");
            return gameInfo;
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "generateGameInfo failed.");
        }

        return null;
    }

    /**
     * A zero in any of the three int fields, or an empty download URL, counts as missing. For
     * example, JSON with screenOrient 0 parses but is reported invalid. The compression info is
     * not checked.
     */
    public static boolean isInvalid(GameInfo gameInfo) {
        return gameInfo == null ||
                gameInfo.getGameDeviceOrientation() == 0 ||
                gameInfo.getGameRpkUrlType() == 0 ||
                gameInfo.getGameVersionCode() == 0 ||
                TextUtils.isEmpty(gameInfo.getGameDownloadUrl());
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "mPkgName='" + mPkgName + '\'' +
                ", mGameVersionCode=" + mGameVersionCode +
                ", mGameDeviceOrientation=" + mGameDeviceOrientation +
                ", mGameRpkUrlType=" + mGameRpkUrlType +
                ", mRpkCompressInfo=" + mRpkCompressInfo +
                ", mGameDownloadUrl='" + mGameDownloadUrl + '\'' +
                '}';
    }
}
