/*
 * Forwards runtime telemetry to a shared StatisticsManager, obtained once when the lazily created
 * singleton is built, and to providers looked up by name through ProviderManager. Every method
 * that uses the manager returns silently when it is null. Many first assemble a string map, and
 * some record through the manager's HybridMessage or its web first-screen listener instead of
 * calling the manager directly; these also stop when that helper is null. Screen, launch-funnel
 * and fluency calls skip the manager and go to named providers, doing nothing when a provider is
 * absent. The class also holds the content URI that CardEventTask calls and a cached fluency
 * provider.
 */
package org.brivirel.statistics;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.source.AppSource;
import org.brivirel.tracking.HybridMessage;
import org.brivirel.tracking.StatisticsManager;
import org.brivirel.render.Page;
import org.brivirel.runtime.ProviderManager;

import com.vivo.hybrid.log.Logger;

public class RuntimeStatistics {
    /**
     * Static, but assigned in the private constructor; because the Holder creates exactly one
     * instance, it is set once, on the first getInstance call, and stays null if
     * StatisticsManager.getInstance() returned null.
     */
    private static StatisticsManager statistics;
    /**
     * Package-private so CardEventTask can use it as the target of its ContentResolver.call.
     */
    Uri cardProviderUri = Uri.parse("content://brivirel.card.provider");

    private RuntimeStatistics() {
        statistics = StatisticsManager.getInstance();
    }

    /**
     * The class initializes only when getInstance first touches Holder, and the JVM runs class
     * initialization once and under a lock, so the instance is created lazily and only once.
     */
    private static class Holder {
        static final RuntimeStatistics INSTANCE = new RuntimeStatistics();
    }

    public static RuntimeStatistics getInstance() {
        return Holder.INSTANCE;
    }

    public void recordEventWithFlag(String packageName, String versionName, String eventType, boolean flag, String customParams) {
        // With no manager the event is dropped instead of throwing; every manager-backed method
        // below repeats this guard.
        if (statistics == null) {
            return;
        }

        statistics.recordEventWithFlag(packageName, versionName, eventType, flag, customParams);
    }

    public void recordAppEvent(String reason) {
        if (statistics == null) {
            return;
        }

        statistics.recordAppEvent(reason);
    }

    public void recordAppResume(String cause) {
        if (statistics == null) {
            return;
        }

        statistics.recordAppResume(cause);
    }

    public void recordAppPause(String cause) {
        if (statistics == null) {
            return;
        }

        statistics.recordAppPause(cause);
    }

    public void recordCount(String eventType, int timeUsed) {
        if (statistics == null) {
            return;
        }

        statistics.recordCount(eventType, timeUsed);
    }

    public void recordAppExit(String reason) {
        if (statistics == null) {
            return;
        }

        statistics.recordAppExit(reason);
    }

    public void recordRouterDetail(String currentPkg, String param, String status, String callerPkg, String from, boolean callerIsNative, String originalPkg, String originalSign) {
        if (statistics == null) {
            return;
        }

        statistics.recordRouterDetail(currentPkg, param, status, callerPkg, from, callerIsNative, originalPkg, originalSign);
    }

