/*
 * Keeps one process-wide copy of the shortcut configuration and answers whether each shortcut or
 * exit prompt should be shown now. On first use it captures the runtime activity and appId and
 * starts an async load of cached settings. updateShortcutInfo later replaces the config, fires the
 * callback and persists the new value. The exit prompt checks compare stored counts and timestamps
 * with the config limits and record a show whenever they return true. The normal tip and reward
 * dialog checks only read their stored timestamps.
 */
package com.vivo.hybrid.game.config.shortcut;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.logging.LogUtils;

/**
 * description： 游戏快捷方式管理类
 */
public class GameShortcutManager {

    /**
     * INSTANCE, and so the constructor, is created only when getInstance first reads it; whatever
     * activity and appId GameRuntime returns at that moment are kept for the singleton's lifetime.
     */
    private static class Holder {
        public static GameShortcutManager INSTANCE = new GameShortcutManager();
    }

    private String tag = "GameShortcutManager";
    private Activity activity;
    private String appId;

    /**
     * Written under the instance lock by both the cache load and updateShortcutInfo; readers read
     * it without the lock.
     */
    private volatile GameShortcutInfoEntity shortcutInfo;

    private ShortcutCallback callback;

    private GameShortcutManager() {
        activity = GameRuntime.getInstance().getActivity();
        appId = GameRuntime.getInstance().getAppId();
        loadConfig();
    }

    /**
     * 线程安全 静态内部类单例
     */
    public static GameShortcutManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs on the MMKV worker thread, so the query methods can run before it finishes and then see
     * null config and use their defaults.
     */
    private void loadConfig() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the frequency config is taken from the cache; exitWindow and addDesktop
                    // stay null until a server update arrives.
                    if (shortcutInfo == null) {
                        // Reads the string that updateShortcutInfo stores under this same key.
                        String cache = MMKVUtils.getDefaultMMKV().getString("game_config_shortcut", "");
                        if (!TextUtils.isEmpty(cache)) {
                            GameShortcutInfoEntity entity = (GameShortcutInfoEntity) JsonUtil.fromJson(cache, GameShortcutInfoEntity.class);
                            if (entity != null && entity.addDesktopFrequenceConfig != null) {
                                GameShortcutInfoEntity cached = new GameShortcutInfoEntity();
                                cached.addDesktopFrequenceConfig = entity.addDesktopFrequenceConfig;
                                synchronized (GameShortcutManager.this) {
                                    // Checked again under the lock so that an update arriving
                                    // during the load is not overwritten by the older cached
                                    // values.
                                    if (shortcutInfo == null) {
                                        shortcutInfo = cached;
                                        LogUtils.logInfo(tag, "initConfig: " + cached.toString());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure the config stays null, and each check falls back to its
                    // default or returns false.
                    LogUtils.logError(tag, "initConfig failed", e);
                }
            }
        });
    }

