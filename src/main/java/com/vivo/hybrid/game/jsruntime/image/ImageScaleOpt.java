/*
 * Decides, once per process, whether images for the current game should be downscaled. loadConfig
 * reads the user switch and remote settings on the MMKV worker thread and turns scaling on when
 * the device matches the model list (or, with no model list, the Android version list) and the
 * game passes the scaleType rule. checkRuntimeMemory can turn it on later from live memory
 * readings and stores a memory reading per game for the next launch. A persisted flag keeps the
 * notice toast to one showing until the user changes the setting.
 */
package com.vivo.hybrid.game.jsruntime.image;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

/**
 * 图片缩放优化
 */
public class ImageScaleOpt {

    /**
     * Memory reading saved under "game_last_memory" by checkRuntimeMemory in an earlier run, or 0
     * when none exists; it is compared with scaleLimit in the same units as the memory argument.
     */
    private long lastMemory;
    private boolean imageScaleOpen;
    private boolean userEnabled;
    private boolean hasNativeOpt;

    private String gameList;
    private String androidVersions;
    private String model;
    /**
     * 0 disables every check; 1 scales only games found in gameList; 2 scales every game not found
     * there; 3 scales unlisted games whose last recorded memory exceeded scaleLimit.
     */
    private int scaleType;
    /**
     * A value of -1 stops checkRuntimeMemory from switching scaling on.
     */
    private int scaleLimit;
    private int freeLimit;

    private String appId;

    private Context context;
    private static ImageScaleOpt instance;

    /**
     * The application context and app id are captured once, when the singleton is first built.
     */
    private ImageScaleOpt() {
        Context activity = GameRuntime.getInstance().getActivity();
        context = activity != null ? activity.getApplicationContext() : null;
        appId = GameRuntime.getInstance().getAppId();
    }

    public static synchronized ImageScaleOpt getInstance() {
        if (instance == null) {
            instance = new ImageScaleOpt();
        }
        return instance;
    }

