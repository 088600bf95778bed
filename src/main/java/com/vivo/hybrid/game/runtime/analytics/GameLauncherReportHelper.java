/*
 * Builds and sends analytics events for a game's launch. They cover waiting time on exit, render
 * and black-screen timing, launch, detail, download and install results, JS exceptions and
 * desktop-shortcut state. Each method fills a string map and passes it to
 * GameReportHelper.reportSingle under a fixed event id; most pick a success or failure id from a
 * flag and add err_code on failure. Instance methods use the app id and context from the
 * constructor and share a per-package performance record from GameHybridPerformanceManager, while
 * static methods take everything as arguments. reportLaunchResult sends a launch-result request,
 * then the game launch result, which also sends the shortcut report, then the repeat result when
 * asked.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.content.Context;

import com.vivo.d.a.a_2;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;

/**
 * Game launch report
 *
 */
public class GameLauncherReportHelper {
    private static final String TAG = "GameLauncherReportHelpe";
    /**
     * App id from the constructor; sent as the package in instance reports and used as the key for
     * the shared performance record.
     */
    private String mAppId;
    private Context mContext;
    private long mLaunchEndTime;
    /**
     * Set by reportExitWaitingTime to the moment the wait was measured.
     */
    private long mGameLaunchExitTime;

    public GameLauncherReportHelper(Context context, String appId) {
        mAppId = appId;
        mContext = context;
    }

    public void reportExitWaitingTime(String reportEvent, long startTime, int loadingStatus) {
        mGameLaunchExitTime = System.currentTimeMillis();
        // Wall-clock milliseconds, so startTime must come from System.currentTimeMillis; for
        // example, start 1000 and exit 3500 give wait_time 2500.
        long time = mGameLaunchExitTime - startTime;
        HashMap<String, String> params = new HashMap<>();
        params.put("package", mAppId);
        params.put("wait_time", String.valueOf(time));
        params.put("loading_status", String.valueOf(loadingStatus));
        GameReportHelper.reportSingle(mContext, reportEvent, params, false);
    }

    /**
     * Durations arrive in nanoseconds and are divided by 1,000,000 to get milliseconds; for
     * example, renderCostTime 250,000,000 gives fsRPKRenderTime 250.
     */
    public void reportRenderTimeCost(long renderCostTime, long blackScreenTime, long launcherTimeEnd, boolean isNEGame) {
        try {
            if (isNEGame) {
                // For this game type the passed end time is ignored and replaced by the current
                // System.nanoTime.
                launcherTimeEnd = System.nanoTime();
            }

            GameHybridPerformance performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(mAppId);
            performance.fsRPKRenderTime = renderCostTime / 1000000;
            performance.fsRPKBlackTime = blackScreenTime / 1000000;
            performance.fsLauncherTimeEnd = launcherTimeEnd;

            if (isNEGame) {
                //RPK create to render first frame cost time
                performance.fsRPKRenderTime = (renderCostTime + blackScreenTime) / 1000000;
                performance.saveRpkLaunchType("1");
            }

            // Render time is passed as milliseconds multiplied by TIME_UNIT, while blackScreenTime
            // is passed as received.
            performance.saveRenderAndLaunchTime(launcherTimeEnd, performance.fsRPKRenderTime * GameHybridPerformance.TIME_UNIT, blackScreenTime);
            HashMap<String, String> paramsMap = performance.getLaunchTimeParamMap();
            // Without a map nothing is reported, and the audit check below is skipped as well.
            if (paramsMap == null) {
                return;
            }

            paramsMap.put("type", "0");

            GameReportHelper.reportSingle(mContext, "00019|068", paramsMap, false);
            AuditHelper.checkLaunchTimeAndBlackTime(performance.fsLaunchTime, performance.fsRPKBlackTime);
        } catch (Exception e) {
            // Any exception here, including one raised by a null performance record, is logged and
            // this report is dropped.
            a_2.e(TAG, "reportRenderTimeCost failed!", e);
        }
    }

    public void updateRepeatTime() {
        // Works on the same per-package record that reportRenderTimeCost fills.
        GameHybridPerformance performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(mAppId);
        performance.updateRepeatFlag();
    }

    public void reportLaunchResult(String packageName, boolean success, int errorCode, long startTime, boolean isLaunchRepeat,
                                   String firstDownload, int rpkVersion) {
        a_2.b(TAG, "reportLaunchResult packageName:" + packageName + " success:" + success + " errorCode:" + errorCode);
        // The raw runtime.source property goes into the request, while the parsed Source supplies
        // the source package and type for the game report.
        Source source = Source.fromJson(System.getProperty("runtime.source"));

        Request request = new Request("onAppLaunchResult");
        request.addParam("packageName", packageName);
        request.addParam("success", success);
        request.addParam("errorCode", errorCode);
        request.addParam("source", System.getProperty("runtime.source"));
        request.addParam("startTime", startTime);
        // Elapsed wall-clock milliseconds since startTime.
        request.addParam("duration", System.currentTimeMillis() - startTime);
        // Executed with a null callback, so nothing waits for a result.
        Hybrid.execute(mContext, request, null);

        reportGameLaunchResult(mContext, packageName, source.getPackageName(), source.getType()
                , firstDownload, success, errorCode, rpkVersion);

        // The repeat event is sent only for repeated launches, after the normal result.
        if (isLaunchRepeat) {
            reportRepeatResult(packageName, success, errorCode);
        }
    }

