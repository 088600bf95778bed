/*
 * Builds launch-chain analytics events for a game and sends them through GameReportHelper. Each
 * method fills a HashMap of string attributes and passes it to reportSingle under a fixed event
 * code, or under one the caller supplies. Most funnel methods first ask the GameLaunchParamManager
 * singleton whether to report this appId. They record the stage reached with setLaunchStatus, from
 * "1" for the server request up to "7" for account login, and read scene, first_dl, is_preload,
 * type and is_back from the same manager. Many methods post their work to ExecutorThread or
 * WorkerThread.runMMKV instead of building the map on the calling thread. The instance methods use
 * the context and appId given to the constructor, and reportLaunchResult adjusts its success and
 * error values before it delegates to the static reportGameLaunchResult.
 */
package com.vivo.hybrid.game.runtime.analytics.launch;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

/**
 * 游戏启动链路数据上报
 *
 */
public class GameLauncherReportHelper {
    /**
     * Log tag for every LogUtils call in this class; the logged text uses this exact value.
     */
    private static final String TAG = "GameLauncherReportHelpe";
    /**
     * Context stored as given by the constructor and passed to every report and Hybrid call made
     * by the instance methods.
     */
    private Context mContext;
    /**
     * App id fixed at construction; reportExitWaitingTime and reportRepeatResult send it as
     * "package", even when reportRepeatResult receives a different appId argument.
     */
    private String mAppId;
    private long mLaunchEndTime;
    /**
     * Wall-clock milliseconds taken at the latest reportExitWaitingTime call; the wait time is
     * measured up to this moment.
     */
    private long mGameLaunchExitTime;

    /**
     * Stores both arguments without any null or empty check.
     */
    public GameLauncherReportHelper(Context context, String appId) {
        mAppId = appId;
        mContext = context;
    }

    /**
     * Sends the wait time from launchStartTime to now, for example start 1000 and now 3500 give
     * wait_time "2500". extraPkg goes in the argument position where the other calls pass an event
     * code. The call runs on the caller's thread.
     */
    public void reportExitWaitingTime(String extraPkg, long launchStartTime, int status) {
        mGameLaunchExitTime = System.currentTimeMillis();
        long reportLaunchTime = mGameLaunchExitTime - launchStartTime;

        HashMap<String, String> reportAttributes = new HashMap<>();
        reportAttributes.put("package", mAppId);
        reportAttributes.put("wait_time", String.valueOf(reportLaunchTime));
        reportAttributes.put("loading_status", String.valueOf(status));
        GameReportHelper.reportSingle(mContext, extraPkg, reportAttributes, false);
    }

    /**
     * Looks up the performance record for mAppId and calls updateRepeatFlag on the result with no
     * null check, so a record for this appId has to exist beforehand.
     */
    public void updateRepeatTime() {
        GameHybridPerformance gameHybridPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(mAppId);
        gameHybridPerformance.updateRepeatFlag();
    }