    public void loadConfig() {
        // Fields are filled in asynchronously, so imageScaleOpen stays false until this runnable
        // has run.
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                userEnabled = MMKVUtils.getDefaultMMKV().getBoolean("IMAGE_SCALE_OPT_SET_ENABLE", true);
                model = GameConfig.getInstance().getString("imageScaleOptModel", "");
                androidVersions = GameConfig.getInstance().getString("imageScaleOptAndroid", "{5,6,7}");
                scaleType = GameConfig.getInstance().getInt("imageScaleOptType", 3);
                gameList = GameConfig.getInstance().getString("imageScaleOptGameList", "");
                scaleLimit = GameConfig.getInstance().getInt("imageScaleOptLimit", 800);
                freeLimit = GameConfig.getInstance().getInt("imageScaleOptFreeLimit", 500);
                lastMemory = GameMMKVStore.getPlatformMMKVByContext(context, appId).getLong("game_last_memory", 0L);
                // Any value outside 1..3 is forced to 0, so later code only needs to test for 0.
                if (scaleType <= 0 || scaleType > 3) {
                    scaleType = 0;
                }
                if (scaleType != 0 && userEnabled) {
                    // The model setting is matched by substring against Build.PRODUCT; an empty
                    // model setting falls back to the Android version list.
                    if (model.contains(Build.PRODUCT)
                            || (TextUtils.isEmpty(model) && isAndroidVersionSupported())) {
                        // imageScaleOpen is only assigned when the device matches; otherwise it
                        // keeps its previous value, false at first.
                        imageScaleOpen = isGameInScaleList();
                    }
                    LogUtils.logInfo("GameImageMemoryOpt-compressImage", "initImageScaleOptOpen mIsImageScaleOpen:" + imageScaleOpen);
                }
            }
        });
    }

    /**
     * Applies the same device checks as loadConfig but ignores the user switch and the game list.
     */
    public boolean canScaleImage() {
        return (scaleType != 0
                && (model.contains(Build.PRODUCT)
                || (TextUtils.isEmpty(model) && isAndroidVersionSupported())));
    }

    public boolean isImageScaleOpen() {
        return imageScaleOpen;
    }

    public void setScaleOpenByUser(final boolean open) {
        LogUtils.logInfo("GameImageMemoryOpt-compressImage", "setImageScaleOpenByUser :" + open);
        userEnabled = open;
        // A user action can only turn scaling off for this session; turning it on leaves the flag
        // unchanged until loadConfig or checkRuntimeMemory sets it. Clearing the toast flag lets
        // the notice appear again.
        imageScaleOpen = imageScaleOpen && open;
        saveToastShown(false);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().putBoolean("IMAGE_SCALE_OPT_SET_ENABLE", open);
            }
        });
    }

    /**
     * Membership is a substring test on gameList. Example with type 3 and defaults: unlisted game,
     * lastMemory 900 gives 900 > 800, so true; lastMemory 0 (no record) gives false.
     */
    private boolean isGameInScaleList() {
        if (TextUtils.isEmpty(appId)) {
            return false;
        } else if (scaleType == 1) {
            return gameList.contains(appId);
        } else if (scaleType == 2) {
            return !gameList.contains(appId);
        } else if (scaleType == 3) {
            if (!gameList.contains(appId) && lastMemory != 0 && lastMemory > scaleLimit) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps SDK_INT to a major version string and looks for it in the setting. Example: SDK 24
     * gives "7", which "{5,6,7}" contains, so true; SDK levels above 29 or below 21 return false
     * unless "all" appears.
     */
    private boolean isAndroidVersionSupported() {
        if (TextUtils.isEmpty(androidVersions)) {
            return false;
        } else if (androidVersions.toLowerCase().contains("all")) {
            return true;
        } else {
            String version = "";
            switch (Build.VERSION.SDK_INT) {
                case 29:
                    version = "10";
                    break;
                case 28:
                    version = "9";
                    break;
                case 27:
                case 26:
                    version = "8";
                    break;
                case 25:
                case 24:
                    version = "7";
                    break;
                case 23:
                    version = "6";
                    break;
                case 22:
                case 21:
                    version = "5";
                    break;
                default:
                    return false;
            }
            if (androidVersions.contains(version)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The reading is saved only while scaling is off and the caller asks, so the next launch's
     * type-3 check sees it. Example with defaults: memory 600, lastMemory 900, free 400 gives max
     * 900 > 800 and 400 <= 500, so scaling turns on and stays on for the session.
     */
    public void checkRuntimeMemory(long memory, long freeMemory, boolean needSaveLocal) {
        LogUtils.logInfo("GameImageMemoryOpt-compressImage", "checkRuntimeMemory memory:" + memory);
        if (scaleType == 0) return;
        if (!imageScaleOpen && needSaveLocal) {
            LogUtils.logInfo("GameImageMemoryOpt-compressImage", "checkRuntimeMemory needSaveLocal");
            GameMMKVStore.getPlatformMMKVByContext(context, appId).putLong("game_last_memory", memory);
        }
        if (!imageScaleOpen && userEnabled
                && scaleLimit != -1
                && freeMemory <= freeLimit
                && (Math.max(memory, lastMemory) > scaleLimit)) {
            imageScaleOpen = true;
            LogUtils.logInfo("GameImageMemoryOpt-compressImage", "checkRuntimeMemory mIsImageScaleOpen: true");
        }
    }

    /**
     * With updateSetting the toast shows on every call. Otherwise only the first call does
     * anything: it marks native optimisation as present, then shows the toast only if the
     * persisted flag is unset, and sets that flag so later launches skip it.
     */
    public void showImageOptToast(final boolean updateSetting) {
        if (updateSetting) {
            GameRuntime.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeToast(context, R.string.game_image_opt_toast, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (hasNativeOpt) return;
            LogUtils.logInfo("GameImageMemoryOpt-compressImage", "mHasNativeImageOpt enable!");
            hasNativeOpt = true;
            if (MMKVUtils.getDefaultMMKV().getBoolean("IMAGE_SCALE_OPT_SHOW_TOAST", false)) return;
            saveToastShown(true);
            GameRuntime.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.makeToast(context, R.string.game_image_opt_toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The write runs on another thread, so a read made right after this call may still return the
     * old value.
     */
    private void saveToastShown(final boolean showToast) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().putBoolean("IMAGE_SCALE_OPT_SHOW_TOAST", showToast);
            }
        });
    }

    /**
     * Becomes true after the first showImageOptToast(false) call and stays true for the life of
     * the singleton.
     */
    public boolean hasNativeImageOpt() {
        return hasNativeOpt;
    }
}
