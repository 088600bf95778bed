/*
 * Checks game cards for newer versions against a remote service and feeds the answers back into
 * GameCardManager. On app start, once GameCardManager.init finishes, a batch check runs at most
 * once per interval and sends package|version|id entries for the eligible installed items. A
 * single-game check serves one caller and reports a status string. When enableGameRpkServer is on,
 * each request goes to the rpk server first and falls back to the hybrid server with the same
 * parameters; otherwise it goes straight to the hybrid server. The interval can be changed from a
 * server response through AppUpdateListParser.
 */
package com.vivo.hybrid.game.card;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;
import com.vivo.hybrid.game.utils.GameSharedPrefUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCardUpdateManager {
    private static final String TAG = "GameCardUpdateManager";
    /**
     * Sent as the single parameter on per-game requests.
     */
    private static final String RPK_UPDATE_SINGLE_TAG = "1";
    /**
     * Status strings passed to UpdateStatusCallback: "1" means a newer version exists, "0" means
     * none or nothing to check, and "2" means the check could not be done.
     */
    private static final String GAME_HAS_NEW_VERSION = "1";
    private static final String GAME_HAS_NO_NEW_VERSION = "0";
    private static final String GAME_UPDATE_CHECK_FAILED = "2";
    private static final String FROM_MAIN_APPLICATION_CREATE = "onMainApplicationCreate";
    private static final long DEFAULT_UPDATE_INTERVAL_SINGLE = 4 * 60 * 60 * 1000; // 检查游戏更新到间隔时间
    /**
     * In milliseconds. It is loaded from shared preferences on construction and replaced by
     * onUpdateIntervalChanged.
     */
    private long mUpdateInterval;
    private Context mContext;
    private static GameCardUpdateManager sGameCardUpdateManager;

    public static synchronized GameCardUpdateManager getInstance(Context context) {
        if (null == sGameCardUpdateManager) {
            // Holds the application context, so whichever context the first caller passes, the
            // singleton does not keep it alive.
            sGameCardUpdateManager = new GameCardUpdateManager(context.getApplicationContext());
        }
        return sGameCardUpdateManager;
    }

    private GameCardUpdateManager(Context context) {
        mContext = context.getApplicationContext();
        mUpdateInterval = GameSharedPrefUtils.getUpdateInterval(mContext);
    }

    public void onUpdateIntervalChanged(long interval) {
        // Non-positive values are ignored, keeping the current interval.
        if (interval > 0) {
            mUpdateInterval = interval;
            GameSharedPrefUtils.saveUpdateInterval(mContext, mUpdateInterval);
        }
    }

    public void onMainApplicationCreate() {
        // The check runs only after checkout has loaded the items. If init already ran, this
        // callback never fires and no check starts from here.
        GameCardManager.getInstance().init(new GameCardManager.InitCallback() {
            @Override
            public void initialized() {
                checkUpdate(FROM_MAIN_APPLICATION_CREATE);
            }
        });
    }

    public void checkUpdate(String from) {
        final long sharedTime = GameSharedPrefUtils.getLastUpdateCheckTime(mContext);
        final long now = System.currentTimeMillis();
        long deltaTime = now - sharedTime;
        // Example: with a 4 h interval and the last check 1 h ago, 3,600,000 < 14,400,000, so it
        // returns. A negative delta, from a clock set back, falls through and checks.
        if (deltaTime >= 0 && deltaTime < mUpdateInterval) {
            LogUtils.logWarning(TAG, "checkUpdate return, from = " + from + ", deltaTime = " + deltaTime
                    + ", mUpdateInterval = " + mUpdateInterval);
            return;
        } else {
            LogUtils.logWarning(TAG, "checkUpdate, from = " + from + ", deltaTime = " + deltaTime
                    + ", mUpdateInterval = " + mUpdateInterval);
        }
        // Saved before the request, so a failed request still counts as a check until the interval
        // passes.
        GameSharedPrefUtils.saveLastUpdateCheckTime(mContext, now);
        GameCardManager resultCallback = GameCardManager.getInstance();
        checkUpdate(resultCallback);
    }

    private void checkUpdate(final ResultCallback resultCallback) {
        LogUtils.logInfo(TAG, "checkUpdate --");
        final List<GameItem> appItems = resultCallback.getAppItems();
        StringBuilder packageNames = null;
        if (appItems != null) {
            LogUtils.logInfo(TAG, "checkUpdate-- appItems size:" + appItems.size() + ", " + appItems.toString());
            packageNames = new StringBuilder();
            final int size = appItems.size();
            for (int i = 0; i < size; i++) {
                GameItem item = appItems.get(i);
                // Items that are not installed, or that are already flagged as updated without a
                // new package name, are left out.
                if (item == null || !item.isInstalled() || (item.hasUpdate() && TextUtils.isEmpty(item
                        .getNewPackageName()))) {
                    continue;
                }
                // Entries are joined by commas and each is package|version|id, so two items give a
                // string like pkgA|3|11,pkgB|1|20.
                if (packageNames.length() > 0) {
                    packageNames.append(",");
                }
                packageNames.append(item.getPackageName());
                packageNames.append("|");
                // version
                packageNames.append(item.getVersion());
                packageNames.append("|");
                packageNames.append(item.getId());
            }
        }

        final String rpkInfos = packageNames == null ? null : packageNames.toString();
        // No eligible items means no request.
        if (TextUtils.isEmpty(rpkInfos)) {
            LogUtils.logWarning(TAG, "have no apps, do not need to check update");
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("rpkInfos", rpkInfos);
        // The flag defaults to true. When it is off, only the hybrid server is asked.
        if (!GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            checkHybridUpdate(resultCallback, params);
            return;
        }

        NetDataLoader loader = new AutoRetryDataLoader<ArrayList<UpdateAppItem>>(mContext, 0);
        loader.loadWithRetry("https://update.example/api/engine/rpk/versions",
                params,
                new AppUpdateListParser(),
                new DataLoader2.LoadCallback<ArrayList<UpdateAppItem>>() {
                    @Override
                    public void onSuccess(LoadResult<ArrayList<UpdateAppItem>> result) {
                        ArrayList<UpdateAppItem> updateAppItems = result.getData();
                        if (updateAppItems != null && !updateAppItems.isEmpty()) {
                            for (UpdateAppItem item : updateAppItems) {
                                if (item != null) {
                                    // An empty new package name means the same package has a newer
                                    // version, so only hasUpdate is set. Otherwise the whole item
                                    // is passed on.
                                    if (TextUtils.isEmpty(item.newPackageName)) {
                                        resultCallback.updateAppItem(item.packageName, true);
                                    } else {
                                        resultCallback.updateAppItem(item);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<ArrayList<UpdateAppItem>> result) {
                        // A failed rpk request retries once on the hybrid server with the same
                        // parameters.
                        checkHybridUpdate(resultCallback, params);
                    }
                }, 1);
    }

    private void checkHybridUpdate(final ResultCallback resultCallback, final Map<String, String> params) {
        LogUtils.logInfo(TAG, "checkHybridUpdate hybridServer...");
        // fall back to the hybrid server with the same params
        NetDataLoader hybridLoader = new AutoRetryDataLoader<ArrayList<UpdateAppItem>>(mContext, 0);
        hybridLoader.loadWithRetry("https://hybrid.example/interfaces/rpk/versions",
                params,
                new AppUpdateListParser(),
                new DataLoader2.LoadCallback<ArrayList<UpdateAppItem>>() {
                    @Override
                    public void onSuccess(LoadResult<ArrayList<UpdateAppItem>> result) {
                        ArrayList<UpdateAppItem> appItems = result.getData();
                        if (appItems != null && !appItems.isEmpty()) {
                            for (UpdateAppItem item : appItems) {
                                if (item != null) {
                                    if (TextUtils.isEmpty(item.newPackageName)) {
                                        resultCallback.updateAppItem(item.packageName, true);
                                    } else {
                                        resultCallback.updateAppItem(item);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<ArrayList<UpdateAppItem>> result) {
                    }
                }, 1);
    }

    //检查游戏是否有更新 & 获取游戏更新信息
    public void checkGameUpdateSingle(final String appId, final UpdateStatusCallback updateStatusCallback) {
        LogUtils.logWarning(TAG, "checkGameUpdateSingle  packageName = " + appId);
        if (TextUtils.isEmpty(appId)) {
            updateStatusCallback.onGetUpdateStatus(GAME_UPDATE_CHECK_FAILED);
            return;
        }
        // Only game-card ids are handled; anything else reports "2".
        ResultCallback resultCallback = GameCardUtils.isGameCard(appId) ? GameCardManager.getInstance() : null;
        if (resultCallback == null) {
            updateStatusCallback.onGetUpdateStatus(GAME_UPDATE_CHECK_FAILED);
            return;
        }
        GameItem appItem = resultCallback.getAppItem(GameCardUtils.getRealPackageName(appId));
        if (appItem != null) {
            LogUtils.logInfo(TAG, "checkGameUpdateSingle " + appItem + " isGame " + appItem.isGame());
        }
        // A missing item or one that is not a game reports "2".
        if (appItem == null || !appItem.isGame()) {// 不是游戏卡片
            updateStatusCallback.onGetUpdateStatus(GAME_UPDATE_CHECK_FAILED);
            return;
        }
        NetDataLoader loader = new AutoRetryDataLoader<UpdateAppItem>(mContext, 0);

        LogUtils.logInfo(TAG, "checkGameUpdateSingle isInstalled " + appItem.isInstalled() + " isGame "
                + !appItem.hasUpdate());
        String rpkInfo = null;
        // rpkInfo is built only for an installed item that is not flagged yet, or that has a new
        // package name. Otherwise the call answers "0" without any network request.
        if (appItem.isInstalled() && (!appItem.hasUpdate() || !TextUtils.isEmpty(appItem.getNewPackageName()))) {
            StringBuilder builder = new StringBuilder();
            builder.append(appItem.getPackageName());
            builder.append("|");
            builder.append(appItem.getVersion());
            builder.append("|");
            builder.append(appItem.getId());
            rpkInfo = builder.toString();
        }
        LogUtils.logInfo(TAG, "checkGameCardUpdateSingle rpkInfo " + rpkInfo);
        if (TextUtils.isEmpty(rpkInfo)) {
            updateStatusCallback.onGetUpdateStatus(GAME_HAS_NO_NEW_VERSION);
            return;
        }

        if (!GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            checkHybridUpdateSingle(rpkInfo, resultCallback, updateStatusCallback);
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("rpkInfos", rpkInfo);
        params.put("single", RPK_UPDATE_SINGLE_TAG);

        // rpkInfo is assigned twice, so it cannot be captured by the anonymous class and is copied
        // into a final local.
        final String rpkInfoCallback = rpkInfo;
        final ResultCallback resultCallbackCallback = resultCallback;
        loader.loadWithRetry("https://update.example/api/engine/rpk/versions", params, new AppUpdateParser(),
                new DataLoader2.LoadCallback<UpdateAppItem>() {
                    @Override
                    public void onSuccess(LoadResult<UpdateAppItem> result) {
                        UpdateAppItem appItem = result.getData();
                        if (null != appItem) {
                            LogUtils.logInfo(TAG, "checkGameUpdateSingle data " + appItem.toJson().toString());
                            // Example: no names in the response means it only carried button
                            // settings, which go to pkgForFloatButton, and "0" is reported. A
                            // package name alone means "1". A new package name hands the item on
                            // and reports "0".
                            if (TextUtils.isEmpty(appItem.newPackageName)) {
                                if (TextUtils.isEmpty(appItem.packageName)) {
                                    resultCallbackCallback.updateAppItem(appItem.pkgForFloatButton, appItem);
                                    updateStatusCallback.onGetUpdateStatus(GAME_HAS_NO_NEW_VERSION);
                                } else {
                                    resultCallbackCallback.updateAppItem(appItem.packageName, true);
                                    updateStatusCallback.onGetUpdateStatus(GAME_HAS_NEW_VERSION);
                                }
                            } else {
                                resultCallbackCallback.updateAppItem(appItem);
                                updateStatusCallback.onGetUpdateStatus(GAME_HAS_NO_NEW_VERSION);
                            }
                        } else {
                            // Null data on success falls back to the hybrid server, the same as a
                            // failure.
                            checkHybridUpdateSingle(rpkInfoCallback, resultCallbackCallback, updateStatusCallback);
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<UpdateAppItem> result) {
                        checkHybridUpdateSingle(rpkInfoCallback, resultCallbackCallback, updateStatusCallback);
                    }
                }, 1);
    }

    /**
     * The last step of a single-game check. Null data or failure reports "2", with no further
     * fallback.
     */
    private void checkHybridUpdateSingle(final String rpkInfo, final ResultCallback resultCallback, final UpdateStatusCallback updateStatusCallback) {
        LogUtils.logInfo(TAG, "checkHybridUpdateSingle hybridServer...");
        NetDataLoader hybridLoader = new AutoRetryDataLoader<UpdateAppItem>(mContext, 0);
        final Map<String, String> hybridParams = new HashMap<String, String>();
        hybridParams.put("rpkInfos", rpkInfo);
        hybridParams.put("single", RPK_UPDATE_SINGLE_TAG);

        hybridLoader.loadWithRetry("https://hybrid.example/interfaces/rpk/versions", hybridParams, new AppUpdateParser(),
                new DataLoader2.LoadCallback<UpdateAppItem>() {
                    @Override
                    public void onSuccess(LoadResult<UpdateAppItem> result) {
                        UpdateAppItem appItem = result.getData();
                        if (null != appItem) {
                            LogUtils.logInfo(TAG, "checkHybridUpdateSingle data " + appItem.toJson().toString());
                            if (TextUtils.isEmpty(appItem.newPackageName)) {
                                if (TextUtils.isEmpty(appItem.packageName)) {
                                    resultCallback.updateAppItem(appItem.pkgForFloatButton, appItem);
                                    updateStatusCallback.onGetUpdateStatus(GAME_HAS_NO_NEW_VERSION);
                                } else {
                                    resultCallback.updateAppItem(appItem.packageName, true);
                                    updateStatusCallback.onGetUpdateStatus(GAME_HAS_NEW_VERSION);
                                }
                            } else {
                                resultCallback.updateAppItem(appItem);
                                updateStatusCallback.onGetUpdateStatus(GAME_HAS_NO_NEW_VERSION);
                            }
                        } else {
                            updateStatusCallback.onGetUpdateStatus(GAME_UPDATE_CHECK_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<UpdateAppItem> result) {
                        updateStatusCallback.onGetUpdateStatus(GAME_UPDATE_CHECK_FAILED);
                    }
                }, 1);
    }

    /**
     * Receives one of the status strings defined above, once per single-game check.
     */
    public interface UpdateStatusCallback {
        void onGetUpdateStatus(String status);
    }
}