    /**
     * Sends the caller package under nativeApp and the entry point under routerAppFrom through
     * recordMapEvent, with currentApp as the custom argument.
     */
    public void recordNativeAppRouter(String currentApp, String callerPkg, String from) {
        if (statistics == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("nativeApp", callerPkg);
        params.put("routerAppFrom", from);
        statistics.recordMapEvent(currentApp, params);
    }

    /**
     * Same keys as recordNativeAppRouter plus button_type, but sent through recordNamedEvent
     * instead of recordMapEvent.
     */
    public void recordNativeAppButton(String currentApp, String callerPkg, boolean sure, String from) {
        if (statistics == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("nativeApp", callerPkg);
        params.put("routerAppFrom", from);
        // sure true gives "success", false gives "fail".
        params.put("button_type", sure ? "success" : "fail");
        statistics.recordNamedEvent(currentApp, params);
    }

    public void recordRpkEvent(String param, String custom, String eventType, boolean status, String pkg) {
        if (statistics == null) {
            return;
        }

        statistics.recordRpkEvent(param, custom, eventType, status, pkg);
    }

    /**
     * The target package goes under target_pkg and the entry point under routerRpkFrom, through
     * the manager's own recordRpkRouter.
     */
    public void recordRpkRouter(String currentApp, String application, String from) {
        if (statistics == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("target_pkg", application);
        params.put("routerRpkFrom", from);
        statistics.recordRpkRouter(currentApp, params);
    }

    /**
     * Rpk counterpart of recordNativeAppButton: target_pkg, button_type success or fail, and
     * routerRpkFrom.
     */
    public void recordRpkButton(String currentApp, String application, boolean sure, String from) {
        if (statistics == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("target_pkg", application);
        params.put("button_type", sure ? "success" : "fail");
        params.put("routerRpkFrom", from);
        statistics.recordRpkButton(currentApp, params);
    }

    /**
     * Needs both the manager and its HybridMessage. vip picks both the event name and the source
     * key: true records routerRpkDialogMiss with routerRpkFrom, false records routerAppDialogMiss
     * with routerAppFrom. The event is recorded under callerPkg and the "app" category, while
     * currentApp is stored as result_desc.
     */
    public void recordRouterDialogMiss(String callerPkg, String application, String currentApp, boolean vip, String from) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("target_pkg", application);
        params.put("result_desc", currentApp);
        if (vip) {
            // rpk to rpk
            params.put("routerRpkFrom", from);
            instance.record(callerPkg, "app", "routerRpkDialogMiss", params);
        } else {
            // rpk to application
            params.put("routerAppFrom", from);
            instance.record(callerPkg, "app", "routerAppDialogMiss", params);
        }
    }

    public void recordDetailEvent(String param, String custom, String eventType) {
        if (statistics == null) {
            return;
        }

        statistics.recordDetailEvent(param, custom, eventType);
    }

    public void recordExtra(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordExtra(key, value);
    }

    public void recordAttribute(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordAttribute(key, value);
    }

    public void recordStringEvent(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordStringEvent(key, value);
    }

    public void recordFailure(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordFailure(key, value);
    }

    public void recordWarning(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordWarning(key, value);
    }

    public void recordError(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordError(key, value);
    }

    public void recordInfo(String key, String value) {
        if (statistics == null) {
            return;
        }

        statistics.recordInfo(key, value);
    }

    public void recordException(String param, String custom, Exception exception) {
        if (statistics == null) {
            return;
        }

        statistics.recordException(param, custom, exception);
    }

    public void recordPage(Page page) {
        if (statistics == null) {
            return;
        }

        statistics.recordPage(page);
    }

    public void recordSimpleEvent(String param, String custom, String eventType) {
        if (statistics == null) {
            return;
        }

        // The two trailing false arguments are fixed here, so callers cannot set those flags of
        // recordEvent.
        statistics.recordEvent(param, custom, eventType, false, false);
    }

    public void recordThrowable(String key, String versionName, String eventType, Throwable throwable) {
        if (statistics == null) {
            return;
        }

        statistics.recordThrowable(key, versionName, eventType, throwable);
    }

    public void recordBatchEvent(String param) {
        if (statistics == null) {
            return;
        }

        statistics.recordBatchEvent(param);
    }

    public void recordMapEvent(String custom, Map<String, String> params) {
        if (statistics == null) {
            return;
        }

        statistics.recordMapEvent(custom, params);
    }

    public void recordBridgeEvent(Request2 request, Map<String, String> params) {
        if (statistics == null) {
            return;
        }

        statistics.recordBridgeEvent(request, params);
    }

    public void recordBridgeKeyEvent(Request2 request, String status, String params) {
        if (statistics == null) {
            return;
        }

        statistics.recordBridgeKeyEvent(request, status, params);
    }

    public void recordFsEvent(String request, String params) {
        if (statistics == null) {
            return;
        }

        statistics.recordFsEvent(request, params);
    }

    /**
     * The provider is looked up by name on every call, so one registered later is picked up; with
     * none registered the values are discarded.
     */
    public void reportScreenStatistics(Map<String, String> params) {
        ScreenStatisticsProvider statisticsProvider = (ScreenStatisticsProvider) ProviderManager.getDefault().getProvider("fs_screen_statistics");
        if (statisticsProvider != null) {
            statisticsProvider.putValues(params);
        }
    }

    /**
     * With no provider this returns a new empty HashMap rather than null.
     */
    public Map<String, String> getScreenStatistics(String currentApp) {
        ScreenStatisticsProvider statisticsProvider = (ScreenStatisticsProvider) ProviderManager.getDefault().getProvider("fs_screen_statistics");
        if (statisticsProvider != null) {
            return statisticsProvider.getValues(currentApp);
        }
        return new HashMap<>();
    }

    /**
     * With no provider this returns an empty string rather than null.
     */
    public String getScreenValue(String currentApp) {
        ScreenStatisticsProvider statisticsProvider = (ScreenStatisticsProvider) ProviderManager.getDefault().getProvider("fs_screen_statistics");
        if (statisticsProvider != null) {
            return statisticsProvider.getValue(currentApp);
        }
        return "";
    }

    /**
     * The funnel provider is resolved by name on each call and the arguments are passed through
     * unchanged; with no provider nothing is reported.
     */
    public void reportLaunchFunnel(String packageName, String appName, String versionName, String event, String from, Map<String, String> extras) {
        LaunchFunnelStatisticsProvider launchFunnelProvider = (LaunchFunnelStatisticsProvider) ProviderManager.getDefault().getProvider("launch_funnel_statistics");
        if (launchFunnelProvider != null) {
            launchFunnelProvider.reportFunnel(packageName, appName, versionName, event, from, extras);
        }
    }

    /**
     * Unlike the other web milestones, which stamp System.currentTimeMillis() when called, this
     * one records the begin time the caller passes in. It is reported with a null package name.
     */
    public void recordWebCreateBegin(long begin) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_createapp_begin", String.valueOf(begin));
        mWebFsProvider.reportParams(null, params);
    }

    /**
     * Each boolean becomes "1" for true and "2" for false; for example storageReadPermission true
     * and writeState false give read_state "1" and write_closed "2". The event is recorded under
     * storagepermission with null as its first two arguments.
     */
    public void recordStoragePermission(String rpkPackage, boolean storageReadPermission, boolean storageWritePermission, boolean readState, boolean writeState) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("read_state", storageReadPermission ? "1" : "2");
        params.put("write_state", storageWritePermission ? "1" : "2");
        params.put("read_closed", readState ? "1" : "2");
        params.put("write_closed", writeState ? "1" : "2");
        // The source package and type are added only when an AppSource instance exists; otherwise
        // the event carries just the permission fields and rpk_package.
        if (AppSource.getInstance() != null) {
            params.put("source_pkg", AppSource.getInstance().getPackageName());
            params.put("source_type", AppSource.getInstance().getType());
        }
        params.put("rpk_package", rpkPackage);
        instance.record(null, null, "storagepermission", params);
    }

    /**
     * Records storagesnackbarshow with the rpk package and, when an AppSource exists, its package,
     * type and the "channel" entry of its extra map.
     */
    public void recordSnackbarShow(String rpkPackage) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (AppSource.getInstance() != null) {
            params.put("source_pkg", AppSource.getInstance().getPackageName());
            params.put("source_type", AppSource.getInstance().getType());
            params.put("source_channel", AppSource.getInstance().getExtra().get("channel"));
        }
        params.put("rpk_package", rpkPackage);
        instance.record(null, null, "storagesnackbarshow", params);
    }

