/*
 * Tracks whether the current player may skip ads, and chooses which ad-free notice dialog to show.
 * initAdPrivilegeAsync loads the stored remaining time and privilege type on a worker thread, then
 * calls getNetAdPrivilege. That request's transform step updates the fields and the persisted
 * store, and its callback sets isGetNet and may show a dialog. handleAdPrivilegeDialog maps the
 * privilege type, server config and remaining seconds to a dialog type. showAdPrivilegeDialog then
 * applies config switches and persisted show limits before showDialog queues the dialog. Lifecycle
 * events and dialog callbacks set needRefresh, so a later refeshAdPrivilege call runs
 * initialisation again.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.privilege;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.config.shortcut.GameShortcutManager;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.dialog.GameAdPrivilegeOsDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏广告会员特权管理类
 */
public class GameAdPrivilegeManager {
    private String TAG = "GameAdPrivilegeManager";

    private Context mContext;
    private GameAdPrivilegeConfig mAdPrivilegeConfig;

    /**
     * Remaining ad-free time in seconds: it is compared with 24*60*60 as one day and reduced by
     * elapsed seconds on request failure. -1 means unknown or an invalid token, 0 means expired.
     */
    private long mAdPrivilegeTime = -1;
    /**
     * Dialog durations passed to showDialog; the long value is the fallback for types 3 and 4 when
     * the server's closeToastTime is 0, the short one is used for types 0, 1, 2 and 5.
     */
    private int AD_PRIVILEGE_SHOW_TIME_LONG = 8;
    private int AD_PRIVILEGE_SHOW_TIME_SHORT = 3;
    /**
     * Upper bound on the stored show count for dialog types 1 and 2 when their tips flag is not
     * yet set.
     */
    private int AD_PRIVILEGE_SHOW_COUNTS_TIPS = 2;
    /**
     * Server privilege type; the value 2 alone grants the privilege whatever the remaining time,
     * and selects dialog type 5.
     */
    private long mPrivilegeType = -1;
    /**
     * Fallback jump link used when the server's apkJumpUrl is empty; "&pkgName=" is appended to
     * it, so it must already carry a query string.
     */
    private String MINIGAME_APK_URL = "vmini://minigame.example/main?sourcePkg=com.vivo.hybrid&selectTab=welfare";

    //是否添加生命周期监听
    private boolean mHasAddListener;

    /**
     * Persisted store for remaining time, privilege type, last fetch time and per-dialog show
     * records.
     */
    private GameAdControlMmkvStore mmkvValueStore;

    //总开关,默认开启广告会员特权
    private boolean enableAdPrivilege;

    /**
     * Becomes true only after a successful response, or after a failed one that adjusts a stored
     * time; no dialog is shown before that. Volatile so writes made in request callbacks are seen
     * by callers on other threads.
     */
    private volatile boolean isGetNet;

    /**
     * Set by resume, pause and dialog refresh callbacks; refeshAdPrivilege consumes it.
     */
    private boolean needRefresh;

    /**
     * The switch is read once here with a default of true, so config changes after the singleton
     * is created have no effect.
     */
    private GameAdPrivilegeManager() {
        mmkvValueStore = GameAdControlMmkvStore.getInstance();
        enableAdPrivilege = GameConfig.getInstance().getBoolean("enableAdPrivilege", true);
    }

    /**
     * Returns the instance created when Hoder is first loaded.
     */
    public static GameAdPrivilegeManager getInstance() {
        return GameAdPrivilegeManager.Hoder.INSTANCE;
    }