    /**
     * Reports mAppId as the package, not the packageName argument; success becomes status 1,
     * failure 0, and the error code is sent as reason.
     */
    public void reportRepeatResult(String packageName, boolean success, int reason) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("package", mAppId);
        paramsMap.put("status", String.valueOf(success ? 1 : 0));
        paramsMap.put("reason", String.valueOf(reason));
        GameReportHelper.reportSingle(mContext, "00018|068", paramsMap, false);
    }

    public static void reportGameLaunch(Context context, String packageName, String sourcePkg, String sourceType, String isFirstDownload) {
        // Runs on ExecutorThread, so the open id lookup and the send happen off the caller's
        // thread, after this method returns.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                String openId = GameAccountManager2.getInstance(context).getOpenid2();
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("package", packageName);
                paramsMap.put("source_pkg", sourcePkg);
                paramsMap.put("source_type", sourceType);
                paramsMap.put("first_dl", isFirstDownload);
                paramsMap.put("openid", openId);
                // Fixed type and launch flags; the map overload below does not set these, so its
                // callers must put them in the map themselves.
                paramsMap.put("type", "0");
                paramsMap.put("launch_by_os", "false");
                paramsMap.put("launch_by_plugin", "false");
                paramsMap.put("game_launch_mode", "0");
                GameReportHelper.reportSingle(context, "00109|068", paramsMap, false);
            }
        });
    }

    /**
     * Fills the caller's map in place on the executor thread. A null map falls back to the
     * overload above, which queues a second task.
     */
    public static void reportGameLaunch(Context context, String packageName, String sourcePkg, String sourceType, String isFirstDownload, HashMap<String, String> paramsMap) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (paramsMap == null) {
                    reportGameLaunch(context, packageName, sourcePkg, sourceType, isFirstDownload);
                    return;
                }
                String openId = GameAccountManager2.getInstance(context).getOpenid2();
                paramsMap.put("package", packageName);
                paramsMap.put("source_pkg", sourcePkg);
                paramsMap.put("source_type", sourceType);
                paramsMap.put("first_dl", isFirstDownload);
                paramsMap.put("openid", openId);
                GameReportHelper.reportSingle(context, "00109|068", paramsMap, false);
            }
        });
    }

    /**
     * Passes the map to GameAdControlManager.getAdControlParams before sending; launchLocation is
     * 1 from the plain launch-result overload and 2 from the map overload.
     */
    private static void handleAdControlParams(String appId, HashMap<String, String> paramsMap
            , int launchLocation, String sourcePkg, String sourceType) {
        com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager.getInstance().getAdControlParams(appId, paramsMap, launchLocation, sourcePkg, sourceType);
    }

    /**
     * Detail, download and install results share one layout: four common keys, then a success
     * event id, or a failure id with err_code added.
     */
    public static void reportDetailResult(Context context, String packageName, String sourcePkg, String sourceType
            , String isFirstDownload, boolean success, int errorCode) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("package", packageName);
        paramsMap.put("source_pkg", sourcePkg);
        paramsMap.put("source_type", sourceType);
        paramsMap.put("first_dl", isFirstDownload);
        if (success) {
            GameReportHelper.reportSingle(context, "00110|068", paramsMap, false);
        } else {
            paramsMap.put("err_code", String.valueOf(errorCode));
            GameReportHelper.reportSingle(context, "00111|068", paramsMap, false);
        }
    }

    public static void reportDownloadResult(Context context, String packageName, String sourcePkg, String sourceType
            , String isFirstDownload, boolean success, int errorCode) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("package", packageName);
        paramsMap.put("source_pkg", sourcePkg);
        paramsMap.put("source_type", sourceType);
        paramsMap.put("first_dl", isFirstDownload);
        if (success) {
            GameReportHelper.reportSingle(context, "00112|068", paramsMap, false);
        } else {
            paramsMap.put("err_code", String.valueOf(errorCode));
            GameReportHelper.reportSingle(context, "00113|068", paramsMap, false);
        }
    }

    public static void reportInstallResult(Context context, String packageName, String sourcePkg, String sourceType
            , String isFirstDownload, boolean success, int errorCode) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("package", packageName);
        paramsMap.put("source_pkg", sourcePkg);
        paramsMap.put("source_type", sourceType);
        paramsMap.put("first_dl", isFirstDownload);
        if (success) {
            GameReportHelper.reportSingle(context, "00114|068", paramsMap, false);
        } else {
            paramsMap.put("err_code", String.valueOf(errorCode));
            GameReportHelper.reportSingle(context, "00115|068", paramsMap, false);
        }
    }

    public static void reportGameLaunchResult(Context context, String packageName, String sourcePkg, String sourceType
            , String isFirstDownload, boolean success, int errorCode, int rpkVersion) {
        // Looked up on the calling thread, unlike in reportGameLaunch.
        final String openId = GameAccountManager2.getInstance(context).getOpenid2();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("package", packageName);
        paramsMap.put("source_pkg", sourcePkg);
        paramsMap.put("source_type", sourceType);
        paramsMap.put("first_dl", isFirstDownload);
        paramsMap.put("openid", openId);
        paramsMap.put("type", "0");
        paramsMap.put("launch_by_os", "false");
        paramsMap.put("launch_by_plugin", "false");
        paramsMap.put("game_launch_mode", "0");
        // Ad-control parameters are added after the fixed keys, so any key set in the call below
        // wins over the fixed values.
        handleAdControlParams(packageName, paramsMap, 1, sourcePkg, sourceType);
        if (success) {
            // rpk_version goes only with success; a failure sends err_code instead.
            paramsMap.put("rpk_version", String.valueOf(rpkVersion));
            GameReportHelper.reportSingle(context, "00116|068", paramsMap, false);
        } else {
            paramsMap.put("err_code", String.valueOf(errorCode));
            GameReportHelper.reportSingle(context, "00117|068", paramsMap, false);
        }
        // Only this overload sends the shortcut report; the map overload below does not.
        reportGameShortcutHelper(context, packageName);
    }

    public static void reportGameLaunchResult(Context context, String packageName, String sourcePkg, String sourceType
            , String isFirstDownload, boolean success, int errorCode, int rpkVersion, HashMap<String, String> paramsMap) {
        if (paramsMap == null) {
            // A null map falls back to the overload above, which also sets the fixed flags and
            // sends the shortcut report.
            reportGameLaunchResult(context, packageName, sourcePkg, sourceType, isFirstDownload, success, errorCode, rpkVersion);
            return;
        }

        final String openId = GameAccountManager2.getInstance(context).getOpenid2();
        paramsMap.put("package", packageName);
        paramsMap.put("source_pkg", sourcePkg);
        paramsMap.put("source_type", sourceType);
        paramsMap.put("first_dl", isFirstDownload);
        paramsMap.put("openid", openId);
        handleAdControlParams(packageName, paramsMap, 2, sourcePkg, sourceType);
        if (success) {
            paramsMap.put("rpk_version", String.valueOf(rpkVersion));
            GameReportHelper.reportSingle(context, "00116|068", paramsMap, false);
        } else {
            paramsMap.put("err_code", String.valueOf(errorCode));
            GameReportHelper.reportSingle(context, "00117|068", paramsMap, false);
        }
    }

    /**
     * Package and version are added only when the runtime has app info, and source keys only when
     * it has a start source, so the event can go out with an empty map.
     */
    public static void reportGameJsException(Context context) {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> paramsMap = new HashMap<>();
        if (appInfo != null) {
            paramsMap.put("package", appInfo.getPackage());
            paramsMap.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }

        if (source != null) {
            paramsMap.put("source_pkg", source.getPackageName());
            paramsMap.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00118|068", paramsMap, false);
    }

    public static void reportGameJsExceptionResult(Context context, String buttonType) {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> paramsMap = new HashMap<>();
        if (appInfo != null) {
            paramsMap.put("package", appInfo.getPackage());
            paramsMap.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }

        if (source != null) {
            paramsMap.put("source_pkg", source.getPackageName());
            paramsMap.put("source_type", source.getType());
        }
        // Same parameters as reportGameJsException, plus the given buttonType as btn_type.
        paramsMap.put("btn_type", buttonType);
        GameReportHelper.reportSingle(context, "00119|068", paramsMap, false);
    }

    public static void reportGameShortcutHelper(Context context, String appId) {
        // Caught here, so a failed source or shortcut lookup is only logged and does not propagate
        // into reportGameLaunchResult, which calls this last.
        try {
            Source source = GameDistributionManager.getInstance().getInstallSource(appId);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("package", appId);
            if (source != null) {
                paramsMap.put("source_pkg", source.getPackageName());
                paramsMap.put("source_type", source.getType());
            }

            boolean hasIcon = ShortcutUtils.hasShortcutInstalled(context, appId);
            paramsMap.put("desk_icon", hasIcon ? "1" : "0");//无桌标0；有桌标1
            paramsMap.put("desk_center", ShortcutUtils.hasShortcutInstalled(context, "com.vivo.quickgamecenter") ? "1" : "0");//游戏中心桌标0：无桌标；1：有桌标
            GameReportHelper.reportSingle(context, "00173|068", paramsMap, false);
        } catch (Exception e) {
            a_2.e(TAG, "reportGameShortcutHelper failed!", e);
        }
    }
}
