/*
 * Sends two kinds of runtime reports. apiReport filters an interface event by type, and for the
 * accepted types doApiReport looks up the game's install source and passes package, source,
 * interface name, success flag and error code to GameReportHelper.reportSingle as a non-instant
 * event. doApiReportServer instead takes the package from the running GameRuntime and posts scene
 * and error code straight to the monitor endpoint through an AutoRetryDataLoader built on the
 * current activity. Both paths return without sending when a required value is missing.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class GameApiReport {
    /**
     * Keys of the map built by doApiReport; IS_SUCCESS carries String.valueOf(success), so "true"
     * or "false".
     */
    public static final String IS_SUCCESS = "is_success";
    public static final String INTERFACE_NAME = "interface_nm";
    public static final String ERR_CODE = "err_code";

    /**
     * Event types for apiReport; PAY_OFF is declared but falls to the default branch, so it is
     * never reported.
     */
    public static final String CHECK_UP = "check_up";
    public static final String ENGINE_UP = "engine_up";
    public static final String ABOUT = "about";
    public static final String PAY_OFF = "payoff";
    public static final String GETAPPID = "getAPPid";

    /**
     * Values meant for the ErrCodeType parameter; errorCode is passed through unchanged, so any
     * other string is sent as given.
     */
    public static final String SUCCESS = "0";
    public static final String CONNECT_FAIL = "1";

    /**
     * Endpoint used only by doApiReportServer; the three RUNTIME_ constants below name its
     * parameters.
     */
    public static final String GAME_RUNTIME_REPORT_FAILED = "https://reports.example/api/engine/monitor";
    public static final String RUNTIME_EXP_SCENE = "scene";
    public static final String RUNTIME_ERROR_CODE = "errorCode";
    public static final String RUNTIME_PACKAGE_NAME = "packageName";

    /**
     * Source-retention markers only: they are not kept in class files and run no check, so
     * apiReport accepts any string.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrCodeType {}

    /**
     * 接口上报
     */
    public static void apiReport(String packageName, boolean success, @EventType String eventType,
                                 @ErrCodeType String errorCode) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // PAY_OFF 不上报
        switch (eventType) {
            // eventType must be non-null, since a switch on a null String throws
            // NullPointerException; any value other than these four sends nothing.
            case CHECK_UP:
            case ENGINE_UP:
            case ABOUT:
            case GETAPPID:
                doApiReport(packageName, success, eventType, errorCode);
                break;
            default :
                break;
        }
    }

    private static void doApiReport(String packageName, boolean success, String eventType,
                                    String errorCode) {
        // Repeated here so a direct call from inside this class also skips an empty package name.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        GameDistributionManager manager = GameDistributionManager.getInstance();
        // Only games with a known install source that has both a type and a package are reported;
        // otherwise nothing is sent.
        Source source = manager.getInstallSource(packageName);
        if (source == null) {
            return;
        }

        String srcType = source.getType();
        String srcPackage = source.getPackageName();

        if (TextUtils.isEmpty(srcPackage) || TextUtils.isEmpty(srcType)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("source_pkg", srcPackage);
        params.put("source_type", srcType);
        params.put(INTERFACE_NAME, eventType);
        params.put(IS_SUCCESS, String.valueOf(success));
        params.put(ERR_CODE, errorCode);
        // Sent with isInstant false, which GameReportHelper maps to report type 2.
        GameReportHelper.reportSingle(RuntimeApplicationDelegate.getInstance().getContext(), "00143|068", params, false);
    }

    /**
     * 上报小游戏服务端
     */
    public static void doApiReportServer(String scene, String errorCode) {
        // The activity and AppInfo both come from the GameRuntime singleton; if either is missing
        // the report is dropped, because the loader is built on the activity.
        Activity activity = GameRuntime.getInstance().getActivity();
        GameRuntime gameRuntime = GameRuntime.getInstance();
        AppInfo appInfo = gameRuntime.getAppInfo();
        if (activity == null || appInfo == null) {
            return;
        }

        String packageName = appInfo.getPackage();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        NetDataLoader<Void> netDataLoader = new AutoRetryDataLoader<>(activity, 0);
        Map<String, String> params = new HashMap<>();
        params.put(RUNTIME_PACKAGE_NAME, packageName);
        params.put(RUNTIME_EXP_SCENE, scene);
        params.put(RUNTIME_ERROR_CODE, errorCode);
        // Both trailing arguments are null, so no callback is given and the result is not examined
        // here.
        netDataLoader.load(GAME_RUNTIME_REPORT_FAILED, params, null, null);
    }
}
