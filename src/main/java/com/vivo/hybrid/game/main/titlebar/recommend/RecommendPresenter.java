/*
 * Controls the exit-recommendation flow for one running game. It reads the shared state in
 * GameRecommendManager and sends an analytics event for each user action, choosing the event by
 * scene: 1 for the game-list form and 2 for the topic banner. Showing and dismissing are left to
 * the BannerCallback: delegateShow calls onTick with a delay, and notifyDismiss calls onFinish.
 * Call initParams first to start loading. loadTopicName and reportGameListExpose need a guide to
 * be present already, and setScene must come before any report that depends on the scene.
 */
package com.vivo.hybrid.game.main.titlebar.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.dialog.CountdownCallback;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.BannerBean;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.ExitGuideBean;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.main.webview.GameWebActivity;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏离开推荐逻辑主控
 */
public class RecommendPresenter {

    private Activity activity;
    private String pkgName;
    /**
     * Defaults to 1. Values other than 1 or 2 send no scene event, but the show and dismiss
     * callbacks still run.
     */
    private int scene = 1;
    /**
     * Stays null until loadTopicName runs. It is sent as topic_name with scene 2 events and with
     * banner clicks.
     */
    private String topicName = null;
    /**
     * May be null, in which case show and dismiss requests are dropped without any effect.
     */
    private BannerCallback manager;

    public RecommendPresenter(Activity activity, String pkgName, BannerCallback manager) {
        this.activity = activity;
        this.pkgName = pkgName;
        this.manager = manager;
    }


    public void setScene(int scene) {
        this.scene = scene;
    }

    public void loadTopicName() {
        ExitGuideBean exitGuide = GameRecommendManager.getInstance().getExitGuide();
        // Throws if no guide has been stored yet, because getExitGuide then returns null.
        topicName = exitGuide.getName();
    }

    public void initParams() {
        LogUtils.logInfo("RecommendPresent", "initParams");
        // Only starts the async fetch. The can- and is- queries called right after may still
        // reflect the previous load.
        GameRecommendManager.getInstance().loadExitGuide(activity);
    }

    public boolean canShowPopout() {
        return GameRecommendManager.getInstance().shouldShowPopout(activity);
    }

    public boolean canShowExitGuide() {
        return GameRecommendManager.getInstance().canShowExitGuide(activity);
    }

    public boolean isGameListReady() {
        return GameRecommendManager.getInstance().isGameListReady();
    }

    public boolean isBannerReady() {
        return GameRecommendManager.getInstance().isBannerReady();
    }

    public ExitGuideBean getExitGuide() {
        return GameRecommendManager.getInstance().getExitGuide();
    }

    // ~ 上报统计

