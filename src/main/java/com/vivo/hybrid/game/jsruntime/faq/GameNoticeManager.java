/*
 * Fetches a game's notice configurations from a remote service, caches them in one process-wide
 * instance and shows one selected notice in a GameNoticeDialog. loadGameNotice does the request
 * from ExecutorThread, checks the response and maps it with fastjson into a GameNoticeBean, then
 * stores it in gameNoticeConfig or faqNoticeConfig according to isFaq. A game-notice load also
 * tries at once to show the type "0" notice and asks the "gameSysop" provider to refresh its
 * notice state. handleFaqNotice, showGameStartNotice and getGameStartNotice only read those
 * caches, so they find nothing until a load has filled them. showNoticeDialog moves to the main
 * thread and uses selectNotice to pick the notice by type code and by each notice's source text.
 */
package com.vivo.hybrid.game.jsruntime.faq;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeBean;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeDialog;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.brivirel.system.GameSysOpProvider;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through getInstance, so the three fields below are state shared by every caller in the
 * process.
 */
public class GameNoticeManager {

    /**
     * The dialog most recently created by showNoticeDialog. It is checked before any new dialog is
     * built, so a visible dialog on a live activity blocks a second one.
     */
    private GameNoticeDialog noticeDialog;
    /**
     * Game notice config from the last successful non-faq load or from loadLocalNotice(false). It
     * is null until then and each later load replaces it whole.
     */
    private GameNoticeBean gameNoticeConfig;
    /**
     * Faq notice config, filled the same way for isFaq loads. It is not shown at load time and is
     * read only by handleFaqNotice.
     */
    private GameNoticeBean faqNoticeConfig;

    /**
     * The JVM creates instance when InstanceHolder is first touched, which is the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static class InstanceHolder {
        final static GameNoticeManager instance = new GameNoticeManager();
    }

    /**
     * Returns the one instance held by InstanceHolder on every call.
     */
    public static synchronized GameNoticeManager getInstance() {
        return InstanceHolder.instance;
    }


    GameNoticeManager() {

    }

