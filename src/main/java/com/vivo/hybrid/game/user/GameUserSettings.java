package com.vivo.hybrid.game.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

/**
 * The settings of the game user's local tasks (preloading white-listed games, the no-network
 * pushes), as the server hands them over in the game config under "gameUserLocalConfig" (see
 * GameUserLocalBean). The last settings are kept in MMKV, so the jobs can read them without a
 * request.
 */
public class GameUserSettings {

    private static final String TAG = "GameUserSettings";
    private static final String CONFIG_KEY = "gameUserLocalConfig";
    private static final String KEY_LOCAL_CONFIG = "user_local_config";
    /** Preloading needs at least this much battery (or a charger) and this much free storage. */
    private static final int MIN_BATTERY_LEVEL = 30;
    private static final long MIN_FREE_STORAGE = 500L * 1024 * 1024;

    public static final long ONE_MINUTE = 60 * 1000L;
    /** The unit of the random delay added to the job period. */
    public static final long DELAY_UNIT = ONE_MINUTE;
    /** The period of the local-task job: one day. */
    public static final long PERIOD_BASE = 24 * 60 * ONE_MINUTE;
    /** NetlessConfig.activatePeriod counts hours. */
    public static final long ACTIVATE_PERIOD_UNIT = 60 * ONE_MINUTE;

    /** Told when the local-task request ended; isNoNet says whether the no-network push is on. */
    public interface Callback2 {
        void onResult(boolean isNoNet);
    }

    private static class InstanceHolder {
        static final GameUserSettings INSTANCE = new GameUserSettings();
    }

    public static GameUserSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GameUserSettings() {
    }

    /** The settings last received; null before the first. */
    private GameUserLocalBean getLocalBean() {
        String json = MMKVUtils.getUserLocalRequestMMKV().getString(KEY_LOCAL_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, GameUserLocalBean.class);
        } catch (Exception e) {
            LogUtils.logError(TAG, "parse local config failed", e);
            return null;
        }
    }

    public GameUserLocalBean.NetlessConfig getNetlessConfig() {
        GameUserLocalBean bean = getLocalBean();
        return bean == null ? null : bean.netlessConfig;
    }

    public boolean isNoNetPushEnabled() {
        GameUserLocalBean.NetlessConfig config = getNetlessConfig();
        return config != null && config.netlessSwitch;
    }

    /** The job runs until settings arrive that turn both preloading and the push off. */
    public boolean isUserLocalEnabled() {
        GameUserLocalBean bean = getLocalBean();
        return bean == null || bean.preloadSwitch || (bean.netlessConfig != null && bean.netlessConfig.netlessSwitch);
    }

    /** Whether the device may preload now: battery or charger, free storage, outside the busy minutes. */
    public boolean checkDeviceStatus() {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        if (context == null) {
            return false;
        }
        if (!CommonHelper.isBatteryLevelAbove(context, MIN_BATTERY_LEVEL)) {
            LogUtils.logInfo(TAG, "checkDeviceStatus battery low");
            return false;
        }
        if (CommonHelper.getAvailableStorage(context.getFilesDir().getAbsolutePath()) < MIN_FREE_STORAGE) {
            LogUtils.logInfo(TAG, "checkDeviceStatus storage low");
            return false;
        }
        return !CommonHelper.isRequestForbiddenNow();
    }

    /**
     * Takes the settings the server sent with the game config, keeps them, starts the preloading
     * of the white-listed games and hands the push settings on; then tells callback.
     */
    public void requestLocalTaskServer(final Callback2 callback) {
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                boolean noNet = false;
                try {
                    Context context = RuntimeApplicationDelegate.getInstance().getContext();
                    JSONObject config = GameConfig.getInstance().getJSONObject(CONFIG_KEY);
                    if (context != null && config != null) {
                        GameUserLocalBean bean = JSON.parseObject(config.toString(), GameUserLocalBean.class);
                        MMKVUtils.getUserLocalRequestMMKV().putString(KEY_LOCAL_CONFIG, config.toString());
                        if (bean.preloadSwitch && bean.preloadWhitelist != null) {
                            GamePreLoadManager.getInstance().preLoadWhiteList(context, bean.preloadWhitelist);
                        }
                        GameLocalNotiManager.getInstance().handleLocalPushConfig(context, bean);
                        noNet = bean.netlessConfig != null && bean.netlessConfig.netlessSwitch;
                    } else {
                        LogUtils.logInfo(TAG, "requestLocalTaskServer no settings");
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "requestLocalTaskServer failed", e);
                }
                if (callback != null) {
                    callback.onResult(noNet);
                }
            }
        });
    }
}
