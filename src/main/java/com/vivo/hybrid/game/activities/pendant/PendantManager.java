/*
 * Manages a floating game pendant: it fetches the activity config from a server, caches it in a
 * dedicated MMKV store, and decides when the pendant view may show. Cached state is wiped when the
 * day changes, the account's open id changes, the activity id changes or the login state flips,
 * and a per-day close counter limits how often it shows. Storage work runs through
 * WorkerThread.runMMKV and view work is posted to MainThread, so both threads share these fields.
 * init must run first, because it creates the view that later show, resume and hide calls use. It
 * also tracks play time levels, opens the click target and reports exposure and click events.
 */
package com.vivo.hybrid.game.activities.pendant;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pendant Manager - Singleton
 */
public class PendantManager  {
    private static final String TAG = "GamePendantManager";

    // MMKV KEY
    private static final String PENDANT_CLOSE_DATA = "game_pendant_close_data";
    /**
     * Holds the id of the activity whose enter tips were shown; clearPendantData always writes it
     * back after wiping the store.
     */
    private static final String PENDANT_ENTER_TIPS_SHOW = "game_pendant_enter_tips_show";
    private static final String PENDANT_LOGIN_TIPS_SHOW = "game_pendant_login_tips_show";

    // MMKV KEY - Local
    private static final String PENDANT_SERVER_CONFIG = "game_pendant_server_config";
    /**
     * Date of the last stored config; init compares it with today to trigger the daily reset.
     */
    private static final String PENDANT_SERVER_DAY = "game_pendant_server_day";
    private static final String PENDANT_SERVER_OPENID = "game_pendant_server_openid";

    /**
     * Set to today by init and by each config update; a later differing date means the day rolled
     * over, while an empty value skips the check. Volatile because worker and caller threads both
     * read it.
     */
    private volatile String lastDate = "";
    private GamePendantView pendantView;
    private PendantConfigBean pendantConfig;
    /**
     * Set by recordClose; no method here sets it back to false, so after a close canShowPendant
     * refuses for the rest of this singleton's life.
     */
    private boolean dismissed;
    /**
     * Guards against a second request while one is in flight; it is cleared in onRequestComplete.
     */
    private boolean requesting;
    private int maxLevel = 0;
    /**
     * Filled on the MMKV worker thread and read through getLevelConfig, hence a concurrent map
     * keyed by level number.
     */
    private final ConcurrentHashMap<Integer, PendantConfigBean.LevelConfig> levelConfigs = new ConcurrentHashMap<>();
    private Context context;
    /**
     * 0 means no response seen yet in this process, 1 means logged in and 2 means logged out.
     */
    private int lastNetworkType = 0;

    /**
     * The application context may be null here; loadPendantConfig then falls back to the runtime
     * activity.
     */
    private PendantManager() {
        this.context = RuntimeApplicationDelegate.getInstance().getContext();
    }

    /**
     * get PendantManager instance
     */
    public static synchronized PendantManager getInstance() {
        // The holder class loads on first access, so the manager is built lazily once.
        return SingletonHolder.instance;
    }