    /**
     * When the player is logged out or the switch is off, the request still runs with
     * handleAdPrivilege false. Then only ad card, shortcut and config data are updated, and the
     * privilege fields are left unchanged. The lifecycle listener keeps the Activity passed on the
     * first call that registers it.
     */
    public void initAdPrivilegeAsync(final Activity context) {
        WorkerThread.runJSAssist(new Runnable() {
            @Override
            public void run() {
                if (context != null && GameAccountManager.checkLogin(context) && enableAdPrivilege) {
                    mAdPrivilegeTime = mmkvValueStore.getAdPrivilegeTime(context);
                    mPrivilegeType = mmkvValueStore.getAdPrivilegeType(context);
                    getNetAdPrivilege(context, true);
                } else {
                    getNetAdPrivilege(context, false);
                }
            }
        });

        // Registered at most once per manager, and only when the switch is on.
        if (enableAdPrivilege && !mHasAddListener) {
            mHasAddListener = true;
            GameRuntime.getInstance().addLifecycleListener(new LifecycleListener() {
                @Override
                public void onResume() {
                    super.onResume();
                    needRefresh = true;
                    // Re-reads the persisted remaining time on resume, so a value written while
                    // paused is used without waiting for a network response.
                    ExecutorThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && GameAccountManager.checkLogin(context) && enableAdPrivilege) {
                                mAdPrivilegeTime = mmkvValueStore.getAdPrivilegeTime(context);
                            }
                        }
                    });
                }