    /**
     * 获取游戏公告配置或faq公告配置
     */
    public void loadGameNotice(Activity hostActivity, String appId, boolean isFaq) {
        // The whole body runs on the worker thread, so the caller, possibly the UI thread, does
        // not wait while parameters are built and the fetch starts.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // These checks run on the worker thread, so an activity that finishes between the
                // call and this run still stops the load. Nothing is logged and the provider is
                // not refreshed in that case.
                if (TextUtils.isEmpty(appId) || null == hostActivity || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                    return;
                }
                LogUtils.logInfo("GameNoticeManager","loadGameNoticeConfig appId:" + appId + " isFaq:" + isFaq);
                final DataLoader2 loader = new AutoRetryDataLoader<>(hostActivity, 3);
                Map<String, String> params = new HashMap<>();
                // The request carries appId as the package name, plus the account openid and token
                // that GameAccountManager reads for this activity.
                params.put("pkgName", appId);
                params.put("openid", GameAccountManager.getOpenId(hostActivity));
                params.put("vivoToken", GameAccountManager.getVivoToken(hostActivity));

                // isFaq picks one of two endpoints here. In the callback it also picks which cache
                // field receives the result.
                String gameNoticeUrl = isFaq ? "https://notice.example/api/engine/queryFaqAnnouncement"
                        : "https://notice.example/api/engine/queryGameAnnouncement";
                loader.fetchAsync(gameNoticeUrl, params, new JsonResultParser<GameNoticeBean>() {

                    @Override
                    public GameNoticeBean parse(JSONObject jsonObject) throws JSONException {
                        return parseNotice(jsonObject);
                    }

                    @Override
                    public GameNoticeBean parseData(String jsonString) throws CryptoException, JSONException {
                        return parseJsonString(jsonString);
                    }

                    // Requires a "code" field equal to 0. A missing code keeps the default -1, so
                    // {"code":0,"data":{...}} goes on to parseNotice while {"msg":"x"} or
                    // {"code":1} throws CryptoException carrying that code in its message.
                    public GameNoticeBean parseJsonString(String jsonString) throws CryptoException, JSONException {
                        JSONObject object = new JSONObject(jsonString);
                        int code = -1;
                        if(object.has("code")) {
                            code = object.getInt("code");
                        }
                        if (code != 0) {
                            throw new CryptoException("result is false, code = " + code);
                        }

                        return parseNotice(object);
                    }

                    // Shared by both parse paths, but parse(JSONObject) reaches it without the
                    // code check. Missing or empty "data" yields null rather than an exception.
                    GameNoticeBean parseNotice(JSONObject object) throws JSONException {
                        if (object != null) {
                            // A nested "data" object comes back from optString as its JSON text,
                            // which is what fastjson's parseObject takes on the next step.
                            String data = object.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                GameNoticeBean gameNoticeBean = JSON.parseObject(data, GameNoticeBean.class);

                                return gameNoticeBean;

                            }
                        }
                        return null;
                    }
                }, new DataLoader2.LoadCallback<GameNoticeBean>() {
                    @Override
                    public void onSuccess(LoadResult<GameNoticeBean> loadResult) {
                        // A null bean from parseNotice still arrives as a success with no data:
                        // neither cache changes and the provider is not refreshed.
                        if (loadResult.getData() != null) {
                            LogUtils.logInfo("GameNoticeManager","loadGameNoticeConfig success.");
                            if (!isFaq) {
                                gameNoticeConfig = loadResult.getData();

                                // Type "0" selects the first notice whose source contains "1".
                                // showNoticeDialog only posts to the main thread, so the provider
                                // refresh below does not wait for the dialog to appear.
                                showNoticeDialog(hostActivity, gameNoticeConfig, appId, "0", "", "");

                                // The provider is looked up by the "gameSysop" key and cast. When
                                // the lookup gives null the refresh is skipped.
                                GameSysOpProvider provider = (GameSysOpProvider) GameProviderManager.getDefault().getProvider("gameSysop");
                                if (null != provider) {
                                    provider.refreshGameNoticeState();
                                }
                            } else {
                                //缓存faq公告配置
                                faqNoticeConfig = loadResult.getData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<GameNoticeBean> loadResult) {
                        // On failure only game-notice loads refresh the provider, so its notice
                        // state is updated whether the load succeeded or failed. Faq failures
                        // leave faqNoticeConfig as it was.
                        LogUtils.logWtf("GameNoticeManager","onFailure");
                        GameSysOpProvider provider = (GameSysOpProvider) GameProviderManager.getDefault().getProvider("gameSysop");
                        //失败需要更新公告状态
                        if (!isFaq && provider != null) {
                            provider.refreshGameNoticeState();
                        }
                    }

                },0);
            }
        });
    }

    /**
     * 处理faq公告
     */
    public void handleFaqNotice(Activity activity, String appId, String faqName, String faqCalling) {
        // Depends on faqNoticeConfig from an earlier loadGameNotice(..., true) or
        // loadLocalNotice(..., true). Without it, or with an empty faqName or appId, the call does
        // nothing.
        if (faqNoticeConfig == null || TextUtils.isEmpty(faqName) || TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtils.logInfo("GameNoticeManager","handleFaqNotice faqName:"+faqName + " appId:"+appId+ " faqCalling:"+faqCalling);
        // Type "2" sends selection down the faq branch of selectNotice, where faqName must contain
        // a notice's lv1Name and faqCalling is checked for game-start entries.
        showNoticeDialog(activity, faqNoticeConfig, appId, "2", faqName, faqCalling);
    }

    /**
     * 显示公告弹窗
     * @param noticeType 目标公告类型
     * @param faqName 如果是faq公告，用户选择的faq功能
     */
    private void showNoticeDialog(final Activity hostActivity, final GameNoticeBean noticeBean, final String appId, final String noticeType, final String faqName, final String faqCalling) {
        // Every check and the dialog creation run inside the posted runnable, so activity and
        // dialog state are judged when the main thread runs it, not at call time.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                //页面已关闭，不弹窗
                if (null == hostActivity || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                    return;
                }

                // Also covers a cache that is not loaded yet, since callers pass the cached
                // fields, which may still be null.
                if (noticeBean == null || ListUtils.isEmpty(noticeBean.gameNoticeList)) {
                    return;
                }
                //已经显示公告弹窗，不重复显示
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    // A showing dialog whose activity is still valid wins: the new request is
                    // dropped, not queued. A showing dialog on an invalid activity is dismissed,
                    // with any exception printed and ignored, and a new one may replace it.
                    if (noticeDialog.isActivityValid()) {
                        return;
                    }

                    try {
                        noticeDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // In debug mode no notice is shown. This check comes after the stale dialog above
                // has been dismissed.
                if (DebugManager.getInstance().isDebugMode()) {
                    LogUtils.logInfo("GameNoticeManager","handleGameNoticeDialog  is debug mode!");
                    return;
                }

                LogUtils.logInfo("GameNoticeManager","handleGameNoticeDialog...");

                final GameNoticeBean.GameNotice selectedGameNotice = selectNotice(noticeBean, noticeType, faqName, appId, faqCalling);
                // A notice whose gameNotice text is empty counts as no notice.
                if (selectedGameNotice == null || TextUtils.isEmpty(selectedGameNotice.gameNotice)) {
                    return;
                }

                // Overwriting the field lets the duplicate check above see this dialog on the next
                // call.
                noticeDialog = new GameNoticeDialog(hostActivity, selectedGameNotice, noticeBean.quickgames, noticeType, faqName, appId);
                noticeDialog.show();
            }
        });

    }

    /**
     * 选择公告
     * @param noticeBean 后台配置信息
     * @param noticeType 目标公告类型
     * @param faqName 如果是faq公告，用户选择的faq功能
     */
    public GameNoticeBean.GameNotice selectNotice(GameNoticeBean noticeBean, String noticeType, String faqName, String appId, String faqCalling) {
        // Type codes: "0" wants a source containing "1", "1" wants "2", "2" wants "3" plus an
        // lv1Name match, and any other type falls through to null. Matching uses String.contains,
        // so a source of "1,2" serves types "0" and "1" but not "2".
        if (noticeBean == null || ListUtils.isEmpty(noticeBean.gameNoticeList)) {
            return null;
        }

        GameNoticeBean.GameNotice selectedGameNotice = null;

        // Notices are scanned in list order and the first match is returned, so later matching
        // notices are never used.
        if ("0".equals(noticeType)) {
            for (GameNoticeBean.GameNotice gameNotice : noticeBean.gameNoticeList) {
                if (TextUtils.isEmpty(gameNotice.source)) {
                    continue;
                }
                if (gameNotice.source.contains("1")) {
                    return gameNotice;
                }
            }
        } else if ("2".equals(noticeType)) {
            // Faq selection needs a faqName to compare against each notice's lv1Name.
            if(TextUtils.isEmpty(faqName)) {
                return null;
            }
            //如果与faq相关只展示圈定范围的公告，不展示其他公告
            for (GameNoticeBean.GameNotice gameNotice : noticeBean.gameNoticeList) {
                if (TextUtils.isEmpty(gameNotice.source)) {
                    continue;
                }
                // lv1Name is matched as a substring of faqName, so lv1Name "广告问题" matches faqName
                // "广告问题反馈" but not "广告". Only the first notice that passes is examined further; if
                // its extra checks fail the method returns null instead of trying later notices.
                if (gameNotice.lv1Name != null && faqName.contains(gameNotice.lv1Name)
                        //推送的来源包含faq才展示
                        && gameNotice.source.contains("3")) {
                    // Notices whose lv1Name contains "广告" are withheld when the pad check in
                    // GameScreenUtils returns true.
                    if (gameNotice.lv1Name.contains("广告")) {
                        if (GameScreenUtils.isVivoPad()) {
                            return null;
                        }
                    }
                    // A notice whose lv1Name contains "游戏启动" needs all three checks below to pass:
                    // FixStateRecorder reports fixing enabled, faqCalling equals the fixed caller
                    // package exactly, and appId is neither empty nor the default game package
                    // string.
                    if (gameNotice.lv1Name.contains("游戏启动")) {
                        if (!FixStateRecorder.getInstance().isFixEnabled()) {
                            return null;
                        }

                        if(!"com.vivo.hybrid".equals(faqCalling)) {
                            return null;
                        }

                        if (TextUtils.isEmpty(appId) || "com.vivo.hybrid.game.default".equals(appId)) {
                            return null;
                        }
                    }

                    // Reached by any faq match that passed its extra checks, including notices
                    // whose lv1Name holds neither special word.
                    return gameNotice;
                }
            }
        } else if ("1".equals(noticeType)) {
            // The game-start type scans in list order as well and returns the first notice whose
            // source contains "2".
            for (GameNoticeBean.GameNotice gameNotice : noticeBean.gameNoticeList) {
                if (TextUtils.isEmpty(gameNotice.source)) {
                    continue;
                }
                if (gameNotice.source.contains("2")) {
                    return gameNotice;
                }
            }
        }

        // Still null here when no loop returned a notice, for example when no source matched or
        // the type was not recognised.
        return selectedGameNotice;
    }

    /**
     * 显示游戏启动公告弹窗
     */
    public void showGameStartNotice(Activity activity, String appId) {
        // Shows the first game notice whose source contains "2". Nothing happens if no game config
        // has been loaded yet.
        showNoticeDialog(activity, gameNoticeConfig, appId, "1", "", "");
    }

    /**
     * 获取游戏启动公告，没有时返回null
     */
    public GameNoticeBean.GameNotice getGameStartNotice() {
        // Same selection as showGameStartNotice but with no dialog, activity or main-thread work.
        // Type "1" does not read faqName, appId or faqCalling, so empty strings are passed.
        return selectNotice(gameNoticeConfig, "1", "", "", "");
    }

    /**
     * 获取本地配置
     */
    public GameNoticeBean loadLocalNotice(Activity activity, String appId, boolean isFaq) {
        try {
            // Builds a response-shaped object from an embedded JSON literal, with no network and
            // no code check. In this sample both notices have source "1,2", so types "0" and "1"
            // pick the first one and type "2" never matches because no source contains "3".
            JSONObject sJsonObject = new JSONObject("{\n" +
                    "    \"msg\": \"operate success\",\n" +
                    "    \"code\": 0,\n" +
                    "    \"fs\": \"engine\",\n" +
                    "    \"data\": {\n" +
                    "        \"gameNoticeList\": [\n" +
                    "            {\n" +
                    "                \"id\": 1,\n" +
                    "                \"type\": 0,\n" +
                    "                \"gameNotice\": \"这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题\",\n" +
                    "                \"engineUrl\": \"https://assets.example/o/engine_v1.10.1.801_9abeef712_202208162142.apk\",\n" +
                    "                \"engineVersion\": \"19999999\",\n" +
                    "                \"introduction\": \"引导语\",\n" +
                    "                \"pushSwitch\": 1,\n" +
                    "                \"source\": \"1,2\",\n" +
                    "                \"lv1Name\": \"广告问题\",\n" +
                    "                \"updateDate\": 123456789\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"id\": 2,\n" +
                    "                \"type\": 1,\n" +
                    "                \"gameNotice\": \"这里是公告内容！针对用户反馈当前游戏顶部物品无法移动问题，我们已经在新版本中进行了修复。下载安装V1.0版本快引擎包体即可快速解决问题\",\n" +
                    "                \"engineUrl\": \"\",\n" +
                    "                \"introduction\": \"引导语\",\n" +
                    "                \"pushSwitch\": 1,\n" +
                    "                \"source\": \"1,2\",\n" +
                    "                \"lv1Name\": \"广告问题\",\n" +
                    "                \"updateDate\": 123456789\n" +
                    "            }\n" +
                    "        ],\n" +
                    "        \"quickgames\": [\n" +
                    "            {\n" +
                    "                \"id\": 210000605,\n" +
                    "                \"pkgName\": \"com.lansabex.demo.sample.vivominigame\",\n" +
                    "                \"gameName\": \"小游戏Demo，勿删勿用\",\n" +
                    "                \"icon\": \"http://test.example/appstore/developer/rpk/icon/20201208/202012081523184k8m5.jpg\",\n" +
                    "                \"gameVersion\": \"1.7.6\",\n" +
                    "                \"gameVersionCode\": \"176\",\n" +
                    "                \"platformVersion\": 1050,\n" +
                    "                \"screenOrient\": 2,\n" +
                    "                \"playCount\": 10000,\n" +
                    "                \"playCountDesc\": \"1W\",\n" +
                    "                \"newGame\": false,\n" +
                    "                \"editorRecommend\": \"52222222\",\n" +
                    "                \"typeId\": 105,\n" +
                    "                \"subTypes\": [\n" +
                    "                    {\n" +
                    "                        \"subTypeId\": 468,\n" +
                    "                        \"subTypeName\": \"\"\n" +
                    "                    }\n" +
                    "                ],\n" +
                    "                \"gameType\": 1,\n" +
                    "                \"onsaleDate\": 1661844249000,\n" +
                    "                \"state\": 0,\n" +
                    "                \"appId\": 632,\n" +
                    "                \"shieldModelIds\": [\n" +
                    "                    \n" +
                    "                ],\n" +
                    "                \"downloadUrl\": \"http://test.example/appstore/developer/rpk/soft/20220301/202203011140508rttw.rpk\",\n" +
                    "                \"rpkUrlType\": 5\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"id\": 210100605,\n" +
                    "                \"pkgName\": \"com.lansabex.demo.sample.vivominigame\",\n" +
                    "                \"gameName\": \"小游戏Demo，勿删勿用\",\n" +
                    "                \"icon\": \"http://test.example/appstore/developer/rpk/icon/20201208/202012081523184k8m5.jpg\",\n" +
                    "                \"gameVersion\": \"1.7.6\",\n" +
                    "                \"gameVersionCode\": \"176\",\n" +
                    "                \"platformVersion\": 1050,\n" +
                    "                \"screenOrient\": 2,\n" +
                    "                \"playCount\": 10000,\n" +
                    "                \"playCountDesc\": \"1W\",\n" +
                    "                \"newGame\": false,\n" +
                    "                \"editorRecommend\": \"52222222\",\n" +
                    "                \"typeId\": 105,\n" +
                    "                \"subTypes\": [\n" +
                    "                    {\n" +
                    "                        \"subTypeId\": 468,\n" +
                    "                        \"subTypeName\": \"\"\n" +
                    "                    }\n" +
                    "                ],\n" +
                    "                \"gameType\": 1,\n" +
                    "                \"onsaleDate\": 1661844249000,\n" +
                    "                \"state\": 0,\n" +
                    "                \"appId\": 632,\n" +
                    "                \"shieldModelIds\": [\n" +
                    "                    \n" +
                    "                ],\n" +
                    "                \"downloadUrl\": \"http://test.example/appstore/developer/rpk/soft/20220301/202203011140508rttw.rpk\",\n" +
                    "                \"rpkUrlType\": 5\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"id\": 210000605,\n" +
                    "                \"pkgName\": \"com.lansabex.demo.sample.vivominigame\",\n" +
                    "                \"gameName\": \"小游戏Demo，勿删勿用\",\n" +
                    "                \"icon\": \"http://test.example/appstore/developer/rpk/icon/20201208/202012081523184k8m5.jpg\",\n" +
                    "                \"gameVersion\": \"1.7.6\",\n" +
                    "                \"gameVersionCode\": \"176\",\n" +
                    "                \"platformVersion\": 1050,\n" +
                    "                \"screenOrient\": 2,\n" +
                    "                \"playCount\": 10000,\n" +
                    "                \"playCountDesc\": \"1W\",\n" +
                    "                \"newGame\": false,\n" +
                    "                \"editorRecommend\": \"52222222\",\n" +
                    "                \"typeId\": 105,\n" +
                    "                \"subTypes\": [\n" +
                    "                    {\n" +
                    "                        \"subTypeId\": 468,\n" +
                    "                        \"subTypeName\": \"\"\n" +
                    "                    }\n" +
                    "                ],\n" +
                    "                \"gameType\": 1,\n" +
                    "                \"onsaleDate\": 1661844249000,\n" +
                    "                \"state\": 0,\n" +
                    "                \"appId\": 632,\n" +
                    "                \"shieldModelIds\": [\n" +
                    "                    \n" +
                    "                ],\n" +
                    "                \"downloadUrl\": \"http://test.example/appstore/developer/rpk/soft/20220301/202203011140508rttw.rpk\",\n" +
                    "                \"rpkUrlType\": 5\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"id\": 210000605,\n" +
                    "                \"pkgName\": \"com.lansabex.demo.sample.vivominigame\",\n" +
                    "                \"gameName\": \"小游戏Demo，勿删勿用\",\n" +
                    "                \"icon\": \"http://test.example/appstore/developer/rpk/icon/20201208/202012081523184k8m5.jpg\",\n" +
                    "                \"gameVersion\": \"1.7.6\",\n" +
                    "                \"gameVersionCode\": \"176\",\n" +
                    "                \"platformVersion\": 1050,\n" +
                    "                \"screenOrient\": 2,\n" +
                    "                \"playCount\": 10000,\n" +
                    "                \"playCountDesc\": \"1W\",\n" +
                    "                \"newGame\": false,\n" +
                    "                \"editorRecommend\": \"52222222\",\n" +
                    "                \"typeId\": 105,\n" +
                    "                \"subTypes\": [\n" +
                    "                    {\n" +
                    "                        \"subTypeId\": 468,\n" +
                    "                        \"subTypeName\": \"\"\n" +
                    "                    }\n" +
                    "                ],\n" +
                    "                \"gameType\": 1,\n" +
                    "                \"onsaleDate\": 1661844249000,\n" +
                    "                \"state\": 0,\n" +
                    "                \"appId\": 632,\n" +
                    "                \"shieldModelIds\": [\n" +
                    "                    \n" +
                    "                ],\n" +
                    "                \"downloadUrl\": \"http://test.example/appstore/developer/rpk/soft/20220301/202203011140508rttw.rpk\",\n" +
                    "                \"rpkUrlType\": 5\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    }\n" +
                    "}");

            // Only the "data" part is used; msg, code and fs are ignored.
            String data = sJsonObject.optString("data");
            // Writes the same cache a network load would, so later show and get calls use this
            // sample until another successful load replaces it.
            if (!isFaq) {
                gameNoticeConfig = JSON.parseObject(data, GameNoticeBean.class);
                return gameNoticeConfig;
            } else {
                faqNoticeConfig = JSON.parseObject(data, GameNoticeBean.class);
                return faqNoticeConfig;
            }
        } catch (Exception e) {
            // Any exception from building or mapping the JSON is logged and null is returned. A
            // failed mapping never reaches the assignment, so the cache keeps its earlier value.
            LogUtils.logError("GameNoticeManager", "failed", e);
        }

        return null;
    }

}
