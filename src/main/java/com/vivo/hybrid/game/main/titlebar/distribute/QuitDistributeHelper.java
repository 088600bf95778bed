/*
 * Decides whether a quit dialog that recommends other games appears, then shows it. Two server
 * requests start on a background executor from the constructor. One fetches the exit strategy and
 * its games, caching them in MMKV; the other fetches recommended games. loadConfig prefers the
 * in-memory config and falls back to the cache. It removes the current game from the list and
 * limits its length before shouldShowDialog and showDialog use it. While the dialog is showing,
 * another request closes it and finishes the activity.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.game.download.GameCenterDownloadManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.distribute.recommend.GameRecommendConfig;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class QuitDistributeHelper {
    private QuitDistributeDialog dialog;
    private GameDistributeConfig distributeConfig;
    private GameRecommendConfig recommendConfig;
    private String logTag = "QuitGameDistributeHelper";
    private MMKV spStore;
    private Activity activity;
    private boolean landExitEnabled;
    private final int type = 1;
    /**
     * Upper limit on the length of the game list that loadConfig keeps.
     */
    private final int maxGames = 16;
    /**
     * True from show until dismiss; a second request during this time goes to
     * dialog.onBackPressed.
     */
    private boolean dialogShowing;

    public QuitDistributeHelper(Activity activity) {
        this.activity = activity;
        spStore = MMKVUtils.getDefaultMMKV();
        // The requests run in the background, so an early check may see only the cached config and
        // no recommendConfig.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                requestConfigs(activity);
            }
        });
    }

    public boolean shouldShowDialog() {
        GameDistributeConfig distributeConfig = loadConfig();
        if (distributeConfig == null) return false;
        // The dialog's jump path reads recommendConfig.games.get(0), so without a recommendation
        // it can only be used while this check passes.
        if (!GameStartHelper.isApkGameCenterUpToDate(activity) && recommendConfig == null) {// 未安装游戏中心,接口未请求到数据
            return false;
        }
        int strategy = distributeConfig.exitLandStrategy;
        // Only strategies 2 and 3 show a dialog; any other value makes the caller carry on without
        // one.
        if (strategy == 2 || strategy == 3) {
            return showDialog();
        }
        return false;
    }

    private boolean showDialog() {
        // A second call while showing goes through onBackPressed, which reports an exit and
        // finishes the activity, and returns false.
        if (dialogShowing) {
            if (dialog != null) {
                dialog.onBackPressed();
            }
            return false;
        }
        GameDistributeConfig distributeConfig = loadConfig();
        if (distributeConfig == null || distributeConfig.rpkGames == null || distributeConfig.rpkGames.size() == 0) {
            return false;
        }
        if (distributeConfig.exitLandStrategy == 2) {
            long lastTime = spStore.decodeLong("gameDistributeWeakShowTime", 0L);
            // 259,200,000 ms fits in an int before widening to long. Example: last shown 70 hours
            // ago gives a gap under 72 hours, so nothing shows.
            long duration = 1000 * 60 * 60 * 72; //72小时
            boolean canShow = System.currentTimeMillis() - lastTime >= duration;
            if (!canShow) {
                return false;
            } else {
                // The time is saved once the check passes, before the dialog is built or shown.
                spStore.encode("gameDistributeWeakShowTime", System.currentTimeMillis());
            }
        }

        if (dialog == null) {
            dialog = new QuitDistributeDialog(activity, distributeConfig, recommendConfig);
            // On dismiss the download listener is removed and the dialog is dropped, so the next
            // call builds a new dialog with the current configs.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GameCenterDownloadManager.getInstance().clearListener();
                    QuitDistributeHelper.this.dialog = null;
                    dialogShowing = false;
                }
            });
        }
        dialog.show();
        dialogShowing = true;
        return true;
    }

    private void requestConfigs(final Context context) {
        //平板机型不需要请求退出游戏推荐

        if (GameScreenUtils.isPad()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        Source source = GameRuntime.getInstance().getStartSource();
        params.put("from", source != null ? source.getPackageName() : "");
        params.put("type", source != null ? source.getType() : "");
        // Personalisation counts as allowed unless the stored setting turns it off.
        params.put("personalizedRecommend", MMKVUtils.getDefaultMMKV().decodeBool("KEY_PERSONALISE_SET_ENABLE", true) ? "1" : "0");//  1：允许，0：不允许
        HttpClientFactory.create(context)
                .commonParams(true)
                .encrypt(true)
                .sign(true)
                .requestType(3)
                .params(params)
                .url("https://quickgame.example/api/engine/queryExitStrategy")
                .parseType(GameDistributeConfig.class)
                .transformer(new Transformer() {

                    @Override
                    public Object apply(Object data) {
                        return transformConfig((GameDistributeConfig) data);
                    }

                    // Every response replaces the in-memory config, but only one with games
                    // overwrites the cache; the landExit flag is set only when the strategy is 4.
                    public GameDistributeConfig transformConfig(GameDistributeConfig data) {
                        GameDistributeConfig config = data;
                        distributeConfig = config;
                        if (config.rpkGames != null && config.rpkGames.size() != 0) {
                            spStore.encode("gameDistributeData", JsonUtil.toJson(config));
                        }

                        landExitEnabled = config.exitLandStrategy == 4;
                        return data;
                    }
                })
                .callback(new SimpleRequestCallback() {

                    public void logSuccess(GameDistributeConfig data) {
                        LogUtils.logInfo(logTag, " onRequestFinish scucess");
                    }

                    @Override
                    public void onRequestFinish(Object data) {


                        logSuccess((GameDistributeConfig) data);
                    }

                    @Override
                    public void onRequestError(int code, String msg) {
                        LogUtils.logWtf(logTag, " onRequestError " + msg);
                    }
                }).request();

        HashMap<String, String> recommendParams = new HashMap<>();
        recommendParams.put("adType", "2");
        recommendParams.put("cpPkgName", "com.vivo.hybrid");
        recommendParams.put("gameType", "2");
        recommendParams.put("pkgName", "com.vivo.hybrid");
        recommendParams.put("platformVersion", String.valueOf(HybridContext.getHybridPlatformInfo(context).getPkgVersionCode()));
        HttpClientFactory.create(context)
                .commonParams(true)
                .encrypt(true)
                .sign(true)
                .requestType(1)
                .params(recommendParams)
                .url("https://distribute.example/api/distribute/distributeGames")
                .parseType(GameRecommendConfig.class)
                .transformer(new Transformer() {

                    @Override
                    public Object apply(Object data) {
                        return transformConfig((GameRecommendConfig) data);
                    }

                    public GameRecommendConfig transformConfig(GameRecommendConfig data) {
                        GameRecommendConfig config = data;
                        try {
                            // Only a response with games replaces recommendConfig, so a list is
                            // never empty once set.
                            if (config.games != null && config.games.size() > 0) {
                                recommendConfig = config;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }
                })
                .callback(new SimpleRequestCallback() {
                    public void logSuccess(GameRecommendConfig data) {
                        LogUtils.logInfo(logTag, " onRequestFinish scucess");
                    }
                    @Override
                    public void onRequestFinish(Object data) {
                        logSuccess((GameRecommendConfig) data);
                    }

                    @Override
                    public void onRequestError(int code, String msg) {
                        LogUtils.logWtf(logTag, " onRequestError " + msg);
                    }
                }).request();
    }

    private GameDistributeConfig loadConfig() {
        // The in-memory config wins; the cached JSON is parsed only when no response has arrived
        // yet.
        if (distributeConfig == null) {
            String json = spStore.decodeString("gameDistributeData");
            if (!TextUtils.isEmpty(json)) {
                distributeConfig = JsonUtil.fromJson(json, GameDistributeConfig.class);
            }
        }

        // Removes the first entry whose pkgName matches the running game. The list is changed in
        // place, so later calls find nothing to remove.
        if (distributeConfig != null && distributeConfig.rpkGames != null) {// 去掉当前游戏
            String curPkg = GameRuntime.getInstance().getAppId();
            boolean container = false;
            int index = -1;
            for (int i = 0, size = distributeConfig.rpkGames.size(); i < size; i++) {
                if (TextUtils.equals(distributeConfig.rpkGames.get(i).pkgName, curPkg)) {
                    container = true;
                    index = i;
                    break;
                }
            }
            if (container) {
                distributeConfig.rpkGames.remove(index);
            }
            // subList(15, size - 1).clear() keeps the first 15 items and the last one. Example: 20
            // items clear indices 15 to 18 and leave 16.
            if (distributeConfig.rpkGames.size() > maxGames) {// 超过16个时裁剪列表
                distributeConfig.rpkGames.subList(15, distributeConfig.rpkGames.size() - 1).clear();
            }

            return distributeConfig;
        } else {
            return distributeConfig;
        }
    }

    /**
     * Set only by the strategy response, not from the cache, so this stays false until a response
     * arrives.
     */
    public boolean isLandExit() {
        return landExitEnabled;
    }
}