    /**
     * Init Pendant
     */
    public void init(Activity activity){
        // The view is created before the background task, so main-thread posts that check
        // pendantView find it once init has run.
        pendantView = new GamePendantView(activity);
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                try {
                    lastDate = AdUtils.getTodayDate();
                    String serverDate = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_DAY, "");
                    // A cached config from an earlier day triggers the daily reset, which keeps
                    // the login tips record.
                    if(!TextUtils.isEmpty(serverDate) && !TextUtils.equals(serverDate, AdUtils.getTodayDate())){
                        clearPendantData(false);
                    }
                    String openId = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_OPENID, "");
                    // A different account triggers the account reset, which also drops the login
                    // tips record.
                    if(!TextUtils.isEmpty(openId) && !TextUtils.equals(openId, GameAccountManager.getOpenId(context))){
                        clearPendantData(true);
                    }
                    // The fetch answers asynchronously; meanwhile the cached config below is used.
                    // After a reset the store no longer holds that config, so pendantConfig stays
                    // unset until the server replies.
                    loadPendantConfig(false);
                    String bean = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_CONFIG, "");
                    if(!TextUtils.isEmpty(bean)){
                        pendantConfig = JSONObject.parseObject(bean, PendantConfigBean.class);
                        buildLevelConfigs();
                    }
                    // Queues a separate worker task that drops close counters from other days.
                    clearHistoryCloseDate();
                } catch (Exception e){
                    LogUtils.logError(TAG, "init failed", e);
                }
            }
        });
    }

    /**
     * Load Pendant Config
     */
    public void loadPendantConfig(final boolean continueWeek) {
        if(context == null){
            context = GameRuntime.getInstance().getActivity();
        }
        if(context == null){
            return;
        }
        // Only one request at a time; a second call while one is pending simply returns without
        // queueing.
        if(requesting){
            return;
        }
        requesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("openid", GameAccountManager.getOpenId(context));
        params.put("vivoToken", GameAccountManager.getVivoToken(context));
        params.put("pkgName", GameRuntime.getInstance().getAppId());
        Source source = GameRuntime.getInstance().getStartSource();
        // Missing start source is sent as empty strings rather than omitted.
        params.put("sourcePkg", source != null ? source.getPackageName() : "");
        params.put("sourceType", source != null ? source.getType() : "");
        // Posted with common parameters, encrypted, retried up to 3 times, and parsed into
        // PendantConfigBean before the callback sees it.
        HttpClientFactory.create(context)
                .params(params)
                .post(true)
                .withCommonParams(true)
                .encrypt(true)
                .retryCount(3)
                .url("https://quickgame.vivo.com.cn/api/engine/queryPendantConfig")
                .parseClass(PendantConfigBean.class)
                .callback(new SimpleRequestCallback() {
                    @Override
                    public void onRequestFinish(Object response) {
                        handlePendantConfig((PendantConfigBean) response);
                    }

                    @Override
                    public void onRequestComplete() {
                        super.onRequestComplete();
                        // Runs however the request ends, which reopens loadPendantConfig for the
                        // next call.
                        requesting = false;
                    }

                    @Override
                    public void onRequestError(int errorCode, String msg) {
                        LogUtils.logWarning(TAG, "loadPendantConfig onRequestError code:" + errorCode);
                        // A failed fetch still tries to show the pendant from whatever config is
                        // already cached.
                        WorkerThread.runMMKV(new Runnable() {
                            @Override
                            public void run() {
                                showPendantIfNeeded(continueWeek);
                            }
                        });
                    }

                    public void handlePendantConfig(PendantConfigBean bean){
                        LogUtils.logWarning(TAG, "loadPendantConfig success:" + bean);
                        // Rejects an active activity whose type is neither 1 nor 2, or whose id is
                        // -1. Example: hasPendantActivity true and type 3 disables the cache flag
                        // and hides the view; hasPendantActivity false falls through and is
                        // stored.
                        if((bean.hasPendantActivity && bean.type != 1 && bean.type != 2) || (bean.hasPendantActivity && bean.id == -1)){
                            // This per-app flag is what canShowPendant checks, so writing false
                            // blocks showing even with an old config in memory.
                            GameMMKVStore.getPlatformMMKVByContext(context, GameRuntime.getInstance().getAppId()).putBoolean("game_cache_enable", false);
                            if (pendantView != null) {
                                pendantView.setVisibility(View.INVISIBLE);
                            }
                            return;
                        }
                        WorkerThread.runMMKV(new Runnable() {
                            @Override
                            public void run() {
                                GameMMKVStore.getPlatformMMKVByContext(context, GameRuntime.getInstance().getAppId()).putBoolean("game_cache_enable", true);
                                // A new activity id resets as for an account change, so its tips
                                // can show again.
                                if(pendantConfig != null && pendantConfig.id != bean.id){
                                    clearPendantData(true);
                                }
                                if (!TextUtils.isEmpty(lastDate) && !TextUtils.equals(lastDate, AdUtils.getTodayDate())) {
                                    clearPendantData(false);
                                }
                                String openId = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_OPENID, "");
                                if(!TextUtils.isEmpty(openId) && !TextUtils.equals(openId, GameAccountManager.getOpenId(context))){
                                    clearPendantData(true);
                                }
                                // Despite the field name, the value records login state: 1 when
                                // logged in, 2 otherwise.
                                int networkType = GameAccountManager2.getInstance(context).isLogin() ? 1 : 2;
                                // Resets only when the state flips between two responses; the
                                // first response (0) never resets.
                                if(lastNetworkType != 0 && lastNetworkType != networkType){
                                    clearPendantData(true);
                                }
                                lastNetworkType = networkType;
                                // Must come after the resets, because clearPendantData wipes the
                                // stored config and this call saves it again; the level map is
                                // rebuilt next because the reset emptied it.
                                updatePendantConfig(bean);
                                buildLevelConfigs();
                                showPendantIfNeeded(continueWeek);
                            }
                        });
                    }
                }).request();
    }

    /**
     * 预处理配置
     */
    private void buildLevelConfigs(){
        // An empty or absent level list leaves the map and maxLevel as they were.
        if(pendantConfig != null && !ListUtils.isEmpty(pendantConfig.levelConfigList)){
            levelConfigs.clear();
            maxLevel = 0;
            for(PendantConfigBean.LevelConfig levelConfig : pendantConfig.levelConfigList){
                levelConfigs.put(levelConfig.level, levelConfig);
                // maxLevel is the highest level number seen, e.g. levels 1, 3, 2 give 3.
                maxLevel = Math.max(maxLevel, levelConfig.level);
            }
        }
    }

    /**
     * Clears the stored pendant data, keeping the enter tips record
     * and, unless isAccountChange is set, the login tips record.
     */
    public void clearPendantData(boolean isAccountChange) {
        // Only the daily reset drops the manual-hide flag in the default store; an account change
        // keeps it.
        if(!isAccountChange){
            MMKVUtils.getDefaultMMKV().putBoolean("GAME_PENDANT_SET_VISIBLE", false);
        }
        // Read before clearing, with -1 meaning no record, so they can be restored afterwards.
        int enterTipsId = MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_ENTER_TIPS_SHOW, -1);
        int loginTipsId = MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_LOGIN_TIPS_SHOW, -1);
        // Wipes everything in the pendant store, including close counters, stored config, day and
        // open id.
        MMKVUtils.getGamePendantConfigMMKV().clear();
        if(enterTipsId != -1){
            MMKVUtils.getGamePendantConfigMMKV().putInt(PENDANT_ENTER_TIPS_SHOW, enterTipsId);
        }
        if(loginTipsId != -1 && !isAccountChange){
            MMKVUtils.getGamePendantConfigMMKV().putInt(PENDANT_LOGIN_TIPS_SHOW, loginTipsId);
        }
        // Only the map is emptied; maxLevel and the in-memory pendantConfig keep their values.
        levelConfigs.clear();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (pendantView != null && pendantConfig != null) {
                    pendantView.resetTask();
                }
            }
        });
    }

    /**
     * Update pendant task data
     */
    public void updatePendantTask(boolean continueTask){
        try {
            if (pendantView != null && pendantConfig != null) {
                // true moves the view to the next task with the current config; false refreshes
                // the current one.
                if (continueTask) {
                    pendantView.continueNextTask(pendantConfig);
                } else {
                    pendantView.updateTask(pendantConfig);
                }
            }
        } catch (Exception e){
            LogUtils.logError(TAG, "updatePendantTask failed", e);
        }
    }

    /**
     * Should Show Enter Tips
     */
    public boolean shouldShowEnterTips(){
        if(pendantConfig == null){
            return false;
        }
        // True until the stored id equals the current activity id; with no record (-1) it is true
        // for any activity whose id is not -1.
        return MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_ENTER_TIPS_SHOW, -1) != pendantConfig.id;
    }

    /**
     * Should Show Login Tips
     */
    public boolean shouldShowLoginTips(){
        if(pendantConfig == null){
            return false;
        }
        return MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_LOGIN_TIPS_SHOW, -1) != pendantConfig.id;
    }

    /**
     * get levelConfig
     */
    public PendantConfigBean.LevelConfig getLevelConfig(int level){
        // Returns null for an unknown level or before any config has been built.
        return levelConfigs.get(level);
    }

    /**
     * get level max
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
    * 展示悬浮
    */
    public void showPendantIfNeeded(final boolean continueWeek){
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the post executes on the main thread, not when it was
                // queued.
                if (canShowPendant()) {
                    updatePendantTask(continueWeek);
                    // canShowPendant has already required a non-null view.
                    pendantView.show();
                }
            }
        });
    }

    /**
     * on resume
     */
    public void onResume() {
        // Saves the in-memory time and level before refetching, so the response merge can compare
        // against them.
        if(pendantConfig != null){
            updateTimeLevel(pendantConfig.currentTimeLevel, pendantConfig.currentTotalTime);
        }
        loadPendantConfig(false);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if(pendantView != null) {
                    pendantView.resume();
                }
            }
        });
    }

    /**
     * on pause
     */
    public void onPause(){
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if(pendantView != null) {
                    pendantView.pause();
                }
            }
        });
    }

    private static class SingletonHolder {
        private static final PendantManager instance = new PendantManager();
    }

    /**
     * 是否展示
     */
    public boolean canShowPendant() {
        try {
            // Checks run in order; the first failing one returns false.
            if (dismissed || pendantConfig == null || !pendantConfig.hasPendantActivity) {
                return false;
            }
            if(!GameMMKVStore.getPlatformMMKVByContext(context, GameRuntime.getInstance().getAppId()).getBoolean("game_cache_enable", false)){
                return false;
            }
            // Example: with showCountPerDay 2 and two closes recorded today, the count 2 is not
            // below the limit, so it hides; a limit of 0 always hides.
            int closeDataVerifyCount = pendantConfig.showCountPerDay;
            if(MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_CLOSE_DATA + AdUtils.getTodayDate(), 0) >= closeDataVerifyCount){
                return false;
            }
            // Set to true elsewhere to keep the pendant hidden until the next daily reset clears
            // it.
            if (MMKVUtils.getDefaultMMKV().getBoolean("GAME_PENDANT_SET_VISIBLE", false)) {
                return false;
            }
            if (pendantConfig.type != 1 && pendantConfig.type != 2) {
                return false;
            }
            boolean hasDataAndView = !TextUtils.isEmpty(pendantConfig.name)
                    && pendantConfig.id != -1 && pendantView != null;
            // Also waits until the game has shown its first frame.
            return hasDataAndView && GameRuntime.getInstance().isFirstFrameShow();
        } catch (Exception e) {
            // Any exception during the checks counts as not showable.
            LogUtils.logError(TAG, "checkShow failed", e);
        }
        return false;
    }

    /**
     * 关闭悬浮
     */
    public void recordClose() {
        // Hides for this session at once and adds one to today's counter, whose key is the prefix
        // followed by today's date.
        dismissed = true;
        int closeDataCount = MMKVUtils.getGamePendantConfigMMKV().getInt(PENDANT_CLOSE_DATA + AdUtils.getTodayDate(), 0);
        MMKVUtils.getGamePendantConfigMMKV().putInt(PENDANT_CLOSE_DATA + AdUtils.getTodayDate(), closeDataCount + 1);
    }

    /**
     * 清理历史关闭次数
     */
    public void clearHistoryCloseDate() {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                try {
                    String today = AdUtils.getTodayDate();
                    // allKeys can return null, so that case returns before iterating.
                    if (MMKVUtils.getGamePendantConfigMMKV().allKeys() == null) {
                        return;
                    }
                    for (String key : Objects.requireNonNull(MMKVUtils.getGamePendantConfigMMKV().allKeys())) {
                        // Counter keys from other dates are removed; today's key and all
                        // non-counter keys stay.
                        if (key.contains(PENDANT_CLOSE_DATA) && !key.contains(today)) {
                            MMKVUtils.getGamePendantConfigMMKV().remove(key);
                        }
                    }
                } catch (Exception e){
                    LogUtils.logError(TAG, "clearHistoryCloseDate failed", e);
                }
            }
        });
    }

    /**
     * Tries the deep link first, then the H5 link.
     */
    public boolean handlePendantClick() {
        if(pendantConfig == null){
            return false;
        }
        // Tries the deep link first; only when it fails is the H5 link opened.
        if(GameStartHelper.startServerLinkInternal(GameRuntime.getInstance().getActivity(),pendantConfig.deepLinkUrl,"", "")){
            return true;
        }
        return GameStartHelper.startServerLink(GameRuntime.getInstance().getActivity(),pendantConfig.h5JumpUrl,"h5");
    }

    /**
     * 保存在本地
     */
    public void updatePendantConfig(PendantConfigBean bean){
        if(bean == null){
            return;
        }
        // Refreshing lastDate here means a later date comparison measures from this save.
        lastDate = AdUtils.getTodayDate();
        PendantConfigBean oldConfig = pendantConfig;
        pendantConfig = bean;
        // -1 means the server sent no time, so the previous local total, or 0, is kept.
        if(bean.currentTotalTime == -1){
            LogUtils.logInfo(TAG, "updatePendantConfig has no serverTime...");
            // no server time: keep the locally accumulated time
            pendantConfig.currentTotalTime = oldConfig != null ? oldConfig.currentTotalTime : 0;
        } else if(oldConfig != null && oldConfig.currentTotalTime > bean.currentTotalTime && oldConfig.currentTimeLevel == bean.currentTimeLevel && oldConfig.currentTotalTime - bean.currentTotalTime < 180){
            LogUtils.logInfo(TAG, "updatePendantConfig localtime > serverTime...");
            // local time is ahead by less than 180 seconds on the same level: keep it
            pendantConfig.currentTotalTime = oldConfig.currentTotalTime;
        }
        LogUtils.logInfo(TAG, "updatePendantConfig mPendantConfigBean :" + pendantConfig);
        MMKVUtils.getGamePendantConfigMMKV().putString(PENDANT_SERVER_DAY, lastDate);
        MMKVUtils.getGamePendantConfigMMKV().putString(PENDANT_SERVER_OPENID, GameAccountManager.getOpenId(context));
        // The stored text is read back with JSONObject.parseObject in init and updateTimeLevel, so
        // this relies on the bean's toString giving JSON.
        MMKVUtils.getGamePendantConfigMMKV().putString(PENDANT_SERVER_CONFIG, pendantConfig.toString());
    }

    /**
     * Records a reported time level and total. A date or account change resets the store and
     * returns on the calling thread without recording anything.
     */
    public void updateTimeLevel(final int timeLevel, final long totalTime){
        if(!TextUtils.isEmpty(lastDate) && !TextUtils.equals(lastDate, AdUtils.getTodayDate())){
            clearPendantData(false);
            return;
        }
        String openId = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_OPENID, "");
        if(!TextUtils.isEmpty(openId) && !TextUtils.equals(openId, GameAccountManager.getOpenId(context))){
            clearPendantData(true);
            return;
        }
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                long currentTime = totalTime;
                String bean = MMKVUtils.getGamePendantConfigMMKV().getString(PENDANT_SERVER_CONFIG, "");
                if (!TextUtils.isEmpty(bean)) {
                    PendantConfigBean localBean = JSONObject.parseObject(bean, PendantConfigBean.class);
                    //保持域值累积的数据
                    if (localBean != null && localBean.currentTotalTime > totalTime && localBean.currentTimeLevel == timeLevel) {
                        currentTime = localBean.currentTotalTime;
                    }
                }
                // Reports for a lower level than the current one are dropped; equal or higher
                // levels update and persist.
                if(pendantConfig != null && timeLevel >= pendantConfig.currentTimeLevel){
                    pendantConfig.currentTimeLevel = timeLevel;
                    pendantConfig.currentTotalTime = currentTime;
                    updatePendantConfig(pendantConfig);
                }
            }
        });
    }

    /**
     * true hides the view with GONE; false shows it again if canShowPendant allows, changing
     * visibility when the view is attached or refreshing and showing it when it is not.
     */
    public void setHidden(boolean isSetVisible) {
        if(isSetVisible){
            if(pendantView != null){
                pendantView.setVisibility(View.GONE);
            }
        } else {
            if (canShowPendant()) {
                if(pendantView != null && pendantView.getParent() != null){
                    pendantView.setVisibility(View.VISIBLE);
                } else if(pendantView != null) {
                    updatePendantTask(false);
                    pendantView.show();
                }
            }
        }
    }

    /**
     * 有活动吗
     */
    public boolean hasPendantActivity(){
        return pendantConfig != null && pendantConfig.hasPendantActivity;
    }

    /**
     * 悬浮球曝光埋点
     */
    public void reportPopExposure(boolean isNewStyle, int style, int showLevel, String word){
        if(pendantConfig == null || context == null){
            return;
        }
        Map<String, String> export_params = new HashMap<>();
        export_params.put("package", GameRuntime.getInstance().getAppId());
        if(GameRuntime.getInstance().getStartSource() != null) {
            export_params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            export_params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        export_params.put("activity_id", String.valueOf(pendantConfig.id));
        // Type 1 is reported as "0", any other type as "1".
        export_params.put("p_type", pendantConfig.type == 1 ? "0" : "1");
        export_params.put("is_bom", isNewStyle ? "1" : "0");
        if(isNewStyle) {
            export_params.put("bom_type", String.valueOf(style));
            export_params.put("pop_level", String.valueOf(showLevel));
            export_params.put("bom_word", word);
        }
        // For type 2 this overrides pop_level with -1 even when the new style set it.
        if (pendantConfig.type == 2) {
            export_params.put("pop_level", String.valueOf(-1));
        }
        // Sent as one event with the parameters collected above.
        GameReportHelper.reportSingle(context, "00586|068", export_params, false);
    }

    /**
     * 悬浮球点击埋点
     */
    public void reportPopClick(boolean isNewStyle, int style, int showLevel, String word, int clickPosition){
        if(pendantConfig == null || context == null){
            return;
        }
        Map<String, String> click_params = new HashMap<>();
        click_params.put("package", GameRuntime.getInstance().getAppId());
        if(GameRuntime.getInstance().getStartSource() != null) {
            click_params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            click_params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        click_params.put("activity_id", String.valueOf(pendantConfig.id));
        click_params.put("p_type", pendantConfig.type == 1 ? "0" : "1");
        // The click event records the position and, unlike the exposure event, has no type 2
        // override of pop_level.
        click_params.put("click_position", String.valueOf(clickPosition));
        click_params.put("is_bom", isNewStyle ? "1" : "0");
        if(isNewStyle) {
            click_params.put("bom_type", String.valueOf(style));
            click_params.put("pop_level", String.valueOf(showLevel));
            click_params.put("bom_word", word);
        }
        GameReportHelper.reportSingle(context, "00587|068", click_params, false);
    }
}
