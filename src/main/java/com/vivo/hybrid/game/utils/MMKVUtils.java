package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.logging.LogUtils;

/**
 * MMKV 工具类 保护门 防止 MMKV 出现问题导致崩溃
 */
public class MMKVUtils {

    private static String defaultName = "";
    /**
     * Decrypted on first use and cached. While empty, every call retries.
     */
    private static String userInfoKey = "";

    private static volatile MMKVUtils sInstance;

    public static MMKVUtils getInstance() {
        if (sInstance == null) {
            synchronized (MMKVUtils.class) {
                if (sInstance == null) {
                    sInstance = new MMKVUtils();
                }
            }
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        getDefaultMMKV().encode(key, value);
    }

    public String getString(String key, String defaultValue) {
        return getDefaultMMKV().decodeString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getDefaultMMKV().encode(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getDefaultMMKV().decodeBool(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getDefaultMMKV().encode(key, value);
    }

    public long getLong(String key) {
        return getDefaultMMKV().decodeLong(key);
    }

    public long getLong(String key, long defaultValue) {
        return getDefaultMMKV().decodeLong(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getDefaultMMKV().encode(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return getDefaultMMKV().decodeInt(key, defaultValue);
    }

    /**
     * 广告来源 按 appId 存入广告来源 MMKV
     */
    public void setAdOrigin(String appId, String adOrigin) {
        getForAdOriginInfoMMKV().encode(appId, adOrigin);
    }

    public String getAdOrigin(String appId) {
        return getForAdOriginInfoMMKV().decodeString(appId, "");
    }


    /**
     * 获取默认的 MMKV
     *
     * @return 默认的 MMKV
     */
    public static MMKV getDefaultMMKV() {
        try {
            return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        } catch (Exception e) {
            LogUtils.logWtf("MMKVUtils", e.getMessage());
            // A single retry with the same arguments. A second failure propagates.
            return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        }
    }

    /**
     * 打开 MMKV
     *
     * @param name     name
     * @param mode     mode
     * @param cryptKey cryptKey
     * @param rootPath rootPath
     * @return 打开的 MMKV
     */
    public static MMKV openMMKV(String name, int mode, String cryptKey, String rootPath) {
        try {
            return MMKV.mmkvWithID(name, mode, cryptKey, rootPath);
        } catch (Exception e) {
            LogUtils.logWtf("MMKVUtils", e.getMessage());
            // The retry always uses MULTI_PROCESS_MODE, whatever mode was requested. A second
            // failure propagates.
            return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE, cryptKey, rootPath);
        }
    }

    /**
     * 打开 MMKV
     *
     * @param name     name
     * @param mode     mode
     * @param cryptKey cryptKey
     * @return 打开的 MMKV
     */
    public static MMKV openMMKVWithDir(String name, int mode, String cryptKey) {
        try {
            return MMKV.mmkvWithID(name, mode, cryptKey);
        } catch (Exception e) {
            LogUtils.logWtf("MMKVUtils", e.getMessage());
            return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE, cryptKey);
        }
    }

    /**
     * 打开 MMKV
     *
     * @param name name
     * @param mode mode
     * @return 打开的 MMKV
     */
    public static MMKV openMMKVByName(String name, int mode) {
        try {
            return MMKV.mmkvWithID(name, mode);
        } catch (Exception e) {
            LogUtils.logWtf("MMKVUtils", e.getMessage());
            return MMKV.mmkvWithID(name, MMKV.MULTI_PROCESS_MODE);
        }
    }

    /**
     * 获取用户 MMKV
     *
     * @return 用户 MMKV
     */
    public static MMKV getUserInfoMMKV() {
        if (TextUtils.isEmpty(userInfoKey)) {
            try {
                // If decryption fails, the store below is still opened with whatever key is
                // currently held.
                userInfoKey = SecuritySdkManager.aesDecryptString("ACkAAAAAdUR2CAABGWpuaXNnbWFpbkBjb20udml2by5oeWJyaWQAAgVBItyeAMnK3Rp46PFDUd-yPdfARW8pU6f9ZvJeuAMbJQ");
            } catch (Exception e) {
                LogUtils.logError("MMKVUtils", "getUserInfoMMKV error ", e);
            }

        }
        return openMMKVWithDir("userInfo", 2, userInfoKey);
    }

    /**
     * 获取启动记录 MMKV
     *
     * @return 启动记录 MMKV
     */
    public static MMKV getStartRecordMMKV() {
        return openMMKVWithDir("startRecord", MMKV.MULTI_PROCESS_MODE, null);
    }

    /**
     * 获取 MMKV 的路径
     *
     * @param context 上下文
     * @return 路径
     */
    public static String getMMKVDir(Context context) {
        // The path is built by hand and does not query MMKV for its root.
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    /**
     * 游戏启动时间 MMKV 使用多进程模式
     *
     * @return 游戏启动时间 MMKV
     */
    public static MMKV getGameLaunchTimeMMKV() {
        return openMMKVByName("gameLaunchTime", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 授权配置 MMKV 使用多进程模式
     *
     * @return 授权配置 MMKV
     */
    public static MMKV getAuthConfigMMKV() {
        return openMMKVByName("auth_config", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Store the parameters required for the host of the download request
     *
     * @return parameters required for the host of the download request
     */
    public static MMKV getDownloadResumeHostMMKV() {
        return openMMKVByName("download_resume_host", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 获取游戏配置 MMKV
     *
     * @return 游戏配置 MMKV
     */
    public static MMKV getGameConfigManagerMMKV() {
        return openMMKVByName("game_config_manager", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 获取游戏 广告 配置 MMKV
     *
     * @return 获取游戏 广告 配置 MMKV
     */
    public static MMKV getGameAdControlMMKV() {
        return openMMKVByName("game_ad_control_manager", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 获取游戏 Splash 广告 配置 MMKV
     *
     * @return 获取游戏 Splash 广告 配置 MMKV
     */
    public static MMKV getGameSplashAdConfigMMKV() {
        return openMMKVByName("game_splashad_config_manager", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 游戏 平台 js 更新  MMKV
     *
     * @return 游戏 平台 js 更新  MMKV
     */
    public static MMKV getPlatformJsUpdateMMKV() {
        return openMMKVByName("game_platformJs_update", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 虚拟包名列表
     *
     * @return 虚拟包名列表 MMKV
     */
    public static MMKV getVirtualPkgListMMKV() {
        return openMMKVByName("virtual_pkg_list", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 成人标识
     *
     * @return 成人标识 MMKV
     */
    public static MMKV getRealNameAdultMMKV() {
        return openMMKVByName("game_real_name_adult2", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 广告来源 MMKV
     *
     * @return 广告来源 MMKV
     */
    public static MMKV getForAdOriginInfoMMKV() {
        return openMMKVByName("for_ad_origin_info", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 实名沉迷进入次数 MMKV
     *
     * @return 实名沉迷进入次数 MMKV
     */
    public static MMKV getRealNameIndulgingEnterCountMMKV() {
        return openMMKVByName("game_real_name_indulging_enter_count", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 游戏启动来源 MMKV
     *
     * @return 游戏启动来源 MMKV
     */
    public static MMKV getGameLaunchSourceMMKV() {
        return openMMKVByName("gameLaunchSource", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 实名展示状态 MMKV
     *
     * @return 实名展示状态 MMKV
     */
    public static MMKV getRealNameStatusShowMMKV() {
        return openMMKVByName("realname_status_show", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 本地 video 缓存 MMKV
     *
     * @return 本地 video 缓存 MMKV
     */
    public static MMKV getLocalVideoCacheMMKV() {
        return openMMKVByName("local_video_cache", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * batch 批量缓存 MMKV
     *
     * @return  batch 批量缓存 MMKV
     */
    public static MMKV getBatchCacheMMKV(Context context) {
        MMKV mmkv = null;
        try {
            mmkv = openMMKVByName("KEY_BATCH_CACHE", MMKV.MULTI_PROCESS_MODE);
            // If MMKV has no root directory, it is initialized with the app data directory before
            // opening. A failed initialization returns null.
            if (TextUtils.isEmpty(MMKV.getRootDir())) {
                try {
                    MMKV.initialize(context.getApplicationInfo().dataDir);
                    LogUtils.logWtf("MMKVUtils", "getBatchCache init mmkv");
                } catch (Throwable e) {
                    LogUtils.logError("MMKVUtils", "MMKV initialize error", e);
                    return null;
                }
            }
            // This store lives under files/mmkv/launcher, apart from the default MMKV root, and
            // replaces the instance opened above.
            mmkv = openMMKV("KEY_BATCH_CACHE",
                    MMKV.MULTI_PROCESS_MODE,
                    null,
                    context.getFilesDir().getAbsolutePath() + "/mmkv/launcher");
        } catch(Exception e) {
            LogUtils.logWtf("MMKVUtils", "getBatchCache failed");
        }
        return mmkv;
    }

    /**
     * 顶部评分弹窗 MMKV
     *
     * @return  顶部评分弹窗MMKV
     */
    public static MMKV getTopRatingDialogShowMMKV() {
        return openMMKVByName("top_rating_dialog_show", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * 红包 MMKV 数据
     *
     * @return  红包 MMKV 数据
     */
    public static MMKV getRedPacketMMKV() {
        return openMMKVByName("KEY_RED_PACKET", MMKV.MULTI_PROCESS_MODE);
    }

    public static MMKV getGamePendantConfigMMKV() {
        return openMMKVByName("game_pendant_config", MMKV.MULTI_PROCESS_MODE);
    }

    public static MMKV getGameDebugParamMMKV() {
        return openMMKVByName("game_debug_param", MMKV.MULTI_PROCESS_MODE);
    }

    public static MMKV getDataTransferMMKV() {
        return openMMKVByName("data_transfer", MMKV.MULTI_PROCESS_MODE);
    }
    /**
     * 用户本地请求记录 MMKV 数据
     */
    public static MMKV getUserLocalRequestMMKV(){
        return openMMKVByName("user_local_request",MMKV.MULTI_PROCESS_MODE);
    }
}
