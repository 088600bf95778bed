/*
 * Launches a game by app id and reports telemetry at each stage, installing or updating it first
 * when needed. launch() only sends launch reports. launchWithCallback() stores the callback and
 * asks the hybrid host for game details, and the host's callback feeds handleGameItem. That method
 * either notifies success at once, when the game is ready and has no update, or schedules an
 * install and registers a listener whose results go through handleInstallResult.
 * notifyInstallResult clears that listener and sends a JSON result to the InstallCallback, while
 * initSource re-syncs the shared Source at every entry point.
 */
package com.vivo.hybrid.game.plugin.helper;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInstallLauncher {
    private static final String TAG = "InstallAppHelper";

    // 被跳转方包名
    private String appId;
    // 跳转来源
    private Source source;
    private String sourceType;
    private String sourcePackageName;
    private boolean isInstantLaunch;

    private GameDistributionManager distributionManager;
    private Context context;
    /**
     * Set only by launchWithCallback; it stays null after launch(), and every use checks for null.
     */
    private InstallCallback callback;
    /**
     * Elapsed-realtime timestamp of the latest launch call; handleInstallResult subtracts it to
     * get the reported duration.
     */
    private long launchStartTime;
    /**
     * Reported as game_launch_mode "1" when true and "-1" when false.
     */
    private boolean preLoadMode = false;

    public GameInstallLauncher(Context context, String appId, String sourceName, String sourceType, boolean isInstantLaunch) {
        this.context = context;
        this.appId = appId;
        this.sourcePackageName = sourceName;
        this.sourceType = sourceType;
        this.isInstantLaunch = isInstantLaunch;
        distributionManager = GameDistributionManager.getInstance();
        initSource();
    }

    public void setPreLoadMode(boolean preLoadMode) {
        this.preLoadMode = preLoadMode;
    }

    /**
     * Creates the Source once, then on every call overwrites its package and type from the fields
     * and registers it with GameRuntime as the start source, so each entry point re-publishes this
     * launcher's source.
     */
    private void initSource() {
        if (source == null) {
            source = new Source();
        }
        source.setPackageName(sourcePackageName);
        source.setType(sourceType);
        GameRuntime.getInstance().setStartSource(source);
    }

    public void launch() {
        launchStartTime = SystemClock.elapsedRealtime();
        initSource();
        reportLaunch(context, appId, source, isInstantLaunch, preLoadMode);
        // These "0" values match what handleGameItem reports for a game that opens directly:
        // autoUpdate true maps to "0", and a quick launch gives launchOption "0".
        GameLauncherReportHelper.reportGameLaunch(context, appId, source, "0", buildReportParams(), source.toJson().toString());
        GameLauncherReportHelper.reportGameFunnelLaunch(context, appId, source.getPackageName(), source.getType(), "0",
                "0", "0", isInstantLaunch ? "2" : "1", source.toJson().toString());
    }

    /**
     * Unlike launch(), this path sends only the trace report here; the launch and funnel reports
     * come from handleGameItem once the host answers.
     */
    public void launchWithCallback(InstallCallback callback) {
        this.callback = callback;
        launchStartTime = SystemClock.elapsedRealtime();
        initSource();
        requestHybridApp();//获取游戏icon等信息, handleGameItem->判断update
        reportLaunch(context, appId, source, isInstantLaunch, preLoadMode);
    }

    private void handleGameItem(GameItem gameItem) {
        //游戏信息获取结果
        boolean updated = gameItem != null && gameItem.hasUpdate();
        initSource();//获取source
        int appStatus = distributionManager.getAppStatus(appId);//判断是否需要更新
        String fastLaunchType = "";
        boolean autoUpdate = true;
        boolean quickLaunch = false;

        // Any status other than 2, or a pending update, takes the install path below.
        if (appStatus == 2 && !updated) {
            //无需更新或安装
            notifyInstallResult(appId, 0, 0, 0);
            quickLaunch = true;
            if (isInstantLaunch) {
                fastLaunchType = "";
            } else {
                fastLaunchType = "";
            }
            AppInfo appInfo = CacheStorage.getInstance(context).getCache(appId).getAppInfo();
            // -1 is reported when no cached AppInfo is found.
            int version = -1;
            if (appInfo != null) {
                version = appInfo.getVersionCode();
            }
            GameLauncherReportHelper.reportGameLaunchResult(context, appId, sourcePackageName, sourceType, true, 0, version, buildReportParams(), false, "");
        } else {
            if (isInstantLaunch) {
                fastLaunchType = "";
            } else {
                fastLaunchType = "";
            }
            // Passes "2" when an update is pending and "1" otherwise, the same codes used for
            // launchOption below.
            GameDistributionManager.getInstance().scheduleInstallNormal(appId, source, updated ? "2" : "1", "0", "0", fastLaunchType);
            // Makes the launch report below send "1" instead of "0".
            autoUpdate = false;
            // The listener stays registered until notifyInstallResult replaces it with null.
            // Update-status events are ignored, and preview info is forwarded to the callback as
            // it arrives.
            distributionManager.setInstallStatusListener(appId, new GameDistributionManager.InstallStatusListener() {
                @Override
                public void onUpdateStatus(String appId, int status, UpdateStatus updateStatus) {

                }

                @Override
                public void onInstallResult(String appId, int status, int errorCode) {
                    handleInstallResult(appId, status, errorCode);
                }

                @Override
                public void onPreviewInfo(String appId, PreviewInfo previewInfo) {
                    if (callback != null) {
                        callback.onPreviewInfo(appId, previewInfo);
                    }
                }
            });
        }

        GameLauncherReportHelper.reportGameLaunch(context, appId, source, autoUpdate ? "0" : "1", buildReportParams(), source.toJson().toString());

        // Worked cases: a pending update gives "2" whatever the status; status 2 with no update
        // gives "0"; any other status with no update gives "1".
        String launchOption = "0";
        if (updated) {
            launchOption = "2";//LAUNCH_TYPE_UPDATE
        } else if (!quickLaunch) {
            launchOption = "1";//LAUNCH_TYPE_INSTALL
        }

        GameLaunchParamManager.getInstance().setLaunchOption(context, appId, launchOption, "0", "0", fastLaunchType);

        GameLauncherReportHelper.reportGameFunnelLaunch(context, appId, source.getPackageName(), source.getType(),
                launchOption, "0", "0", fastLaunchType, source.toJson().toString());
    }

    private void requestHybridApp() {
        // With no app id the host is not asked and handleGameItem never runs, so no install is
        // scheduled and the callback gets no result.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        Request requestGetHybridApp = new Request("getHybridApp");
        requestGetHybridApp.addParam("packageName", appId);
        Hybrid.execute(context, requestGetHybridApp, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                // An empty reply still continues the launch, treated as an unknown game item.
                if (TextUtils.isEmpty(responseJson)) {
                    handleGameItem(null);
                    return;
                }
                try {
                    LogUtils.logWarning(TAG, "getGameItemFromMainProcess, responseCode = " + responseCode + "  responseJson = " + responseJson);
                    //判断游戏信息是否获取正常
                    GameItem gameItem = null;
                    // A non-zero response code also yields a null item, and the launch still
                    // proceeds.
                    if (responseCode == 0) {
                        gameItem = GameItem.generateGameItem(new JSONObject(responseJson));
                    }
                    handleGameItem(gameItem);
                } catch (JSONException cause) {
                    LogUtils.logWtf(TAG, "getGameItemFromMainProcess error :" + cause.getMessage());
                    handleGameItem(null);
                }
            }
        });
    }

    /**
     * A new map is built on each call; type is "2" for an instant launch and "1" otherwise.
     */
    private HashMap<String, String> buildReportParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", isInstantLaunch ? "2" : "1");
        params.put("launch_by_os", "true");
        params.put("game_launch_mode", preLoadMode ? "1" : "-1");
        params.put("launch_by_plugin", "false");
        return params;
    }

    /**
     * Only status 0 (success) and statuses 2 or 5 (failure) finish the launch. Any other status
     * returns without notifying, which leaves the listener registered for later results.
     */
    private void handleInstallResult(String appId, int status, int errorCode) {
        long duration = SystemClock.elapsedRealtime() - launchStartTime;

        GameLaunchParamManager.getInstance().getFirstDlByOption(appId);
        if (status == 0) {
            GameItem gameItem = GameAppManager.getInstance().getGameItem(appId);
            // On success, status 0 is passed as fail_type in the duration report.
            reportLaunchResult(context, appId, gameItem, source, status, launchStartTime, duration, isInstantLaunch, preLoadMode);

            AppInfo appInfo = CacheStorage.getInstance(context).getCache(appId).getAppInfo();
            int versionCode = -1;
            if (appInfo != null) {
                versionCode = appInfo.getVersionCode();
            }
            GameLauncherReportHelper.reportGameLaunchResult(context, appId, sourcePackageName, sourceType, true, errorCode, versionCode, buildReportParams(), false, "");

            //通知启动结果
            notifyInstallResult(appId, 0, status, errorCode);
        } else if (status == 2 || status == 5) {
            // On failure the error code, not the status, becomes fail_type.
            reportLaunchFailure(context, appId, source, errorCode, launchStartTime, duration, isInstantLaunch, preLoadMode);

            //通知启动结果
            notifyInstallResult(appId, -1, status, errorCode);
            // Version is sent as 0 here, while the success paths send -1 when no AppInfo is
            // cached.
            GameLauncherReportHelper.reportGameLaunchResult(context, appId, sourcePackageName, sourceType, false, errorCode, 0, buildReportParams(), false, "");
        }
    }

    /**
     * Clearing the listener first stops further install events for this app from reaching this
     * launcher.
     */
    private void notifyInstallResult(String appId, int realResult, int status, int errorCode) {
        distributionManager.setInstallStatusListener(appId, null);

        //回调安装结果
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("result", realResult);
            json.put("statusCode", status);
            json.put("errorCode", errorCode);
            // Preview info is added only on success, as a JSON string rather than a nested object,
            // e.g. {"appId":"a","result":0,"statusCode":0,"errorCode":0,"previewInfo":"{...}"}.
            if (realResult == 0) {
                //安装成功时返回附加信息
                JSONObject previewInfoJson = buildPreviewInfo(context, appId);
                if (previewInfoJson != null) {
                    json.put("previewInfo", previewInfoJson.toString());
                }
            }
            LogUtils.logInfo(TAG, "install app result json: " + json.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "install app error ", e);
        }
        if (callback != null) {
            // The code argument passed here is always 0; the real outcome is the result field, 0
            // or -1.
            callback.onLaunchResult(0, json.toString());
        }
    }

    /**
     * Prefers the cached AppInfo when it describes a game, then fills each still-empty field from
     * the GameItem; returns null only if building the JSON throws.
     */
    private JSONObject buildPreviewInfo(Context context, String pkg) {
        JSONObject json = null;
        CacheStorage cacheStorage = CacheStorage.getInstance(context);
        AppInfo appInfo = cacheStorage.getCache(pkg).getAppInfo();
        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        try {
            //previewInfo
            String orientation = null;
            String iconUrl = null;
            // Because the name starts as the package name, the GameItem name is used only when a
            // game AppInfo supplies an empty name; with no AppInfo the package name is kept.
            String appName = pkg;
            if (appInfo != null && appInfo.isGame()) {
                orientation = appInfo.getDeviceOrientation();
                iconUrl = appInfo.getIcon();
                appName = appInfo.getName();
            }
            if (gameItem != null) {
                if (TextUtils.isEmpty(orientation)) {
                    orientation = gameItem.getDeviceOrientation();
                }
                if (TextUtils.isEmpty(iconUrl)) {
                    iconUrl = gameItem.getServerIconUrl();
                }
                if (TextUtils.isEmpty(appName)) {
                    appName = gameItem.getAppName();
                }
            }

            json = new JSONObject();
            json.put("pkgName", pkg);
            json.put("appName", appName);
            // Android's JSONObject drops a key whose value is null, so a missing icon or
            // orientation leaves that key out.
            json.put("iconUrl", iconUrl);
            json.put("orientation", orientation);
        } catch (Exception e) {
            LogUtils.logError(TAG, "handlerIfGameReady previewInfo error ", e);
            json = null;
        }
        return json;
    }


    /**
     * Sends trace event 2 with the source. Type starts at "2" and is set from isInstantLaunch only
     * when a source exists, so a null source reports type "2".
     */
    private static void reportLaunch(Context context, String pkg, Source source, boolean isInstantLaunch, boolean isPreLoadMode) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Map<String, String> kvs = new HashMap<>();
        kvs.put("app_packag", pkg);
        kvs.put("type", String.valueOf(2));
        if (source != null) {
            String sourcePkg = source.getPackageName();
            String sourceType = source.getType();
            kvs.put("source_pkg", sourcePkg);
            kvs.put("source_type", sourceType);
            kvs.put("type", isInstantLaunch ? "2" : "1");
            kvs.put("launch_by_os", "true");
            kvs.put("game_launch_mode", isPreLoadMode ? "1" : "-1");
            LogUtils.logInfo(TAG, "reportLaunch, appId = " + pkg
                    + ", sourcePkg = " + sourcePkg + ", type = " + sourceType + ", isPreLoadMode = " + isPreLoadMode);
        } else {
            LogUtils.logWtf(TAG, "reportLaunch, " + "source is null, appId = " + pkg);
        }
        GameReportHelper.reportTrace(context, 2, "", kvs, false);
    }

    private static void reportLaunchResult(Context context, String pkg, GameItem item, Source source, int status,
                                           long launchStartTime, long launchDuration, boolean isInstantLaunch, boolean isPreLoadMode) {
        reportLaunchInternal(context, pkg, item, source, true, status,
                launchStartTime, launchDuration, isInstantLaunch, isPreLoadMode);
    }

    private static void reportLaunchFailure(Context context, String pkg, Source source, int status,
                                            long launchStartTime, long launchDuration, boolean isInstantLaunch, boolean isPreLoadMode) {
        reportLaunchInternal(context, pkg, null, source, false, status,
                launchStartTime, launchDuration, isInstantLaunch, isPreLoadMode);
    }

    /**
     * Shared by the success and failure reports. success becomes "0" or "1", and failType carries
     * the install status on success or the error code on failure; nothing is sent for an empty
     * package.
     */
    private static void reportLaunchInternal(Context context, String pkg, GameItem item, Source source, boolean success,
                                             int failType, long launchStartTime, long launchDuration, boolean isInstantLaunch, boolean isPreLoadMode) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        String gameLaunchMode = isPreLoadMode ? "1" : "-1";
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("app_packag", pkg);
        if (item != null) {
            kvs.put("app_pkg_name", item.getAppName());
        }
        if (source != null) {
            String sourcePkg = source.getPackageName();
            String sourceType = source.getType();
            kvs.put("source_pkg", sourcePkg);
            kvs.put("source_type", sourceType);
            kvs.put("launch_by_os", "true");
            kvs.put("type", isInstantLaunch ? "2" : "1");
            LogUtils.logInfo(TAG, "reportLaunch, pkg = " + pkg + ", sourcePkg = "
                    + sourcePkg + ", type = " + sourceType + ", isPreLoadMode = " + isPreLoadMode);
        } else {
            LogUtils.logWtf(TAG, "reportLaunch, " + "source is null, pkg = " + pkg);
        }
        kvs.put("", String.valueOf(success ? 0 : 1));
        kvs.put("fail_type", String.valueOf(failType));
        kvs.put("game_launch_mode", gameLaunchMode);
        StatisticsReporter.reportDuration(context, "", launchStartTime, launchDuration, kvs, false);
    }

    /**
     * install callback
     */
    public interface InstallCallback {
        /**
         * 安装结果回调
         *
         * @param code       result code
         * @param resultJson json result
         */
        void onLaunchResult(int code, String resultJson);

        /**
         * Called only on the install path, forwarded from the distribution listener while the
         * install runs.
         */
        void onPreviewInfo(String appId, PreviewInfo previewInfo);
    }

}