                @Override
                public void onPause() {
                    super.onPause();
                    needRefresh = true;
                }
            });
        }
    }

    /**
     * The flag is cleared after scheduling, so repeated calls without a new resume, pause or
     * dialog refresh do nothing.
     */
    public void refeshAdPrivilege(Activity context){
        if (needRefresh){
            initAdPrivilegeAsync(context);
            needRefresh = false;
        }
    }
    /**
     * 查询是否是广告会员特权
     */
    public boolean isAdPrivilege() {
        //优先根据开关判定
        if (!enableAdPrivilege) {
            // The switch overrides every other condition, including privilege type 2.
            return false;
        }
        //判断是否满足广告会员特权（剩余时间>0）,且非游戏调试模式，且没有开启广告看卡广告
        return (mAdPrivilegeTime > 0 || mPrivilegeType == 2) && !DebugManager.getInstance().isDebugMode() && !GameAdCardManager.getInstance().isAdCardOpened();
    }

    /**
     * 游戏加载首帧后展示广告会员特权
     *
     * @param context
     */
    public void showAdPrivilegeAndNoticeDialog(Activity context) {
        // Returns early until isGetNet is true; if the response arrives after the first frame,
        // onRequestFinish shows the dialog instead.
        handleAdPrivilegeDialog(context);
    }

    /**
     * 从后台获取广告会员特权
     */
    private void getNetAdPrivilege(Activity context, boolean handleAdPrivilege) {
        // 上报数据埋点上报
        final Map<String, String> reportParams = handleNetAdPrivilegeReport(context);
        // Request parameter keys expected by the server endpoint.
        final String USER_ID = "userId";
        final String VIVO_TOKEN = "vivoToken";
        final String PKG_NAME = "pkgName";
        final Map<String, String> map = new HashMap<>();
        // Captured before the request so the transform step can detect a login that completed
        // while the request was running.
        final String openid = GameAccountManager.getOpenId(context);
        map.put(USER_ID, openid);
        map.put(VIVO_TOKEN, GameAccountManager.getVivoToken(context));
        map.put(PKG_NAME, GameRuntime.getInstance().getAppId());
        // Always sends "1".
        map.put("supportVip", String.valueOf(1));

        // 日志中不输出token
        Map<String, String> logParams = new HashMap<>(map);
        // The removal is done on a copy because removing it from map would drop the token from the
        // real request.
        logParams.remove(VIVO_TOKEN);
        LogUtils.logInfo(TAG, "getNetAdPrivilege query params：" + logParams.toString());

        // Requires login, token and signature, and retries up to 3 times. The callback receives
        // the object returned by the transform step, so the fields are already updated when
        // onRequestFinish runs.
        HttpClientFactory.create(context)
                .setLoginRequired(true)
                .setTokenRequired(true)
                .setSignRequired(true)
                .setRetryCount(3)
                .setParams(map)
                .setUrl("https://quickgame.example/api/engine/freeAdPrivilege")
                .setResultType(GameAdPrivilegeConfig.class)
                .transform(new Transformer<GameAdPrivilegeConfig, GameAdPrivilegeConfig>() {
                    @Override
                    public GameAdPrivilegeConfig apply(GameAdPrivilegeConfig gameAdPrivilegeConfig) {

                        LogUtils.logInfo(TAG, "getNetAdPrivilege response：" + gameAdPrivilegeConfig.toString());

                        //看卡广告信息解析处理
                        GameAdCardManager.getInstance().handleGameAdCard(gameAdPrivilegeConfig);

                        // An empty openid at request time combined with a non-empty account openid
                        // now means the player logged in meanwhile, so the ad card state is
                        // refreshed with the new credentials.
                        if (context != null && TextUtils.isEmpty(openid) && !TextUtils.isEmpty(BBKAccountManager.getInstance(context)
                                .getOpenid())) {
                            //前面没有登录，然后登录了，需要重置看卡广告接口上次调用时间
                            GameAdCardManager.getInstance().refreshAccountLastDevice(false,
                                    BBKAccountManager.getInstance(context).getOpenid(),
                                    BBKAccountManager.getInstance(context).getvivoToken());
                        }

                        // Only a request started while logged in with the switch on may overwrite
                        // the privilege fields.
                        if (handleAdPrivilege) {
                            if (gameAdPrivilegeConfig.tokenValid) {
                                // freeTime is trusted only with a valid token; the fetch time
                                // below is recorded either way and is the base for the
                                // elapsed-time fallback in onRequestError.
                                mAdPrivilegeTime = gameAdPrivilegeConfig.freeTime;
                                mmkvValueStore.setAdPrivilegeTime(context, "", mAdPrivilegeTime);
                            } else {
                                //token校验失败
                                mAdPrivilegeTime = -1;
                            }
                            //记录拉取免广时长的时间
                            mmkvValueStore.setAdPrivilegeLastInitTime(context);

                            // The privilege type is stored whether or not the token was valid.
                            mPrivilegeType = gameAdPrivilegeConfig.privilegeType;
                            mmkvValueStore.setAdPrivilegeType(context, gameAdPrivilegeConfig.privilegeType);
                        }

                        // 添加桌面数据处理
                        GameShortcutManager.getInstance().updateShortcutInfo(gameAdPrivilegeConfig.addDesktopEntity);
                        return gameAdPrivilegeConfig;
                    }
                })
                .setCallback(new SimpleRequestCallback<GameAdPrivilegeConfig>() {
                    @Override
                    public void onRequestFinish(GameAdPrivilegeConfig gameAdPrivilegeConfig) {
                        // Also set for logged-out requests, so handleAdPrivilegeDialog may later
                        // read this config.
                        mAdPrivilegeConfig = gameAdPrivilegeConfig;

                        if (handleAdPrivilege) {
                            isGetNet = true;
                            // If the first frame is not shown yet, the dialog waits for
                            // showAdPrivilegeAndNoticeDialog; otherwise it is shown now. Either
                            // order yields one attempt, because the earlier caller returns on
                            // !isGetNet.
                            if (GameRuntime.getInstance().isFirstFrameShow()) {
                                handleAdPrivilegeDialog(context);
                            }
                            // "0" is the error code reported for success.
                            handleNetAdPrivilegeReportResult(context, reportParams, true, "0");
                        }
                    }

                    @Override
                    public void onRequestError(int code, String errorMessage) {
                        // Offline fallback using the last fetch time. Example: 3600 s stored and
                        // fetched 600 s ago gives 3000 s, which is stored with a new fetch time.
                        // After 4000 s it would be clamped to 0, the expiry case.
                        if (handleAdPrivilege) {
                            handleNetAdPrivilegeReportResult(context, reportParams, false, String.valueOf(code));
                            /*
                             * 当前app为免广用户，且免广剩余时间大于0时：
                             *  如果当前时间与免广初始化时间相差小于60s,忽略；
                             *  否则，mAdPrivilegeTime = mAdPrivilegeTime -（当前时间与初始化时间差值），小于0的话，置为0
                             */
                            long initTime = mmkvValueStore.getAdPrivilegeLastInitTime(context);
                            // With no recorded fetch time or no positive remaining time, nothing
                            // changes, isGetNet stays unset and no dialog appears.
                            if (initTime != 0 && mAdPrivilegeTime > 0) {
                                long temp = (System.currentTimeMillis() - initTime) / 1000;
                                // Under 60 s since the last fetch, the stored value is kept and
                                // the method returns without setting isGetNet, so no dialog
                                // follows this failure.
                                if (temp < 60) {
                                    return;
                                } else {
                                    temp = mAdPrivilegeTime - temp;
                                    mAdPrivilegeTime = temp > 0 ? temp : 0;
                                    mmkvValueStore.setAdPrivilegeTime(context, "", mAdPrivilegeTime);
                                    //重置初始化时间
                                    mmkvValueStore.setAdPrivilegeLastInitTime(context);
                                }
                                // Reached only after the time was reduced, so a failed request can
                                // still show the dialog, most likely type 2 once the time hits 0.
                                isGetNet = true;
                                if (GameRuntime.getInstance().isFirstFrameShow()) {
                                    handleAdPrivilegeDialog(context);
                                }
                                LogUtils.logWtf(TAG, " get Ad adPrivilegeConfig error  = " + errorMessage + " code = " + code);
                            }
                        }
                    }
                }).execute();
    }


    /**
     * 免广特权请求结果埋点上报
     */
    private void handleNetAdPrivilegeReportResult(Activity context, Map<String, String> params, boolean is_success, String err_code) {
        // Adds the result fields to the same map returned by handleNetAdPrivilegeReport, so the
        // result event repeats the package, openid and interface name.
        final String IS_SUCCESS = "is_success";
        final String ERR_CODE = "err_code";
        final String AD_PRIVILEGE_TIME = "ad_privilege_time";
        final String AD_PRIVILEGE_TYPE = "ad_privilege_type";
        final String IS_AD_PRIVILEGE = "is_ad_privilege";
        params.put(IS_SUCCESS, String.valueOf(is_success));
        params.put(ERR_CODE, err_code);
        params.put(AD_PRIVILEGE_TIME, String.valueOf(mAdPrivilegeTime));
        params.put(AD_PRIVILEGE_TYPE, String.valueOf(mPrivilegeType));
        // Evaluated after the fields were updated, so it reports the privilege state that resulted
        // from this request.
        params.put(IS_AD_PRIVILEGE, String.valueOf(isAdPrivilege()));
        GameReportHelper.reportSingle(context, "00187|068", params, false);
    }

    /**
     * 免广特权请求埋点上报
     */
    private Map<String, String> handleNetAdPrivilegeReport(Context context) {
        final String PKG = "package";
        final String OPENID = "openid";
        final String INTERFACE_NAME = "interface_nm";
        final String API_NAME = "adPrivilege";
        Map<String, String> map = new HashMap<>();
        map.put(PKG, GameRuntime.getInstance().getAppId());
        map.put(OPENID, GameAccountManager.getOpenId(context));
        map.put(INTERFACE_NAME, API_NAME);
        GameReportHelper.reportSingle(context, "00188|068", map, false);
        return map;
    }

    /**
     * 广告免广特权弹窗
     */
    public void handleAdPrivilegeDialog(final Activity context) {
        // Skipped on pads, when started from the casual game entry, or before any network result
        // has been applied.
        if (GameScreenUtils.isVivoPad() || GameStartHelper.isCalledFromCasualGame() || !isGetNet) {
            return;
        }

        //判断是否展示看卡广告，如果展示看卡广告则不弹会员特权Tips
        if (GameAdCardManager.getInstance().isAdCardOpened()) {
            return;
        }

        // Privilege type 2 takes precedence over the server config and the remaining time.
        if (mPrivilegeType == 2) {
            showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_5, mAdPrivilegeConfig);
            return;
        }

        // An invalid token gives type 3 when free time remains, and nothing otherwise; the
        // time-based branches below are then skipped. A valid token with freePrivilege gives type
        // 4; anything else falls through to the time checks.
        if (mAdPrivilegeConfig != null) {
            if (!mAdPrivilegeConfig.tokenValid) {
                if (mAdPrivilegeConfig.freeTime > 0) {
                    showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_3, mAdPrivilegeConfig);
                } else {
                    //免广时长不大于0时直接略过，不再提示
                    return;
                }
                return;
            } else {
                if (mAdPrivilegeConfig.freePrivilege) {
                    showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_4, mAdPrivilegeConfig);
                    return;
                }
            }
        }

        // Example: 86400 s gives type 1, 86401 s gives type 0, 0 gives type 2, and -1 shows
        // nothing.
        if (mAdPrivilegeTime > 0 && mAdPrivilegeTime <= 24 * 60 * 60) {
            //小于24小时
            showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_1, mAdPrivilegeConfig);
        } else if (mAdPrivilegeTime > 24 * 60 * 60) {//大于一天
            showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_0, mAdPrivilegeConfig);
        } else if (mAdPrivilegeTime == 0) {//免广到期提示用户
            showAdPrivilegeDialog(context, IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_2, mAdPrivilegeConfig);
        }
    }

    /**
     * 不同的时间段，广告会员弹窗提示
     */
    private void showAdPrivilegeDialog(Activity context, int big_ad_tips, GameAdPrivilegeConfig config) {

        //只是会员Tips做开关限制
        int freeAdsHint = GameConfig.getInstance().getInt("freeAdsHint", 0);

        switch (big_ad_tips) {
            // Shown when this type was never marked shown, or when the last shown type was
            // different. It then resets the guide count and tips counts so the other types start
            // again.
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_0: // >24h提示复选框版本
                if (freeAdsHint == 1 && (!mmkvValueStore.isAdPrivilegeTipsShow(context, big_ad_tips) || (mmkvValueStore.getAdPrivilegeTipsLastType(context, big_ad_tips) != big_ad_tips))) {
                    showDialog(context, big_ad_tips, AD_PRIVILEGE_SHOW_TIME_SHORT, null);
                    mmkvValueStore.setAdPrivilegeTipsShow(context, big_ad_tips);
                    mmkvValueStore.cleanAdPrivilegeGuideShowCount(context);
                    mmkvValueStore.setAdPrivilegeTipsLastType(context, big_ad_tips);
                    mmkvValueStore.cleanAdPrivilegeTipsShowCounts(context);
                    handleTipsShowReport(context, big_ad_tips);
                }
                break;
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_1: // <=24h提示版本
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_2: // 免广到期提示
                // Shown when the last type differs, or when the type is not yet marked shown and
                // its count is below 2. The count is incremented and the type marked shown after
                // each display.
                boolean weekToastShown = mmkvValueStore.isAdPrivilegeTipsShow(context, big_ad_tips);//已展示会员Tips
                int weekTipsCounts = mmkvValueStore.getAdPrivilegeTipsShowCounts(context, big_ad_tips);//已展示的次数
                if (freeAdsHint == 1 && (mmkvValueStore.getAdPrivilegeTipsLastType(context, big_ad_tips) != big_ad_tips || (!weekToastShown && weekTipsCounts < AD_PRIVILEGE_SHOW_COUNTS_TIPS))) {
                    showDialog(context, big_ad_tips, AD_PRIVILEGE_SHOW_TIME_SHORT, null);
                    mmkvValueStore.cleanAdPrivilegeGuideShowCount(context);
                    mmkvValueStore.setAdPrivilegeTipsLastType(context, big_ad_tips);
                    mmkvValueStore.setAdPrivilegeTipsShowCounts(context,big_ad_tips);//免广过程中展示的次数+1
                    mmkvValueStore.setAdPrivilegeTipsShow(context, big_ad_tips);//免广过程中展示过会员Tips
                    handleTipsShowReport(context, big_ad_tips);
                }
                break;
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_3: //token失效但仍有免广时长
                if (freeAdsHint == 1 && !mmkvValueStore.isAdPrivilegeTipsShow(context, big_ad_tips)) {
                    // config is non-null here, because type 3 is chosen only when
                    // mAdPrivilegeConfig is non-null; the jump link gets the game's package
                    // appended.
                    String url = TextUtils.isEmpty(config.apkJumpUrl) ? MINIGAME_APK_URL : config.apkJumpUrl;
                    // A server value of 0 means the default of 8.
                    int closeTime = config.closeToastTime == 0 ? AD_PRIVILEGE_SHOW_TIME_LONG : config.closeToastTime;
                    showDialog(context, big_ad_tips, closeTime, url.concat("&pkgName=").concat(GameRuntime.getInstance().getAppId()));

                    Source source = GameRuntime.getInstance().getStartSource();
                    Map<String, String> map = new HashMap<>();
                    map.put("package", GameRuntime.getInstance().getAppId());
                    map.put("source_pkg", source != null ? source.getPackageName() : "");
                    map.put("source_type", source != null ? source.getType() : "");

                    // Type 3 sends its own event instead of handleTipsShowReport; it then records
                    // itself as the last type and clears the tips counts, which lets types 1 and 2
                    // show again later.
                    GameReportHelper.reportSingle(context, "00224|068", map, false);
                    mmkvValueStore.setAdPrivilegeTipsLastType(context, big_ad_tips);
                    mmkvValueStore.cleanAdPrivilegeTipsShowCounts(context);
                }
                break;
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_4://只开启会员异常处理
                // The guide needs the freeAdsGuide switch and is never shown in offscreen render
                // mode.
                int guideType = GameConfig.getInstance().getInt("freeAdsGuide", 0);
                boolean offscreenRenderMode = GameRuntime.getInstance().isOffscreenRenderMode();
                if (guideType == 1 && !offscreenRenderMode) {
                    int apkVersion = GameStartHelper.getApkMiniGameVersion(context);
                    long showTime = mmkvValueStore.getAdPrivilegeGuideShowTime(context);//获取上次唤端时间
                    int guideShowCount = mmkvValueStore.getAdPrivilegeGuideShowCount(context);//获取唤端次数
                    // 距离上次唤端时间不足1周则不提示
                    boolean showLimit = showTime == 0 || (System.currentTimeMillis() - showTime) >= 7 * 24 * 60 * 60 * 1000;
                    // The installed version must be at least the server minimum, and a minimum of
                    // -1 disables the guide. At most 3 guides are shown, since the count must be
                    // below 3.
                    if (apkVersion >= config.apkMinVersion && showLimit && config.apkMinVersion != -1 && guideShowCount < 3) {
                        String url = TextUtils.isEmpty(config.apkJumpUrl) ? MINIGAME_APK_URL : config.apkJumpUrl;
                        int closeTime = config.closeToastTime == 0 ? AD_PRIVILEGE_SHOW_TIME_LONG : config.closeToastTime;

                        showDialog(context, big_ad_tips, closeTime, url.concat("&pkgName=").concat(GameRuntime.getInstance().getAppId()));
                        mmkvValueStore.setAdPrivilegeGuideShowTime(context);//设置上次唤端时间
                        mmkvValueStore.setAdPrivilegeGuideShowCount(context);//设置唤端次数+1
                        mmkvValueStore.setAdPrivilegeTipsLastType(context, big_ad_tips);//设置上次弹窗的类型
                        mmkvValueStore.cleanAdPrivilegeTipsShowCounts(context);
                        Source source = GameRuntime.getInstance().getStartSource();
                        Map<String, String> map = new HashMap<>();
                        map.put("package", GameRuntime.getInstance().getAppId());
                        map.put("source_pkg", source != null ? source.getPackageName() : "");
                        map.put("source_type", source != null ? source.getType() : "");
                        GameReportHelper.reportSingle(context, "00227|068", map, false);
                    }
                }
                break;
            case IAdPrivilegeDialogType.AD_PRIVILEGE_TYPE_5: //会员8天
                // Needs the freeAdsVIP8 switch, then uses the type 0 rule, show if never shown or
                // the last type differed, without touching the counts.
                int freeAds = GameConfig.getInstance().getInt("freeAdsVIP8", 0);
                if (freeAds == 1) {
                    boolean tipsShow = mmkvValueStore.isAdPrivilegeTipsShow(context, big_ad_tips);
                    int lastTipsType = mmkvValueStore.getAdPrivilegeTipsLastType(context, big_ad_tips);
                    if (!tipsShow || lastTipsType != big_ad_tips) {
                        showDialog(context, big_ad_tips, AD_PRIVILEGE_SHOW_TIME_SHORT, null);
                        mmkvValueStore.setAdPrivilegeTipsShow(context, big_ad_tips);//免广过程中展示过会员Tips
                        mmkvValueStore.setAdPrivilegeTipsLastType(context, big_ad_tips);
                        handleTipsShowReport(context, big_ad_tips);
                    }
                }
                break;
        }
    }

    /**
     * 会员Tips展示数据上报
     *
     * @param context
     * @param big_ad_tips
     */
    private void handleTipsShowReport(Activity context, int big_ad_tips) {
        // Shared show event for types 0, 1, 2 and 5, tagged with the dialog type as pop_type; a
        // missing start source is reported as empty strings.
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> map = new HashMap<>();
        map.put("package", GameRuntime.getInstance().getAppId());
        map.put("source_pkg", source != null ? source.getPackageName() : "");
        map.put("source_type", source != null ? source.getType() : "");
        map.put("pop_type", String.valueOf(big_ad_tips));
        GameReportHelper.reportSingle(context, "00223|068", map, false);
    }

    /**
     * Checks the ad card again because the dialog may be requested long after
     * handleAdPrivilegeDialog checked it. The dialog is queued under the "GameAdPrivilege" tag
     * rather than shown directly.
     */
    private void showDialog(final Activity context, final int adType, final int showTime, final String apkUrl) {
        if (GameAdCardManager.getInstance().isAdCardOpened()) {
            return;
        }
        TaskQueue.getInstance().enqueue("GameAdPrivilege", 1, true, new Runnable() {
            @Override
            public void run() {

                // Types 3 and 4 use the OS-style dialog, which receives the jump link. The other
                // types use the timed dialog with showTime.
                if (3 == adType || 4 == adType) {
                    GameAdPrivilegeOsDialog dialog = new GameAdPrivilegeOsDialog(context, adType, apkUrl);
                    dialog.setRefreshCallBack(new GameAdPrivilegeDialog.IRefreshCallBack() {
                        @Override
                        public void refresh() {
                            // A refresh request from the dialog makes the next refeshAdPrivilege
                            // call query the server again.
                            needRefresh = true;
                        }
                    });
                    dialog.show();

                } else {
                    GameAdPrivilegeDialog dialog = new GameAdPrivilegeDialog(context, adType, showTime, apkUrl);
                    dialog.setRefreshCallBack(new GameAdPrivilegeDialog.IRefreshCallBack() {
                        @Override
                        public void refresh() {
                            needRefresh = true;
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * 广告特权类型 弹窗类型
     */
    public interface IAdPrivilegeDialogType {
        int AD_PRIVILEGE_TYPE_0 = 0; //大于24h 提示复选框
        int AD_PRIVILEGE_TYPE_1 = 1; //小于等于24h 提示
        int AD_PRIVILEGE_TYPE_2 = 2; //免广时长过期
        int AD_PRIVILEGE_TYPE_3 = 3; //token失效但仍有免广时长
        int AD_PRIVILEGE_TYPE_4 = 4; //跳转游戏中心快游版
        int AD_PRIVILEGE_TYPE_5 = 5; //会员8天免广时间
        int AD_PRIVILEGE_TIP_TYPE_6 = 6;
    }
    /**
     * Holder class: the JVM initialises it once, on first access from getInstance, which makes the
     * singleton lazy.
     */
    public static class Hoder {
        public static GameAdPrivilegeManager INSTANCE = new GameAdPrivilegeManager();
    }
}