    public void reportCloseExitGuide() {
        // The package is always sent. The source package and type are added only when the runtime
        // has a start source.
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            GameReportHelper.reportSingle(activity, "00098|068", reportParams, false);
        } else if (scene == 2) {
            reportParams.put("topic_name", topicName);
            GameReportHelper.reportSingle(activity, "00104|068", reportParams, false);
        }
        // The close event is sent before onFinish is requested.
        notifyDismiss();
    }

    public void finishExitGuide(boolean gameCenterFinished) {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            GameReportHelper.reportSingle(activity, "00100|068", reportParams, false);
        } else if (scene == 2) {
            GameReportHelper.reportSingle(activity, "00106|068", reportParams, false);
        }
        // Both branches call delegateShow with the same arguments, so the flash-screen check has
        // no effect on the outcome.
        if (GameStartHelper.isCalledFromGameCenterFlashScreen()) {
            delegateShow(gameCenterFinished, 0);
        } else {
            delegateShow(gameCenterFinished, 0);
        }
    }

    public void showExitGuideImmediately(boolean gameCenterFinished) {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            GameReportHelper.reportSingle(activity, "00096|068", reportParams, false);
        } else if (scene == 2) {
            reportParams.put("topic_name", topicName);
            GameReportHelper.reportSingle(activity, "00102|068", reportParams, false);
        }
        delegateShow(gameCenterFinished, 0);
    }

    public void showExitGuideDelayed(boolean gameCenterFinished) {
        // 检测离开推荐资源
        hasExitFloatResource(activity);
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            GameReportHelper.reportSingle(activity, "00097|068", reportParams, false);
        } else if (scene == 2) {
            reportParams.put("topic_name", topicName);
            GameReportHelper.reportSingle(activity, "00103|068", reportParams, false);
        }
        // Unlike showExitGuideImmediately, the show is requested with a delay of 300 instead of 0.
        delegateShow(gameCenterFinished, 300);
    }

    /**
     * Sends the same event codes as finishExitGuide, but dismisses instead of showing again.
     */
    public void reportExitGuideCancel() {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            GameReportHelper.reportSingle(activity, "00100|068", reportParams, false);
        } else if (scene == 2) {
            GameReportHelper.reportSingle(activity, "00106|068", reportParams, false);
        }
        notifyDismiss();
    }

    public void reportGameListExpose() {
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (scene == 1) {
            // In scene 1 this needs a stored guide, or getExitGuide returns null and the call
            // throws.
            ExitGuideBean exitGuide = GameRecommendManager.getInstance().getExitGuide();
            List<GameListItemBean> gamelist = exitGuide.getGamelist();
            // An empty or null list leaves both arrays out, but the exposure event is still sent.
            if (gamelist != null && gamelist.size() > 0) {
                JSONArray recommendArr = new JSONArray();
                JSONArray gamepsArr = new JSONArray();
                // The two arrays are filled separately. For example, 3 items where one lacks
                // gameps give a game_array of 3 and a gameps_array of 2, so the arrays do not line
                // up by index. No 8-item cap or current-package filter is applied here.
                for (GameListItemBean bean : gamelist) {
                    if (bean.getPkgName() != null) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("recommend_pkg", bean.getPkgName());
                            recommendArr.put(item);
                        } catch (JSONException e) {
                            LogUtils.logWarning("RecommendPresent", "Generate recommend_pkg json error.", e);
                        }
                    }
                    if (bean.getGameps() != null) {
                        JSONObject ps = new JSONObject();
                        try {
                            ps.put("gameps", bean.getGameps());
                            gamepsArr.put(ps);
                        } catch (JSONException e) {
                            LogUtils.logWarning("RecommendPresent", "Generate gameps json error.", e);
                        }
                    }
                }
                reportParams.put("game_array", recommendArr.toString());
                reportParams.put("gameps_array", gamepsArr.toString());
            }
            GameReportHelper.reportSingle(activity, "00095|068", reportParams, false);
        } else if (scene == 2) {
            reportParams.put("topic_name", topicName);
            GameReportHelper.reportSingle(activity, "00101|068", reportParams, false);
        }
    }

    private void delegateShow(boolean gameCenterFinished, long delay) {
        if (manager != null) {
            manager.onTick(gameCenterFinished, delay);
        }
    }

    private void notifyDismiss() {
        if (manager != null) {
            manager.onFinish();
        }
    }

    /**
     * Drops the activity reference. Later calls pass null to the reporting and start helpers.
     */
    public void detachActivity() {
        activity = null;
    }

    public interface FloatIconCallback extends CountdownCallback {
    }

    public interface BannerCallback extends CountdownCallback {
    }

    public boolean hasExitFloatResource(Context context) {
        boolean ret = false;
        // A scene other than 1 or 2 returns false without calling any helper.
        if (scene == 1) {
            ret = hasFloatResource(context, "exitgame_float_icon");
        } else if (scene == 2) {
            ret = hasFloatResource(context, "exitgame_float_banner");
        }
        return ret;
    }

    public boolean hasFloatResource(Context context, String type) {
        // Tries the mini game center first and tries the quick game center only when that returns
        // false. Either one matching gives true.
        boolean kernelMatch = GameStartHelper.gotoMiniGameCenterUri(context,
                "main", "com.vivo.hybrid", type);
        if (kernelMatch) {
            return true;
        } else {
            boolean matchQuick = GameStartHelper.gotoQuickGameCenter(context,
                    "index", "com.vivo.hybrid", type);
            if (matchQuick) {
                return true;
            }
        }
        return false;
    }

    public void handleBannerClick(boolean gameCenterFinished) {
        // Needs a stored guide. A missing banner or an empty link returns before any event is
        // sent.
        BannerBean bannerData = getExitGuide().getBanner();
        if (bannerData == null) {
            return;
        }
        boolean delayShow = false;
        int relatetype = bannerData.getRelateType();
        String reallink = bannerData.getRelateLink();
        if (TextUtils.isEmpty(reallink)) {
            return;
        }
        // Type 1 launches a game, 2 opens a web page, 3 does nothing and 4 opens a deep link. Only
        // types 1 and 4 show the guide again. For example, type 2 opens the web page and then
        // calls onFinish.
        if (relatetype == 1) {
            // 关联游戏
            launchGame(reallink, "exitgame_float_banner");
            delayShow = true;
        } else if (relatetype == 2) {
            // 跳转H5
            GameWebActivity.start(activity, -1, pkgName, reallink);
        } else if (relatetype == 3) {
            // 不处理
        } else if (relatetype == 4) {
            // deeplink
            try {
                Uri uri = Uri.parse(reallink);
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(uri);
                // If no activity can handle the link, nothing opens. delayShow is still set, and
                // it is also set when parsing throws.
                if (it.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(it);
                }
            } catch (Exception e) {
                LogUtils.logError("RecommendPresent", "deeplink failed.", e);
            }
            delayShow = true;
        }

        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportParams.put("topic_name", topicName);
        GameReportHelper.reportSingle(activity, "00105|068", reportParams, false);

        if (delayShow) {
            // Runs only on the show-again path, after the launch. onGameItemClick calls it before
            // launching.
            GameStartHelper.shouldNotWakeupRpkGameCenter();
            delegateShow(gameCenterFinished, 300);
        } else {
            notifyDismiss();
        }
    }

    public void onGameItemClick(boolean gameCenterFinished, GameListItemBean data) {
        // A null item or an empty package does nothing: no launch and no event.
        if (data == null || TextUtils.isEmpty(data.getPkgName())) {
            return;
        }
        GameStartHelper.shouldNotWakeupRpkGameCenter();
        String reallink = data.getPkgName();
        String gameps = data.getGameps();
        launchGame(reallink, "exitgame_float_icon");
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("package", pkgName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            reportParams.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            reportParams.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        reportParams.put("recommend_pkg", reallink);
        // gameps may be null. The report map accepts it as is.
        reportParams.put("gameps", gameps);
        GameReportHelper.reportSingle(activity, "00099|068", reportParams, false);
        delegateShow(gameCenterFinished, 300);
    }

    /**
     * Chooses how to launch from the caller. When entered from an APK or quick game center, it
     * reuses the source stored in the runtime.source system property and passes that source's
     * package. Otherwise a flash-screen start adds startPath=splashScreen, and any other start
     * passes only the source type.
     */
    public void launchGame(String pkgName, String defaultSource) {
        if (!GameStartHelper.isCalledFromApkGameCenter() && !GameStartHelper.isCalledFromQuickGameCenter()) {
            if (GameStartHelper.isCalledFromGameCenterFlashScreen()) {
                Source s = new Source();
                s.putExtra("startPath", "splashScreen");
                RecentGameManager.getInstance().openAppWithSource(pkgName,
                        defaultSource, s);
            } else {
                RecentGameManager.getInstance().openAppWithType(pkgName,
                        defaultSource);
            }
        } else {
            Source startSource = Source.fromJson(System.getProperty("runtime.source"));
            RecentGameManager.getInstance().openAppWithPackageAndType(pkgName,
                    startSource.getPackageName(), defaultSource);
        }
    }
}