    /**
     * 启动结果统计, 包括:
     *
     * <p>1. 成功统计
     *
     * <p>2. 失败统计
     *
     * <p>3. 启动来源方式统计
     *
     * @param appId     应用ID
     * @param success   是否启动成功
     * @param errorCode 错误码
     * @param startTime 应用启动开始时间(毫秒)
     */
    public void reportLaunchResult(final String appId,boolean success, int errorCode,long startTime, boolean repeat,
                                    String pkg, int versionCode, boolean isFake, String fakePkg) {
        // Logs the raw inputs before the first-frame adjustment below can change success or
        // errorCode.
        LogUtils.logInfo(TAG,"reportLaunchResult packageName:" + appId + " success:" + success + " errorCode:" + errorCode);
        // Parses the start source from the runtime.source system property. The same raw string is
        // also sent as "source" in the Hybrid request. getPackageName and getType are later called
        // on the parsed result without a null check.
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        // The Hybrid request carries the unadjusted success and errorCode, plus duration = now -
        // startTime. For example, startTime 10000 and now 12500 give 2500.
        Request request = new Request("onAppLaunchResult");
        request.addParam("packageName", appId);
        request.addParam("success", success);
        request.addParam("errorCode", errorCode);
        request.addParam("source", System.getProperty("runtime.source"));
        request.addParam("startTime", startTime);
        request.addParam("duration", System.currentTimeMillis() - startTime);
        // Passes no callback, so this method does not wait for or read any result of the request.
        Hybrid.execute(mContext, request, null);

        // Keeps errorCode when the first frame has been rendered or the launch failed. For
        // example, success=true with no first frame and errorCode 0 gives 1001, while
        // success=false with errorCode 5 keeps 5.
        int changeCode = GameRuntime.getInstance().getFirstFrameState() || !success ? errorCode : 1001;//启动成功但首帧未渲染时记为1001
        if (changeCode != errorCode) {
            LogUtils.logWarning(TAG,"reportLaunchResult packageName:" + appId + " success:" + success + " errorCode:" + errorCode);
            errorCode = changeCode;
        }
        // A launch counts as successful only if the first frame was also rendered, so from here on
        // a true success implies errorCode was left unchanged.
        success = success && GameRuntime.getInstance().getFirstFrameState();
        // Debug mode forces success to true but keeps the adjusted errorCode, so a debug launch
        // can be reported as successful together with 1001.
        if (DebugManager.getInstance().isDebugMode()) {
            success = true;
        }
        //上报游戏启动结果
        GameLauncherReportHelper.reportGameLaunchResult(mContext, GameRuntime.getInstance().getAppId(), source.getPackageName(), source.getType(), success, errorCode, versionCode, null, isFake, fakePkg);
        // The repeat event receives the adjusted success and errorCode, not the values the caller
        // passed in.
        if (repeat) {
            reportRepeatResult(appId, success, errorCode);
        }
    }

    /**
     * The appId argument is not read; "package" is taken from mAppId. status is "1" or "0", and
     * reason is the error code as a decimal string.
     */
    public void reportRepeatResult(String appId, boolean success, int errorCode) {
        HashMap<String, String> reportAttributes = new HashMap<>();
        reportAttributes.put("package", mAppId);
        reportAttributes.put("status", String.valueOf(success ? 1 :0));
        reportAttributes.put("reason", String.valueOf(errorCode));
        GameReportHelper.reportSingle(mContext, "00018|068", reportAttributes, false);
    }

    /**
     * Convenience form that calls the full overload with busTypeGlobal=false, isVirtual=false and
     * an empty virtualPkg, so is_fake is "0" and no fake_package key is added.
     */
    public static void reportGameLaunch(Context context, final String appId, final Source source, String launchType, String sourceString) {
        GameLauncherReportHelper.reportGameLaunch(context, appId, source, launchType, false, false, "", sourceString);
    }

    /**
     * 统计游戏启动
     */
    public static void reportGameLaunch(Context context, final String appId, final Source source, String launchType, boolean busTypeGlobal,
                                         boolean isVirtual, String virtualPkg, String sourceString) {
        // Runs entirely on the calling thread, unlike the overload that takes a params map. The
        // open id is fetched here, synchronously.
        String openId = GameAccountManager.getOpenId(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package", appId);
        // When source is null the five source keys are left out of the event instead of being sent
        // empty.
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
            params.put("source_origin", source.getOrigin());
            params.put("source_origin_all", source.getOriginAll());
            params.put("sign_token", source.getSignT());
        }
        // type, launch_by_os, launch_by_plugin and game_launch_mode are fixed values in this
        // overload. reportGameLaunchResult uses "-1" for game_launch_mode in its default map.
        params.put("first_dl", launchType);
        params.put("openid", openId);
        params.put("type", "0");
        params.put("launch_by_os", "false");
        params.put("launch_by_plugin", "false");
        params.put("game_launch_mode", "0");
        // Each boolean flag is encoded as the string "1" or "0".
        params.put("bus_type", busTypeGlobal ? "1" : "0");
        params.put("is_fake", isVirtual ? "1" : "0");
        // Both null and empty sourceString are sent as "".
        params.put("source_str", TextUtils.isEmpty(sourceString) ? "" : sourceString);
        // fake_package is only added for virtual launches, so non-virtual events do not contain
        // the key.
        if (isVirtual) {
            params.put("fake_package", virtualPkg);
        }
        GameReportHelper.reportSingle(context, "00109|068", params, false);
    }

