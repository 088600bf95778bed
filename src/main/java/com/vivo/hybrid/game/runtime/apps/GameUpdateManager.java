/*
 * Checks whether one installed game has a newer package on the server, and refreshes a game's
 * catalogue details and filing status. checkGameUpdateSingle builds a package|version|id query
 * from the GameItem held by GameAppManager. It asks the primary endpoint first and falls back to
 * checkHybridUpdateSingle when that endpoint is switched off by config or fails. Both paths report
 * a numeric status through UpdateStatusCallback and persist the item as having an update when the
 * server names a package. getGameServerInfo works on a background thread: it caches the per-app
 * no-network flag and age icon in the platform key-value store, copies category fields onto the
 * stored GameItem and sends a filing-status report.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.QuickGameBean;
import com.vivo.hybrid.game.runtime.model.QuickGameDTO;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameUpdateManager {
    private static final String TAG = "GameUpdateManager";
    private static final String RPK_UPDATE_SINGLE_TAG = "1";

    private Context mContext;

    /**
     * The context is read once here, so RuntimeApplicationDelegate must already hold its context
     * before the first getInstance call.
     */
    private GameUpdateManager(){
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
    }

    /**
     * Holder idiom: the instance is built when InnerClass is first touched, which is the first
     * getInstance call. JVM class initialisation guarantees it is built only once, even across
     * threads.
     */
    private static class InnerClass {
        private static GameUpdateManager gameUpdateManager = new GameUpdateManager();
    }

    public static GameUpdateManager getInstance(){
        return InnerClass.gameUpdateManager;
    }


    /**
     * Values sent by this class: 22 when the server names a package to update, 23 when it names
     * none or no query was built, and 24 for an empty or unknown package or when both endpoints
     * fail.
     */
    public interface UpdateStatusCallback{
        void onGetUpdateStatus(int status);
    }

    /**
     * Entry point for a single update check. The result arrives through updateStatusCallback,
     * either synchronously on the early-exit paths or later from a loader callback.
     */
    public void checkGameUpdateSingle(String packageName, UpdateStatusCallback updateStatusCallback){
        LogUtils.logWarning(TAG, "checkGameUpdateSingle  packageName = " + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            final GameItem gameItem = GameAppManager.getInstance().getGameItem(packageName);
            if (gameItem != null) {
                LogUtils.logInfo(TAG, "checkGameUpdateSingle " + gameItem + " isGame: " + gameItem.isGame());
            }
            // Items missing from GameAppManager or not flagged as games skip the network entirely
            // and fall through to status 24 below.
            if (gameItem != null && gameItem.isGame()) {
                final AutoRetryDataLoader<UpdateAppItem> autoRetryDataLoader =
                        new AutoRetryDataLoader<UpdateAppItem>(mContext, 0);

                StringBuilder rpkInfo = null;

                LogUtils.logInfo(TAG, "checkGameUpdateSingle isInstalled " + gameItem.isInstalled() + " isGame " + !gameItem.hasUpdate());

                // A query is built only when no update is recorded yet, or when the item carries a
                // new package name. An item already marked as updated with no new name gets status
                // 23 without any request. Example query: "com.demo.game|105|42" is package,
                // version and id joined by '|'.
                if (!gameItem.hasUpdate() || !TextUtils.isEmpty(gameItem.getNewPackageName())) {
                    rpkInfo = new StringBuilder();
                    rpkInfo.append(gameItem.getPackageName()).append('|')
                            .append(gameItem.getVersion()).append('|')
                            .append(gameItem.getId());
                }

                final String strRpkInfo = rpkInfo == null ? null : rpkInfo.toString();
                LogUtils.logInfo(TAG, "GameServer checkGameUpdateSingle rpkInfo " + strRpkInfo);
                if (!TextUtils.isEmpty(strRpkInfo)) {
                    // The flag defaults to true, so the primary endpoint is used unless config
                    // explicitly disables it; when disabled, the fallback is the only request
                    // made.
                    if(!GameConfig.getInstance().getBoolean("enableGameRpkServer", true)){
                        checkHybridUpdateSingle(packageName, strRpkInfo, gameItem, updateStatusCallback);
                        return;
                    }

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("rpkInfos", strRpkInfo);
                    // Both endpoints receive the same two parameters, so the query string can be
                    // reused unchanged by the fallback.
                    param.put("single", RPK_UPDATE_SINGLE_TAG);

                    autoRetryDataLoader.loadWithRetry("https://quickgame.example/api/engine/rpk/versions", param,
                            new GameUpdateParserSingle(), new DataLoader2.LoadCallback<UpdateAppItem>() {
                                @Override
                                public void onSuccess(LoadResult<UpdateAppItem> loadResult) {
                                    GameApiReport.apiReport(packageName, true, "check_up", "0");

                                    UpdateAppItem app = loadResult.getData();
                                    if (null != app) {
                                        LogUtils.logInfo(TAG, "checkGameUpdateSingle data " + app.toJson());
                                        // GameUpdateParserSingle fills packageName only when the
                                        // server's first value entry names one, so an empty name
                                        // means nothing newer exists.
                                        if (TextUtils.isEmpty(app.packageName)) {
                                            //不需要更新
                                            updateStatusCallback.onGetUpdateStatus(23);
                                        } else {
                                            //需要更新
                                            gameItem.setHasUpdate(true);
                                            // The item is stored through GameAppManager before the
                                            // callback fires, so a caller reacting to status 22
                                            // already sees hasUpdate set.
                                            gameItem.setInstalled(true);
                                            GameAppManager.getInstance().updateGameItem(packageName, gameItem);
                                            updateStatusCallback.onGetUpdateStatus(22);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(LoadResult<UpdateAppItem> loadResult) {
                                    // A failure here is not reported as a failed check; the same
                                    // query is retried against the fallback, and only the
                                    // fallback's outcome decides the final status.
                                    checkHybridUpdateSingle(packageName, strRpkInfo, gameItem, updateStatusCallback);
                                }
                            }, 1);



                } else {
                    //无需更新
                    updateStatusCallback.onGetUpdateStatus(23);
                }

                return;
            }
        }


        // Reached for an empty packageName, a package GameAppManager does not know, or an item
        // that is not a game.
        updateStatusCallback.onGetUpdateStatus(24);
    }

    /**
     * Fallback check against the second endpoint with the same parameters. Being the last attempt,
     * its failure ends the check with a failed "check_up" report and status 24; its success path
     * mirrors the primary one.
     */
    private void checkHybridUpdateSingle(final String packageName, String rpkInfo, final GameItem gameItem,
                                         final UpdateStatusCallback updateStatusCallback){
        LogUtils.logInfo(TAG, "GameServer retry checkHybridUpdateSingle hybridServer...");

        final AutoRetryDataLoader<UpdateAppItem> autoRetryDataLoader =
                new AutoRetryDataLoader<UpdateAppItem>(mContext, 0);

        Map<String, String> param = new HashMap<String, String>();
        param.put("rpkInfos", rpkInfo);
        param.put("single", RPK_UPDATE_SINGLE_TAG);

        autoRetryDataLoader.loadWithRetry("https://qappengine.example/interfaces/rpk/versions", param,
                new GameUpdateParserSingle(), new DataLoader2.LoadCallback<UpdateAppItem>() {
                    @Override
                    public void onSuccess(LoadResult<UpdateAppItem> loadResult) {
                        GameApiReport.apiReport(packageName, true, "check_up", "0");

                        UpdateAppItem app = loadResult.getData();
                        if (null != app) {
                            LogUtils.logInfo(TAG, "checkGameUpdateSingle data " + app.toJson());
                            if (TextUtils.isEmpty(app.packageName)) {
                                //不需要更新
                                updateStatusCallback.onGetUpdateStatus(23);
                            } else {
                                //需要更新
                                gameItem.setHasUpdate(true);
                                gameItem.setInstalled(true);
                                GameAppManager.getInstance().updateGameItem(packageName, gameItem);
                                updateStatusCallback.onGetUpdateStatus(22);
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<UpdateAppItem> loadResult) {
                        GameApiReport.apiReport(packageName, false, "check_up", "1");
                        updateStatusCallback.onGetUpdateStatus(24);
                    }
                }, 1);
    }

    /**
     * Does nothing for a null context, an empty appId or a package GameAppManager does not hold;
     * otherwise refreshes at most once per day per game, unless the item still lacks a type name.
     */
    public void getGameServerInfo(final Context context, final String appId) {
        LogUtils.logInfo(TAG, "getGameServerInfo :"+appId);
        if(context == null || TextUtils.isEmpty(appId)){
            return;
        }

        // 如果超过24小时，需要更新时间标签和年龄图标
        final GameItem item = GameAppManager.getInstance().getGameItem(appId);
        if (item == null) {
            return;
        }
        // Elapsed milliseconds since the game was last opened, compared against 24*60*60*1000 =
        // 86,400,000. Example: with a type name set and the game opened 3 hours ago (10,800,000
        // ms) the method returns early. An empty type name forces a refresh regardless of time.
        long lastTime = System.currentTimeMillis() - item.getLastOpenTime();
        if (!TextUtils.isEmpty(item.getTypeName()) && lastTime < 24 * 60 * 60 * 1000) {
            //不超过24小时，不用更新分类标签，和合适年龄图标
            return;
        }

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("pkgName", appId);
                HttpClientFactory.create(context)
                        .setMethod(3)
                        .setParams(params)
                        .setUrl("https://quickgame.example/api/quickgame/gameInfo")
                        .setResultClass(QuickGameBean.class)
                        .transformWith(new Transformer<QuickGameBean, QuickGameDTO>() {
                            @Override
                            public QuickGameDTO apply(QuickGameBean quickGameBean) {
                                // The quickgame field holds a JSON string that is parsed into the
                                // DTO. The flag is stored only when the raw text mentions
                                // netlessQuickGame, so a response lacking the key does not
                                // overwrite a stored value with the default.
                                QuickGameDTO quickGameDTO = JSONObject.parseObject(quickGameBean.getQuickgame(), QuickGameDTO.class);
                                if (quickGameDTO != null && quickGameBean.getQuickgame() != null && quickGameBean.getQuickgame().contains("netlessQuickGame")) {
                                    //判断是否为无网游戏
                                    LogUtils.logInfo(TAG, "getGameServerInfo netlessQuickGame:" + quickGameDTO.isNetlessQuickGame());
                                    GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                                            .put("is_no_net_game", quickGameDTO.isNetlessQuickGame());
                                }
                                return quickGameDTO;
                            }
                        })
                        .callback(new SimpleRequestCallback<QuickGameDTO>() {

                            @Override
                            public void onRequestError(int errorCode, String errorMsg) {
                                LogUtils.logWtf(TAG, " onRequestError " + errorMsg);
                            }

                            @Override
                            public void onRequestFinish(QuickGameDTO result) {
                                LogUtils.logInfo(TAG, " onRequestFinish scucess， " + result.toString());
                                try {
                                    String levelPic = result.getLevelPic();
                                    LogUtils.logInfo(TAG, "rightAgeIcon :" + levelPic);
                                    GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                                            .put("game_right_age_icon", levelPic);

                                    // The item is looked up by the package name the server
                                    // returns, not by appId; if no stored item matches, only the
                                    // age icon is saved. The catch keeps a bad result from
                                    // escaping the callback.
                                    GameItem item = GameAppManager.getInstance().getGameItem(result.getPkgName());
                                    if (item != null) {
                                        item.setTypeName(result.getTypeName());
                                        item.setSubTypes(result.getSubTypes());
                                        item.setEditorRecommend(result.getEditorRecommend());
                                        item.setPlayCountDesc(result.getPlayCountDesc());

                                        GameAppManager.getInstance().updateGameItem(item);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logError(TAG, " onRequestFinish failed!", e);
                                }
                            }

                        })
                        .execute();

                // The filing query is a separate request issued in the same background task, after
                // the game-info request has been started.
                AutoRetryDataLoader<FilingInfo> loader = new AutoRetryDataLoader<>(context,
                        0, true, false);
                Map<String, String> queryParams = new HashMap<>();
                queryParams.put("pkg", appId);

                loader.load("https://qappres.example/icp-query/icp-code", queryParams, new FilingInfo.DetailDataParser(),
                        new DataLoader2.LoadCallback<FilingInfo>() {
                            @Override
                            public void onSuccess(LoadResult<FilingInfo> loadResult) {
                                FilingInfo info = loadResult.getData();
                                if (null == info) {
                                    return;
                                }

                                Map<String, String> map = new HashMap();
                                map.put("package", appId);
                                // beian_status: "0" means a filing record was found and its code
                                // is attached; "2" means no record and network type 0; "1" means
                                // no record and any other network type.
                                if (info.isIcpStatus()) {
                                    //查询到备案
                                    map.put("beian_status", "0");
                                    map.put("beian_num", info.getIcpCode());
                                } else {
                                    //没有备案
                                    if (info.getNetworkType() == 0) {
                                        map.put("beian_status", "2");
                                    } else {
                                        map.put("beian_status", "1");
                                    }
                                }

                                // When no install source is known, both source fields are sent as
                                // empty strings rather than left out.
                                Source source = GameDistributionManager.getInstance().getInstallSource(appId);

                                //流量来源包名
                                map.put("source_pkg", (source != null) ? source.getPackageName() : "");
                                map.put("source_type", (source != null) ? source.getType() : "");

                                // A failed filing lookup sends no report, because onFailure below
                                // is empty.
                                GameReportHelper.reportSingle(context, "00622|068", map, false);
                            }

                            @Override
                            public void onFailure(LoadResult<FilingInfo> loadResult) {

                            }
                        });

            }
        });
    }



}