    /**
     * A null argument is ignored and keeps the current config. The callback fires on the caller's
     * thread, and the value is persisted afterwards on the worker thread.
     */
    public void updateShortcutInfo(GameShortcutInfoEntity vgameShortcutInfo) {
        if (vgameShortcutInfo == null) {
            return;
        }
        synchronized (this) {
            shortcutInfo = vgameShortcutInfo;
        }
        LogUtils.logInfo(tag, "handleShortcutInfo: " + vgameShortcutInfo.toString());

        // Nothing is notified if setCallback has not been called yet.
        if (isAddDesktopNeeded()) {
            if (callback != null) {
                callback.onShortcutNeeded();
            }
        }

        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // Writes whatever shortcutInfo holds when the task runs, which can be a newer
                // object if another update came in first.
                MMKVUtils.getDefaultMMKV().putString("game_config_shortcut", shortcutInfo.toString());
            }
        });
    }

    /**
     * 运营后台需要配置弹窗
     */
    public boolean isAddDesktopNeeded() {
        // True when addDesktop is present and either activation is off or target is on. With the
        // defaults (activation true, target false) it returns false.
        return shortcutInfo != null
                && shortcutInfo.addDesktop != null
                && (!shortcutInfo.addDesktop.activation // 不开启
                || shortcutInfo.addDesktop.target); // 开启并且添加桌面
    }

    /**
     * 直接提示用户添加至桌面
     */
    public boolean shouldShowNormalShortcutTip() {
        // An installed shortcut suppresses the tip whatever the config says.
        boolean hasShortcut = ShortcutManager.hasShortcutInstalled(activity, appId);
        if (hasShortcut) {
            return false;
        }

        // 3 days is used only when no frequency config is loaded; an explicit 0 from the config
        // disables the tip.
        int addDesktopNoticeFrequency = 3;

        if (shortcutInfo != null && shortcutInfo.addDesktopFrequenceConfig != null) {
            addDesktopNoticeFrequency = shortcutInfo.addDesktopFrequenceConfig.addDesktopNoticeFrequency;
        }
        if (addDesktopNoticeFrequency == 0) {
            LogUtils.logInfo(tag, "enableNormalShortcutTip not config");
            return false;
        }

        // A stored 0 means the tip was never recorded for this app, so it is shown at once.
        long lastTime = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getLong("mmkv_vgame_shortcut_bubble_last_date", 0L);
        if (lastTime == 0) {
            return true;
        }

        // The 24L makes the multiplication long. With frequency 3 and last time T, end is T +
        // 259,200,000 ms, and the tip shows only strictly after that.
        long end = lastTime + addDesktopNoticeFrequency * 24L * 60 * 60 * 1000L;
        return System.currentTimeMillis() > end;
    }

    public void setCallback(ShortcutCallback callback) {
        this.callback = callback;
    }

    public void notifyCallbackState(boolean addDesktop) {
        if (callback != null) {
            callback.onShortcutStateChanged(addDesktop);
        }
    }

    /**
     * 最近常玩的游戏
     */
    public GameShortcutInfoEntity.ExitWindow getExitWindow() {
        // Returns exitWindow whenever its list is non-null, including an empty list.
        if (shortcutInfo != null
                && shortcutInfo.exitWindow != null
                && shortcutInfo.exitWindow.recentLikeGameList != null) {
            return shortcutInfo.exitWindow;
        }
        return null;
    }

    /**
     * 前往游戏中心、游戏盒子
     */
    public boolean shouldShowExitGameCenter() {
        // When GameConfig reports the install source type as in the disableMiniGameSourceType
        // switch list (with a built-in default list), the game-center prompt is never shown.
        Source source = GameDistributionManager.getInstance().getInstallSource(appId);
        if (source != null) {
            if (GameConfig.isInSwitchList("disableMiniGameSourceType", "erlouzuijinshiyong,erloushoucang", source.getType())) {
                LogUtils.logInfo(tag, "showExitGameCenter sourceType disable");
                return false;
            }
        }

        // Unlike the add-shortcut check, exitWindow.target is not required here.
        if (shortcutInfo == null
                || shortcutInfo.exitWindow == null
                || shortcutInfo.exitWindow.recentLikeGameList == null
                || shortcutInfo.addDesktopFrequenceConfig == null) {
            LogUtils.logInfo(tag, "showOpenGameCenter not target");
            return false;
        }
        // The counter and time live in the default MMKV, not in the per-app store that the
        // add-shortcut check uses.
        int exitGameCenterCount = MMKVUtils.getDefaultMMKV().getInt("exit_window_game_center_count", 0);

        long lastTime = MMKVUtils.getDefaultMMKV().getLong("exit_window_game_center_time", 0L);

        int exitGameCenterExposure = shortcutInfo.addDesktopFrequenceConfig.exitActivationWindowExposure;
        int exitGameCenterFrequency = shortcutInfo.addDesktopFrequenceConfig.exitActivationWindowFrequency;
        if (exitGameCenterExposure == 0 || exitGameCenterFrequency == 0) {
            LogUtils.logInfo(tag, "showOpenGameCenter not config");
            return false;
        }

        // Once the count reaches exposure, further shows must wait frequency days after the last
        // one. With exposure 2 and frequency 1, counts 0 and 1 show at once and store 1 and 2. At
        // count 2, calls within 24h return false. After that a call shows and stores 1, which
        // allows one more immediate show.
        if (exitGameCenterCount >= exitGameCenterExposure
                && lastTime != 0) {
            if (System.currentTimeMillis() < lastTime + exitGameCenterFrequency * 24L * 60 * 60 * 1000L) {
                LogUtils.logInfo(tag, "showOpenGameCenter not reach");
                return false;
            }
        }
        // A true result is recorded here, so calling this method counts as a show.
        exitGameCenterCount = exitGameCenterCount >= exitGameCenterExposure ? 1 : (exitGameCenterCount + 1);
        MMKVUtils.getDefaultMMKV().putInt("exit_window_game_center_count", exitGameCenterCount);
        MMKVUtils.getDefaultMMKV().putLong("exit_window_game_center_time", System.currentTimeMillis());

        LogUtils.logInfo(tag, "showOpenGameCenter true...");
        return true;
    }

    // 展示添加快捷组件弹框
    public boolean shouldShowExitAddShortcut() {
        // Requires exitWindow.target to be true as well as the frequency config.
        if (shortcutInfo == null
                || shortcutInfo.exitWindow == null
                || !shortcutInfo.exitWindow.target
                || shortcutInfo.addDesktopFrequenceConfig == null) {
            LogUtils.logInfo(tag, "showAddShortcut not target");
            return false;
        }
        // Count and time are kept in the per-app platform store, so each game is throttled on its
        // own.
        int exitAddShortcutCount = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getInt("exit_add_shortcut_count", 0);

        long lastTime = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getLong("exit_add_shortcut_time", 0L);

        int exitAddShortcutExposure = shortcutInfo.addDesktopFrequenceConfig.exitAddDesktopWindowExposure;
        int exitAddShortcutFrequency = shortcutInfo.addDesktopFrequenceConfig.exitAddDesktopWindowFrequency;
        if (exitAddShortcutExposure == 0 || exitAddShortcutFrequency == 0) {
            LogUtils.logInfo(tag, "showAddShortcut not config");
            return false;
        }


        // Uses the same count-then-wait scheme as the game-center check, with the add-desktop
        // exposure and frequency values.
        if (exitAddShortcutCount >= exitAddShortcutExposure
                && lastTime != 0) {
            if (System.currentTimeMillis() < lastTime + exitAddShortcutFrequency * 24L * 60 * 60 * 1000L) {
                LogUtils.logInfo(tag, "showAddShortcut not reach");
                return false;
            }
        }

        exitAddShortcutCount = exitAddShortcutCount >= exitAddShortcutExposure ? 1 : (exitAddShortcutCount + 1);
        GameMMKVStore.getPlatformMMKVByContext(activity, appId).putInt("exit_add_shortcut_count", exitAddShortcutCount);
        GameMMKVStore.getPlatformMMKVByContext(activity, appId).putLong("exit_add_shortcut_time", System.currentTimeMillis());

        LogUtils.logInfo(tag, "showAddShortcut true...");
        return true;
    }

    public boolean shouldShowShortcutRewardDialog() {
        // 3 applies only when no config is loaded; a configured 0 disables the dialog.
        int motivationAdShowCountPerDay = 3;
        if (shortcutInfo != null && shortcutInfo.addDesktopFrequenceConfig != null) {
            motivationAdShowCountPerDay = shortcutInfo.addDesktopFrequenceConfig.motivationAdShowCountPerDay;
        }
        if (motivationAdShowCountPerDay == 0) { // 未配置 默认3次 0不展示
            LogUtils.logInfo(tag, "showShortcutRewardDialog not config");
            return false;
        }

        // This method only reads the timestamp and never records a show.
        long showRewardDialogLastTime = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getLong("show_shortcut_reward_time", 0L);
        if (showRewardDialogLastTime == 0) {
            // 首次调用 展示弹框
        } else {
            // With a value of 3, the dialog stays hidden until 3 days after the stored time.
            if (System.currentTimeMillis() < showRewardDialogLastTime + motivationAdShowCountPerDay * 24L * 60 * 60 * 1000L) {
                LogUtils.logInfo(tag, "showShortcutRewardDialog not reach dayLimit: " + motivationAdShowCountPerDay);
                return false;
            }
        }
        LogUtils.logInfo(tag, "showShortcutRewardDialog true...");
        return true;
    }
}