    /**
     * Posts all work to ExecutorThread. With a null params map it falls back to the five-argument
     * overload, which then runs on the executor thread. Otherwise it writes its keys into the
     * caller's own map, so the caller sees those entries afterwards and supplies any type or
     * launch_by_os values itself.
     */
    public static void reportGameLaunch(final Context context, final String appId, final Source source, final String launchType,
                                        final HashMap<String, String> params, final String sourceString) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if(params == null){
                    reportGameLaunch(context, appId, source, launchType, sourceString);
                    return ;
                }
                String openId = GameAccountManager.getOpenId(context);
                params.put("package", appId);
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                    params.put("source_origin", source.getOrigin());
                    params.put("source_origin_all", source.getOriginAll());
                    params.put("sign_token", source.getSignT());
                }
                params.put("first_dl", launchType);
                params.put("openid", openId);
                // In this overload bus_type depends on whether LauncherManager returns a non-empty
                // ad origin for appId ("1" if so, "0" if null or empty), not on a caller flag.
                String adOrigin = LauncherManager.getAdOriginCompat(appId, null);
                params.put("source_str", TextUtils.isEmpty(sourceString) ? "" : sourceString);
                params.put("bus_type", (!TextUtils.isEmpty(adOrigin)? "1":"0"));
                GameReportHelper.reportSingle(context, "00109|068", params, false);
            }
        });
    }

    /**
     * Hands the shared params map, the runtime open mode and the source package and type to
     * GameAdControlManager.getAdControlParams. reportGameLaunchResult calls it after the common
     * keys are set and before is_fake is written.
     */
    private static void handleAdControlParams(String appId, HashMap<String, String> params
            , int openMode, String sourcePackage, String sourceType) {
        GameAdControlManager.getInstance().getAdControlParams(appId, params, openMode, sourcePackage, sourceType);
    }

    /**
     * js运行异常上报
     */
    public static void reportGameJsException(Context context) {
        // Reads the app info and start source from the GameRuntime singleton rather than from
        // arguments. If either is null, its keys are left out, and the event is still sent.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> reportParams = new HashMap<String, String>();
        if (appInfo != null) {
            reportParams.put("package", appInfo.getPackage());
            reportParams.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            reportParams.put("source_pkg", source.getPackageName());
            reportParams.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00118|068", reportParams, false);
    }

    /**
     * 点击异常页面按钮上报
     *
     * @param btnType 按钮类型
     */
    public static void reportGameJsExceptionResult(Context context, String btnType) {
        // Same attribute pattern as reportGameJsException, plus the clicked btn_type, sent under a
        // different event code.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> reportParams = new HashMap<String, String>();
        if (appInfo != null) {
            reportParams.put("package", appInfo.getPackage());
            reportParams.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            reportParams.put("source_pkg", source.getPackageName());
            reportParams.put("source_type", source.getType());
        }
        reportParams.put("btn_type", btnType);
        GameReportHelper.reportSingle(context, "00119|068", reportParams, false);
    }

    /**
     * 统计图标是否有添加到桌面
     */
    public static void reportGameShortcutHelper(Context context, String appId) {
        // The whole body is wrapped so that any exception, for example from a shortcut lookup, is
        // only logged. This matters because reportGameLaunchResult calls this on its executor
        // thread after the launch event.
        try {
            // Uses the install source recorded by GameDistributionManager, which can differ from
            // the launch source used in other events.
            Source source = GameDistributionManager.getInstance().getInstallSource(appId);
            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("package", appId);
            if (source != null) {
                reportParams.put("source_pkg", source.getPackageName());
                reportParams.put("source_type", source.getType());
            }
            // desk_icon reflects a shortcut for the game's own appId, and desk_center reflects a
            // shortcut for a fixed package name. Each is sent as "1" or "0".
            boolean installIcon = ShortcutUtils.hasShortcutInstalled(context, appId);
            boolean installCenter = ShortcutUtils.hasShortcutInstalled(context, "com.vivo.quickgamecenter");
            reportParams.put("desk_icon", installIcon ? "1" : "0");
            reportParams.put("desk_center", installCenter ? "1" : "0");
            GameReportHelper.reportSingle(context, "00173|068", reportParams, false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportGameShortcutHelper failed!", e);
        }
    }

    /**
     * 统计游戏漏斗-启动
     *
     * @param sourcePackage 启动来源包名
     * @param sourceType    来源类型
     * @param firstDl       是否首次下载
     * @param scene         调用场景
     * @param isPreload     是否预装
     * @param type          游戏类型
     */
    public static void reportGameFunnelLaunch(final Context context, final String appId, final String sourcePackage, final String sourceType
            , final String firstDl, final String scene, final String isPreload, final String type, final String sourceString) {
        // The first funnel step is neither gated by shouldReportEvent nor recorded with
        // setLaunchStatus, unlike the later steps, and it always sends is_back "0". Everything
        // runs on ExecutorThread.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> reportParams = new HashMap<String, String>();
                reportParams.put("package", appId);
                reportParams.put("source_pkg", sourcePackage);
                reportParams.put("source_type", sourceType);
                reportParams.put("first_dl", firstDl);
                reportParams.put("scene", scene);
                reportParams.put("is_preload", isPreload);
                reportParams.put("type", type);
                reportParams.put("is_back", "0");
                reportParams.put("source_str", TextUtils.isEmpty(sourceString) ? "" : sourceString);
                GameReportHelper.reportSingle(context, "00243|068", reportParams, false);

                // type为0时额外上报APF入口数据
                if ("0".equals(type)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.putAll(reportParams);
                    params.put("type", String.valueOf(2031));
                    params.put("apfInstalled", String.valueOf(PackageUtils2.isPackageInstalled(context, "com.vivo.apf")));
                    GameReportHelper.reportSingleWithBasic("00489|068", params, false);
                }
            }
        });
    }

    /**
     * 统计游戏漏斗-服务器请求
     *
     * @param source        启动来源
     * @param firstDl       是否首次下载
     * @param scene         调用场景
     * @param isPreload     是否预装
     * @param resultCode    请求结果
     * @param type          游戏类型
     */
    public static void reportGameFunnelServiceLaunch(final Context context, final String appId, final Source source
            , final String firstDl, final String scene, final String isPreload, final String resultCode, final String type) {
        // Returns before touching the launch status or timing when reporting is disabled for this
        // appId.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
        // The stage "1" and the nanoTime server timestamp are recorded synchronously on the
        // caller's thread, before the event is posted, so the timing does not include the
        // executor's queue delay.
        GameLaunchParamManager.getInstance().setLaunchStatus(appId, "1");
        GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(appId).saveServerTime(System.nanoTime());
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> reportParams = new HashMap<String, String>();
                reportParams.put("package", appId);

                if (source != null) {
                    reportParams.put("source_pkg", source.getPackageName());
                    reportParams.put("source_type", source.getType());
                }
                reportParams.put("first_dl", firstDl);
                reportParams.put("scene", scene);
                reportParams.put("is_preload", isPreload);
                reportParams.put("status", resultCode);
                reportParams.put("type", type);
                // is_back is read inside the runnable, so it reflects the manager's state when the
                // task runs, not when this method was called.
                reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                GameReportHelper.reportSingle(context, "00244|068", reportParams, false);
            }
        });
    }


    /**
     * 统计游戏漏斗-包详情结果
     *
     * @param sourcePackage 启动来源包名
     * @param sourceType    来源类型
     * @param firstDl       是否首次下载
     * @param isSuc         是否成功
     * @param errcode       错误码
     */
    public static void reportDetailResult(final Context context
            , final String appId, final String sourcePackage, final String sourceType, final String firstDl
            , final boolean isSuc, final int errcode) {
        // Runs synchronously and records stage "2". scene, is_preload, type and is_back come from
        // GameLaunchParamManager, not from the arguments. Success and failure use different event
        // codes, and err_code is only present on failure.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
        GameLaunchParamManager.getInstance()
                .setLaunchStatus(appId, "2");
        HashMap<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("package", appId);
        reportParams.put("source_pkg", sourcePackage);
        reportParams.put("source_type", sourceType);
        reportParams.put("first_dl", firstDl);
        reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
        reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
        reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
        reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
        if (isSuc) {
            GameReportHelper.reportSingle(context, "00110|068", reportParams, false);
        } else {
            reportParams.put("err_code", String.valueOf(errcode));
            GameReportHelper.reportSingle(context, "00111|068", reportParams, false);
        }
    }

    /**
     * 统计游戏漏斗-下载结果
     *
     * @param sourcePackage 启动来源包名
     * @param sourceType    来源类型
     * @param firstDl       是否首次下载
     * @param isSuc         是否成功
     * @param errcode       错误码
     * @param isStream      是否流式下载
     * @param isNewCompress 新压缩方式
     */
    public static void reportDownloadResult(final Context context
            , final String appId, final String sourcePackage, final String sourceType, final String firstDl
            , final boolean isSuc, final int errcode, final boolean isStream, final boolean isNewCompress) {
        // Same structure as reportDetailResult for stage "3", adding stream_type and compress_type
        // as "1"/"0" flags. errcode is stringified only on the failure path.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
        GameLaunchParamManager.getInstance()
                .setLaunchStatus(appId, "3");
        HashMap<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("package", appId);
        reportParams.put("source_pkg", sourcePackage);
        reportParams.put("source_type", sourceType);
        reportParams.put("first_dl", firstDl);
        reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
        reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
        reportParams.put("stream_type", isStream ? "1" : "0");
        reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
        reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
        reportParams.put("compress_type", isNewCompress ? "1" : "0");
        if (isSuc) {
            GameReportHelper.reportSingle(context, "00112|068", reportParams, false);
        } else {
            reportParams.put("err_code", String.valueOf(errcode));
            GameReportHelper.reportSingle(context, "00113|068", reportParams, false);
        }
    }

    /**
     * 统计游戏漏斗-安装结果
     *
     * @param sourcePackage 启动来源包名
     * @param sourceType    来源类型
     * @param firstDl       是否首次下载
     * @param isSuc         是否成功
     * @param errcode       错误码
     * @param isStream      是否流式下载
     */
    public static void reportInstallResult(final Context context
            , final String appId, final String sourcePackage, final String sourceType, final String firstDl
            , final boolean isSuc, final int errcode, final boolean isStream) {
        // Same structure for stage "4", with stream_type but no compress_type attribute.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
        GameLaunchParamManager.getInstance()
                .setLaunchStatus(appId, "4");
        HashMap<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("package", appId);
        reportParams.put("source_pkg", sourcePackage);
        reportParams.put("source_type", sourceType);
        reportParams.put("first_dl", firstDl);
        reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
        reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
        reportParams.put("stream_type", isStream ? "1" : "0");
        reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
        reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
        if (isSuc) {
            GameReportHelper.reportSingle(context, "00114|068", reportParams, false);
        } else {
            reportParams.put("err_code", String.valueOf(errcode));
            GameReportHelper.reportSingle(context, "00115|068", reportParams, false);
        }
    }

    /**
     * 启动引擎完成
     */
    public static void reportInitRuntimeFinished(Context context, final String appId, final Source source) {
        // Reports only when reporting is enabled and the register-report flag is still false. The
        // flag is then set to true, so later calls skip the whole block, including the runtime
        // nanoTime save, for as long as the flag stays set.
        if(GameLaunchParamManager.getInstance().shouldReportEvent(appId)
                && !GameLaunchParamManager.getInstance().hasGameRegisterReport()) {
            GameLaunchParamManager.getInstance()
                    .setLaunchStatus(appId, "5");
            // Saves the runtime timestamp before the flag is set and before the event is sent, all
            // on the caller's thread.
            GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(appId).saveRuntimeTime(appId, System.nanoTime());
            GameLaunchParamManager.getInstance().setHasGameRegisterReport(true);
            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("package", appId);
            if (source != null) {
                reportParams.put("source_pkg", source.getPackageName());
                reportParams.put("source_type", source.getType());
            }
            reportParams.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
            reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
            reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
            reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
            reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
            GameReportHelper.reportSingle(context, "00245|068", reportParams, false);
        }
    }

    /**
     * 游戏js开始运行
     */
    public static void reportGameJsStart(Context context, final String appId, final Source source) {
        // Same once-only pattern as reportInitRuntimeFinished, using its own hasGameJsRunReport
        // flag and stage "6", with no timing saved.
        if(GameLaunchParamManager.getInstance().shouldReportEvent(appId)
                && !GameLaunchParamManager.getInstance().hasGameJsRunReport()) {
            GameLaunchParamManager.getInstance()
                    .setLaunchStatus(appId, "6");
            GameLaunchParamManager.getInstance().setHasGameJsRunReport(true);
            HashMap<String, String> reportParams = new HashMap<String, String>();
            reportParams.put("package", appId);
            if (source != null) {
                reportParams.put("source_pkg", source.getPackageName());
                reportParams.put("source_type", source.getType());
            }
            reportParams.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
            reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
            reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
            reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
            reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));

            GameReportHelper.reportSingle(context, "00246|068", reportParams, false);
        }
    }

    /**
     * 游戏启动结果
     *
     * @param launchResult 是否启动成功
     * @param errorCode    错误码
     */
    public static void reportGameLaunchResult(final Context context, final String appId, final String sourcePackage, final String sourceType
            , final boolean launchResult, final int errorCode, final int rpkVersion
            , final HashMap<String, String> extraParams, final boolean isVirtual, final String virtualPkg) {
        // The gate is bypassed for virtual launches. For example, shouldReportEvent=false with
        // isVirtual=true still reports, while both false returns at once.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId) && !isVirtual) return;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                String openId = GameAccountManager.getOpenId(context);
                HashMap<String, String> params = new HashMap<>();
                // With null extraParams, a new map gets default values, with game_launch_mode
                // "-1". Otherwise the caller's map itself is used and filled in place on the
                // executor thread, so the caller should not read or write it concurrently.
                if(extraParams == null){
                    params.put("type", "0");
                    params.put("launch_by_os", "false");
                    params.put("launch_by_plugin", "false");
                    params.put("game_launch_mode", "-1");
                }else{
                    params = extraParams;
                }
                params.put("package", appId);
                params.put("source_pkg", sourcePackage);
                params.put("source_type", sourceType);
                params.put("openid", openId);

                params.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                params.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                params.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                params.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                // status here is the exit status recorded by GameLaunchParamManager, not the
                // funnel stage number set by setLaunchStatus.
                params.put("status", GameLaunchParamManager.getInstance().getRecordExitStatus());
                params.put("turbo_status", GameMultiTurboManager.getDefault().isPermissionGranted() ? "1" : "0");

                // The ad-control manager receives the map after the common keys are in place.
                // is_fake and fake_package are written afterwards and override any same-named
                // entries.
                handleAdControlParams(appId, params, GameRuntime.getInstance().getOpenMode(), sourcePackage, sourceType);
                params.put("is_fake", isVirtual ? "1" : "0");
                if (isVirtual) {
                    params.put("fake_package", virtualPkg);
                }
                // A success event carries rpk_version and a failure event carries err_code, each
                // under its own event code.
                if (launchResult) {
                    params.put("rpk_version", String.valueOf(rpkVersion));
                    GameReportHelper.reportSingle(context, "00116|068", params, false);
                } else {
                    params.put("err_code", String.valueOf(errorCode));
                    GameReportHelper.reportSingle(context, "00117|068", params, false);
                }
                // The shortcut event is sent on the same executor thread after the launch event,
                // so the two keep this order.
                GameLauncherReportHelper.reportGameShortcutHelper(context, appId);
                // Passes launchResult, whether errorCode equals 1001, and the code itself. A
                // success without a first frame from reportLaunchResult arrives as (false, true,
                // 1001).
                FaqStatisticsManager.getInstance().recordLaunchSuccess(launchResult, errorCode == 1001, errorCode);
            }
        });
    }

    /**
     * 新账户登录
     */
    public static void reportGameNewAccount(Context context, final String appId, final Source source, final String eventCode,
                                            final boolean newAccount) {
        // Synchronous and gated; records stage "7". The event code comes from the caller.
        // launch_success is the string returned by hasGameLaunchSuccess.
        if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
        GameLaunchParamManager.getInstance()
                .setLaunchStatus(appId, "7");
        HashMap<String, String> reportParams = new HashMap<String, String>();
        reportParams.put("package", appId);
        if (source != null) {
            reportParams.put("source_pkg", source.getPackageName());
            reportParams.put("source_type", source.getType());
        }
        reportParams.put("is_new", newAccount ? "1" : "0");

        reportParams.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
        reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
        reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
        reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
        reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
        reportParams.put("launch_success", GameLaunchParamManager.getInstance().hasGameLaunchSuccess());
        GameReportHelper.reportSingle(context, eventCode, reportParams, false);
    }

    /**
     * 游戏登录结果
     *
     * @param accountSuccess 是否登录成功
     * @param errorCode      错误码
     */
    public static void reportGameNewAccountResult(Context context, final String appId, final Source source, final boolean accountSuccess,
                                                  final int errorCode, final String eventCode, final boolean silentLogin, final long accountTime,
                                                  final String api, final String serverMsg, final boolean newAccount) {
        // The shouldReportEvent check runs inside the task, so it uses the manager's state at
        // execution time. A disabled appId also skips the FAQ record below.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("package", appId);
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                params.put("is_new", newAccount ? "1" : "0");
                params.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                params.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                params.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                params.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
                params.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                params.put("launch_success", GameLaunchParamManager.getInstance().hasGameLaunchSuccess());
                // is_login is "0" when checkLogin returns true and "1" otherwise. is_silent uses
                // the plain "1"/"0" encoding.
                params.put("is_login", GameAccountManager.checkLogin(context) ? "0" : "1");
                params.put("is_silent", silentLogin ? "1" : "0");
                params.put("account_time", String.valueOf(accountTime));
                // On success, a_status "1" and the current open id are sent. On failure, a_status
                // "0" and err_code are sent, with no openId key.
                if (accountSuccess) {
                    params.put("a_status", "1");
                    params.put("openId", GameAccountManager.getOpenId(context));
                } else {
                    params.put("a_status", "0");
                    params.put("err_code", String.valueOf(errorCode));
                }
                // server_msg is only attached for this one event code, even if serverMsg is
                // non-null for other codes.
                if (TextUtils.equals(eventCode, "00053|068")) {
                    params.put("server_msg", serverMsg);
                }
                GameReportHelper.reportSingle(context, eventCode, params, false);
                // The FAQ record follows the report and receives the login result, the silent
                // flag, the duration and the error code.
                FaqStatisticsManager.getInstance().recordAccount(api, accountSuccess, silentLogin, accountTime, errorCode);
            }
        });
    }

    /**
     * 老版本登录回调结果上报
     *
     * @param context       context
     * @param appId         包名
     * @param source        来源
     * @param accountStatus 登录状态
     * @param errorCode     错误码
     * @param eventCode     上报事件
     * @param type          授权类型
     * @param is_get_info   是否获取个人信息
     * @param openId        账号
     */
    public static void reportGameOldAccountResult(Context context, final String appId, final Source source, final boolean accountStatus,
                                                  final int errorCode, final String eventCode, final String type, final boolean is_get_info,
                                                  final String openId, final long accountTime, final String api) {
        // Same gating and common keys as reportGameNewAccountResult, but err_code is sent for both
        // outcomes. The event includes either the passed openId (when is_get_info is true) or
        // authorize_type, never both.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("package", appId);
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                params.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                params.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                params.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                params.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
                params.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                params.put("launch_success", GameLaunchParamManager.getInstance().hasGameLaunchSuccess());
                params.put("is_login", GameAccountManager.checkLogin(context) ? "0" : "1");
                params.put("account_time", String.valueOf(accountTime));
                params.put("a_status", accountStatus ? "1" : "0");
                params.put("err_code", String.valueOf(errorCode));
                if (is_get_info) {
                    params.put("openId", openId);
                } else {
                    params.put("authorize_type", type);
                }
                GameReportHelper.reportSingle(context, eventCode, params, false);
                // The FAQ record always passes false for the silent flag, since this path has no
                // silent-login input.
                FaqStatisticsManager.getInstance().recordAccount(api, accountStatus, false, accountTime, errorCode);
            }
        });
    }

    /**
     * 启动过程的时间统计
     */
    public static void reportLaunchTime(final Context context, final String appId, final String sourcePackage, final String sourceType,
                                        final long launchStartTime, final long launchEndTime, final long renderStartTime, boolean record) {
        // Saves the render and launch timestamps synchronously, then defers the event to
        // WorkerThread.runMMKV. The audit check at the end is called right after posting, without
        // waiting for the deferred task. Exceptions thrown in this synchronous part are logged
        // rather than propagated.
        try {
            final GameHybridPerformance gameHybridPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(appId);
            gameHybridPerformance.saveRenderAndLaunchTime(renderStartTime, launchStartTime, launchEndTime);
            if (record) {
                // When record is true, the literal "launch_type" is saved as the rpk launch type.
                gameHybridPerformance.saveRpkLaunchType("launch_type");
            }

            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
                    // The map comes from the performance object, and a null map stops the report.
                    // recordLaunchTime receives this same map instance before the keys below are
                    // added to it.
                    HashMap<String, String> reportParams = gameHybridPerformance.getLaunchTimeParamMap();
                    if (reportParams == null) {
                        return;
                    }
                    FaqStatisticsManager.getInstance().recordLaunchTime(reportParams);
                    reportParams.put("source_pkg", sourcePackage);
                    reportParams.put("source_type", sourceType);
                    // is_first and first_dl carry the same value from getFirstDlByOption.
                    reportParams.put("is_first", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                    reportParams.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                    reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                    reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                    reportParams.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                    reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
                    reportParams.put("compress_type", GameLaunchParamManager.getInstance().getRpkCompressType(appId));
                    GameReportHelper.reportSingle(context, "00019|068", reportParams, false);
                }
            });
            // Passes the fsLaunchTime and fsRPKBlackTime fields of the same performance object on
            // which the times were saved above.
            AuditHelper.checkLaunchTimeAndBlackTime(gameHybridPerformance.fsLaunchTime, gameHybridPerformance.fsRPKBlackTime);
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportRenderTimeCost failed!", e);
        }
    }

    /**
     * Posts to ExecutorThread. After the gate, it also stops on a null context or an empty appId.
     * The caller's params are copied first, so the fixed keys written next override same-named
     * caller entries, for example a caller "status" is replaced by the status argument. The
     * caller's map itself is not modified.
     */
    public static void reportLaunchProcessExit(final Context context, final String appId, final long waitTime, final String status, final HashMap<String, String> params) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
                if (context == null || TextUtils.isEmpty(appId)) {
                    return;
                }
                HashMap<String, String> reportParams = new HashMap<String, String>();
                if (params != null) {
                    reportParams.putAll(params);
                }
                reportParams.put("package", appId);
                reportParams.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                reportParams.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                reportParams.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                reportParams.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
                // wait_time is the caller's value as given; it is not computed here, unlike in
                // reportExitWaitingTime.
                reportParams.put("wait_time", String.valueOf(waitTime));
                reportParams.put("status", status);
                GameReportHelper.reportSingle(context, "00063|068", reportParams, false);
            }
        });
    }

    /**
     * Posts to ExecutorThread and, after the gate, sends the standard funnel keys. It then records
     * a launch success in the FAQ statistics as (true, false, 0), regardless of any earlier error
     * state.
     */
    public static void reportTimeOutLaunchSuccess(final Context context, final String appId, final Source source) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if(!GameLaunchParamManager.getInstance().shouldReportEvent(appId)) return;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("package", appId);
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                params.put("first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption(appId));
                params.put("scene", GameLaunchParamManager.getInstance().getSceneByOption(appId));
                params.put("is_preload", GameLaunchParamManager.getInstance().getIsPreByOption(appId));
                params.put("type", GameLaunchParamManager.getInstance().getTypeByOption(appId));
                params.put("is_back", GameLaunchParamManager.getInstance().getIsBackStatus(appId));
                GameReportHelper.reportSingle(context, "00248|068", params, false);
                FaqStatisticsManager.getInstance().recordLaunchSuccess(true, false, 0);
            }
        });
    }
}