    /**
     * Same fields as recordSnackbarShow, with appKey stored as rpk_package, recorded as
     * storagesnackbarclicked.
     */
    public void recordSnackbarClick(String appKey) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (AppSource.getInstance() != null) {
            params.put("source_pkg", AppSource.getInstance().getPackageName());
            params.put("source_type", AppSource.getInstance().getType());
            params.put("source_channel", AppSource.getInstance().getExtra().get("channel"));
        }
        params.put("rpk_package", appKey);
        instance.record(null, null, "storagesnackbarclicked", params);
    }

    /** First-screen milestones the caller timed itself, sent as they are. */
    public void recordFsParams(Map<String, String> params) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        // A null map is dropped together with a missing provider, so reportParams never receives
        // null from this method.
        if (mWebFsProvider == null || params == null) {
            return;
        }
        mWebFsProvider.reportParams(null, params);
    }

    /**
     * Stamps the current time as param_fs_web_createapp_end; pairs with recordWebCreateBegin, and
     * both are reported without a package name.
     */
    public void recordWebCreateEnd() {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_createapp_end", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(null, params);
    }

    /**
     * The init begin and end milestones are also stamped at call time with a null package name;
     * the interval between them comes from comparing the two reported values.
     */
    public void recordWebInitBegin() {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_webapp_init_begin", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(null, params);
    }

    public void recordWebInitEnd() {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_webapp_init_end", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(null, params);
    }

    /**
     * From here on the web milestones pass the caller's packageName to reportParams instead of
     * null, each stamping the current time under its own param_fs_web_* key.
     */
    public void recordWebResPrepared(String packageName) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_res_prepared", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(packageName, params);
    }

    public void recordWebNativeLaunched(String packageName) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_native_launched", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(packageName, params);
    }

    public void recordWebFrontendLaunched(String packageName) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_frontend_launched", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(packageName, params);
    }

    public void recordWebDataPrepared(String packageName) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_data_prepared", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(packageName, params);
    }

    /**
     * Same as the other milestones, except that a missing web provider is logged as an error
     * instead of being skipped silently.
     */
    public void recordWebMounted(String packageName) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            Logger.e("RuntimeStatistics", "HYBRID_PERF mWebFsProvider null");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_web_mounted", String.valueOf(System.currentTimeMillis()));
        mWebFsProvider.reportParams(packageName, params);
    }

    /**
     * callerInfo is dereferenced after the checks, so it must be non-null. An intent without
     * is_from_v5_install reads the default 0 and reports "0".
     */
    public void recordV5Install(Intent callerInfo) {
        if (statistics == null) {
            return;
        }
        StatisticsListener2 mWebFsProvider = statistics.getWebFsProvider();
        if (mWebFsProvider == null) {
            Logger.e("RuntimeStatistics", "HYBRID_PERF mWebFsProvider null");
            return;
        }
        int isFromInstall = callerInfo.getIntExtra("is_from_v5_install", 0);
        Logger.e("RuntimeStatistics", "HYBRID_PERF mark install v5");
        Map<String, String> params = new HashMap<>();
        params.put("is_from_v5_install", String.valueOf(isFromInstall));
        mWebFsProvider.reportParams(null, params);
    }

    /**
     * Resolved lazily by reportFluency; the separate flag tells "not looked up yet" apart from
     * "looked up and absent".
     */
    private FluencyStatisticsProvider fluencyProvider;
    private boolean fluencyInitialized;

    /**
     * Looks the provider up on the first call only, even when that lookup yields null, so later
     * calls never search again; each call then forwards a single onFrame when a provider was
     * found.
     */
    public void reportFluency() {
        // the provider is looked up only once
        if (!fluencyInitialized) {
            fluencyProvider = (FluencyStatisticsProvider) ProviderManager.getDefault().getProvider("mem_fluency_statistics");
            fluencyInitialized = true;
        }
        if (fluencyProvider != null) {
            fluencyProvider.onFrame();
        }
    }

    /**
     * The map is sized for its four keys. The event is recorded as nightMode under rpkPackage and
     * the "app" category.
     */
    public void reportNightMode(String rpkPackage, String rpkVersion, String rpkNightMode, String type) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }

        Map<String, String> params = new HashMap<>(4);
        params.put("rpk_package", rpkPackage);
        params.put("rpk_version", rpkVersion);
        params.put("rpk_night_mode", rpkNightMode);
        params.put("type", type);
        instance.record(rpkPackage, "app", "nightMode", params);
    }

    public void recordBridgeExtra(Request2 request, Map<String, String> args) {
        if (statistics == null) {
            return;
        }

        statistics.recordBridgeExtra(request, args);
    }

    public void recordNamedEvent(String custom, Map<String, String> params) {
        if (statistics == null) {
            return;
        }

        statistics.recordNamedEvent(custom, params);
    }

    /**
     * Null or empty params are dropped. The non-empty runtime.session system property is written
     * into the caller's own map as sessionID, so the map must be mutable and the caller sees the
     * added entry.
     */
    public void recordNovelInfo(Map<String, String> params) {
        if (statistics == null) {
            return;
        }
        HybridMessage novelInstance = statistics.getHybridMessage();
        if (null == novelInstance) {
            return;
        }

        if (null == params || params.isEmpty()) {
            return;
        }
        String sessionId = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionID", sessionId);
        }
        novelInstance.record(null, null, "gatherNovelInfo", params);
    }

    /**
     * Same flow as recordNovelInfo, recorded as gatherDramaInfo.
     */
    public void recordDramaInfo(Map<String, String> params) {
        if (statistics == null) {
            return;
        }
        HybridMessage dramaInstance = statistics.getHybridMessage();
        if (null == dramaInstance) {
            return;
        }

        if (null == params || params.isEmpty()) {
            return;
        }
        String sessionId = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionID", sessionId);
        }
        dramaInstance.record(null, null, "gatherDramaInfo", params);
    }

    /**
     * Numbers and flags are stored as strings; for example messageType 2 and ifDuplicate true give
     * page_exit_type "2" and intercept "true". Source package and type are added only when an
     * AppSource instance exists.
     */
    public void recordPageExit(String sessionid, String pkgName, String running, String path, int messageType, boolean ifDuplicate) {
        if (statistics == null) {
            return;
        }
        HybridMessage instance = statistics.getHybridMessage();
        if (null == instance) {
            return;
        }

        Map<String, String> params = new HashMap<>(16);
        params.put("sessionID", sessionid);
        params.put("rpk_package", pkgName);
        params.put("rpk_name", running);
        params.put("page_exit_path", path);
        params.put("page_exit_type", String.valueOf(messageType));
        params.put("intercept", String.valueOf(ifDuplicate));
        AppSource appSource = AppSource.getInstance();
        if (null != appSource) {
            params.put("source_pkg", appSource.getPackageName());
            params.put("source_type", appSource.getType());
        }
        instance.record(null, null, "pageExitInfo", params);
    }
}
