/*
 * Handles a remote request to launch a game card. After a 500 ms delay on the main thread it
 * checks whether the card is installed and current, schedules an install if it is not, and sends
 * launch statistics. Install outcomes arrive through a listener registered with
 * GameDistributionManager under the card's full name. On a final outcome the listener is removed,
 * a successful install is copied into the temporary resource directory, and the caller gets a JSON
 * status with preview info. The fields source, mStartTime and mRpkPkgName are set by launchGame
 * and launch and then read by the listener callbacks, so launch has to run before any install
 * result is handled.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.game.card.GameCardManager;
import com.vivo.hybrid.game.runtime.analytics.ReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.GameCardCacheDir;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.runtime.platform.PlatformStatisticsManager;
import com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Built around one RemoteRequest and its callback; the fields below hold that request's state
 * between the delayed launch and the asynchronous install callbacks.
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class StartCardGameResponse extends Response {

    private static final String TAG = "StartCardGameResponse";

    /**
     * Prefix for the per-game broadcast action built in getInstallReceiverAction: for rpk "a.b.c"
     * the action becomes this string plus ".a_b_c".
     */
    private static final String ACTION_INSTALL_STATUS = "android.intent.action.GAME_INSTALL_STATUS";
    private static final String EXTRA_INSTALL_STATUS_KEY = "extra_install_status_key";

    private static final String JSON_KEY_INSTALL_PKG = "installPkgName";
    private static final String JSON_KEY_INSTALL_STATUS = "installStatus";
    private static final String JSON_KEY_INSTALL_RESULT = "installResult";
    private static final String JSON_KEY_INSTALL_PREVIEWINFO = "installPreviewInfo";
    private static final String JSON_KEY_ERROR_CODE = "errorCode";
    /**
     * Built from the calling package and type in launchGame, then read by launch, every report,
     * and the install-result handling.
     */
    private Source source;
    /**
     * Rebuilt by setGamePreviewInfo just before notifyInstallStatus2Client reads it; it stays null
     * until the first build.
     */
    private JSONObject mGamePreviewInfo;
    /**
     * elapsedRealtime taken in launch; handleInstallResult subtracts it to get the time spent
     * until the install result.
     */
    private long mStartTime;
    private static final int MESSAGE_PREVIEW_INFO = 1;
    /**
     * Lazily computed and cached by getInstallReceiverAction.
     */
    private String mInstallReceiverAction;
    private String mRpkPkgName;

    /**
     * Values sent as installResult to the client; FAIL also fills the error code when the game is
     * already ready.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = -1;

    public StartCardGameResponse(Context context, RemoteRequest request,
            ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Only records the caller and defers the real work; no reply is sent here. Any reply comes
     * later from notifyInstallStatus2Client, once an install result is handled. apiVersion is only
     * logged.
     */
    @RemoteMethod
    public void launchGame(
            @RemoteParam(key = "packageName", paramType = 1, required = true)
            final String rpkPkgName,
            @RemoteParam(key = "type", paramType = 1) String type,
            @RemoteParam(key = "apiVersion", paramType = 2) final int apiVersion) {
        String callingPkg = getRequest().getClientPkg();
        LogUtils.logInfo(TAG, "launchGame, rpkPkgName：" + rpkPkgName + ", type："
                + type + ", apiVersion " + apiVersion + ", callingPkg:" + callingPkg);
        // A fresh Source replaces the field on each call, and the delayed Runnable reads the field
        // when it runs.
        source = new Source();
        source.setPackageName(callingPkg);
        source.setType(type);
        mRpkPkgName = rpkPkgName;

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                launch(getContext(), rpkPkgName, source);
            }
        }, 500);
    }

    /**
     * Registers the install listener, asks for the app status, then either answers at once when
     * the game is ready or schedules an install. It finishes by sending four launch reports, all
     * tagged with the same launch state.
     */
    private void launch(final Context context, final String appId, Source source) {
        // A null source is replaced by an empty one so the later getters and toJson calls have an
        // object to work on.
        if (source == null) {
            source = new Source();
        }
        // The caller's package is taken from the Activity only when the context is an Activity and
        // no package was supplied.
        if (context instanceof Activity && TextUtils.isEmpty(source.getPackageName())) {
            source.setPackageName(ActivityUtils.getCallingPackage((Activity) context));
        }
        // Full card name, used both as the listener key and as the install target.
        String fullPathname = GameCardUtils.getGameCardFullName(appId);
        // Taken before the listener is registered and the install scheduled, so the measured
        // duration covers the whole install.
        mStartTime = SystemClock.elapsedRealtime();

        // The listener is registered before getAppStatus and scheduleInstallNormal run, so
        // callbacks caused by those calls find it.
        GameDistributionManager.getInstance().setInstallStatusListener(fullPathname,
                new GameDistributionManager.InstallStatusListener() {
                    @Override
                    public void onInstallResult(String pkg, int status, int errorCode) {
                        LogUtils.logWarning(TAG, "onInstallResult pkg:" + pkg + ", statusCode:" +
                                status + ", errorCode:" + errorCode);
                        handlerIfGameReady(appId);
                        // Forwards the package the distribution manager reports, which is the key
                        // unregisterInstallListener later clears.
                        handleInstallResult(context, pkg, status, errorCode);
                    }

                    @Override
                    public void onPreviewInfo(String s, PreviewInfo previewInfo) {
                        LogUtils.logWarning(TAG,
                                "onPreviewInfo pkg:" + s + ", previewInfo:" + previewInfo);
                    }

                    @Override
                    public void onUpdateStatus(String s, int i, UpdateStatus updateStatus) {
                    }
                });

        GameDistributionManager.getInstance().getAppStatus(fullPathname);

        // An installed game with no pending update is answered at once: the listener is dropped
        // and a SUCCESS status is sent through handleInstallResult.
        if (handlerIfGameReady(appId)) {
            unregisterInstallListener(fullPathname);
            handleInstallResult(context, appId, SUCCESS, FAIL);
        } else {
            LogUtils.logInfo(TAG, "launch appId:" + appId + ", fullpathname:" + fullPathname +
                    " is not ready.");
            // With an empty full name the method returns here, so no install is scheduled, no
            // launch report is sent and the caller gets no reply.
            if (TextUtils.isEmpty(fullPathname)) {
                LogUtils.logWtf(TAG, "scheduleInstall, appId is null!");
                return;
            }
            // The outcome of this install arrives through the listener's onInstallResult.
            GameDistributionManager.getInstance().scheduleInstallNormal(fullPathname, source,
                    "1", "0", "0", "3");
        }

        // Readiness is checked again after scheduling; "0" when ready and "1" otherwise, and the
        // same value goes to all four reports below.
        String launchState = handlerIfGameReady(appId) ? "0" : "1";
        reportGameCardLaunch(context, appId, source);
        GameLauncherReportHelper.reportGameLaunch(context, appId, source, launchState, obtainParamMap(), source.toJson().toString());
        GameLaunchParamManager.getInstance().setLaunchOption(context, appId, launchState, "0", "0", "3");
        GameLauncherReportHelper.reportGameFunnelLaunch(context, appId, source.getPackageName(), source.getType(), launchState, "0", "0", "3", source.toJson().toString());
    }

    /**
     * A new map on each call, holding the fixed extras shared by the launch and launch-result
     * reports.
     */
    private static HashMap<String, String> obtainParamMap() {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("type", "3");
        extra.put("launch_by_plugin", "true");
        extra.put("launch_by_os", "false");
        extra.put("game_launch_mode", "0");
        return extra;
    }

    /**
     * Ready means the game is in GameCardManager's list, is installed, has no update and has no
     * new package name. For example, an installed item whose hasUpdate is true yields false, so
     * launch schedules an install.
     */
    private boolean handlerIfGameReady(String appId) {
        GameItem gameItem = getAppItem(appId);
        if (isInstalled(gameItem)) {
            LogUtils.logInfo(TAG, "handlerIfGameReady appId:" + appId + " is ready.");
            return !hasUpdate(gameItem);
        }
        return false;
    }

    /**
     * Prefers the cached AppInfo when it is a game and fills each empty field from the GameItem.
     * When AppInfo is absent or not a game, appName is set to appId, so only orientation and icon
     * can come from the GameItem. Any exception is logged and the preview is left as built so far.
     */
    private void setGamePreviewInfo(Context context, String appId) {
        String fullappId = GameCardUtils.getGameCardFullName(appId);
        String orientation = null, iconUrl = null, appName = null;
        AppInfo appInfo = CacheStorage.getInstance(context).getCache(fullappId).getAppInfo();
        GameItem gameItem = getAppItem(appId);
        try {
            if (appInfo != null && appInfo.isGame()) {
                orientation = appInfo.getDeviceOrientation();
                iconUrl = appInfo.getIcon();
                appName = appInfo.getName();
                LogUtils.logInfo(TAG, "handlerIfGameReady appInfo orientation:" + appInfo.getDeviceOrientation());
            } else {
                appName = appId;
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
                LogUtils.logInfo(TAG, "handlerIfGameReady appItem orientation:" + gameItem.getDeviceOrientation());
            }
            mGamePreviewInfo = new JSONObject();
            mGamePreviewInfo.put("pkgName", appId);
            mGamePreviewInfo.put("appName", appName);
            mGamePreviewInfo.put("iconUrl", iconUrl);
            mGamePreviewInfo.put("orientation", orientation);
        } catch (Exception e) {
            LogUtils.logError(TAG, "handlerIfGameReady previewInfo error ", e);
        }
    }

    private void sendInstallStatus(Context context, String game, String appName, String iconUrl, String orientation) {
        JSONObject previewInfo = new JSONObject();
        try {
            previewInfo.put("installResult", 1);
            previewInfo.put("pkgName", game);
            previewInfo.put("appName", appName);
            previewInfo.put("iconUrl", iconUrl);
            previewInfo.put("orientation", orientation);
            LogUtils.logInfo(TAG, "notifyInstallStatus2Client previewInfo json: " + previewInfo.toString());
            sendInstallStatusBroadcast(context, previewInfo.toString(), source.getPackageName());
        } catch (Exception e) {
            LogUtils.logError(TAG, "notifyInstallStatus2Client previewInfo error ", e);
        }
    }


    /**
     * Records every result to platform statistics. Only status 0 (success), status 5, and status 2
     * with an error code other than 10000007 end the launch: each removes the listener, replies to
     * the caller and reports the result. Any other status leaves the listener registered and sends
     * no reply. An empty package is ignored entirely.
     */
    private void handleInstallResult(Context context, String pkg, int status, int errorCode) {
        LogUtils.logWarning(TAG, "handleInstallResult " + pkg + ", statusCode:" + status + ", errorCode:" + errorCode);
        if (TextUtils.isEmpty(pkg)) {
            LogUtils.logInfo(TAG, "Package is empty");
            return;
        }
        PlatformStatisticsManager.getDefault().recordAppLoadingResult(pkg, status, errorCode);
        // Milliseconds from launch's start time to this result.
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        if (status == 0) {
            // The installed files are copied to the temporary directory before the client is told
            // of success.
            setTempRpk(context, pkg);
            unregisterInstallListener(pkg);
            notifyInstallStatus2Client(pkg, SUCCESS, status, errorCode);
            reportMonitorLaunchResult(context, GameCardUtils.getRealPackageName(pkg), getAppItem(GameCardUtils.getRealPackageName(pkg)), source, true, 0, mStartTime, duration);
        } else if (status == 5) {
            unregisterInstallListener(pkg);
            notifyInstallStatus2Client(pkg, FAIL, status, errorCode);
            reportMonitorLaunchResult(context, GameCardUtils.getRealPackageName(pkg), getAppItem(GameCardUtils.getRealPackageName(pkg)), source, false, errorCode, mStartTime, duration);
        } else if (status == 2
                && errorCode != 10000007) {
            unregisterInstallListener(pkg);
            notifyInstallStatus2Client(pkg, FAIL, status, errorCode);
            reportMonitorLaunchResult(context, GameCardUtils.getRealPackageName(pkg), getAppItem(GameCardUtils.getRealPackageName(pkg)), source, false, errorCode, mStartTime, duration);
        }
    }

    /**
     * Sends an immediate trace event for the launch. An empty package sends nothing, and the
     * source fields are added only when source is non-null.
     */
    public static void reportGameCardLaunch(Context context, String pkg, Source source) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        params.put("app_packag", pkg);
        params.put("type", String.valueOf(2));
        if (source != null) {
            final String callingPackage = source.getPackageName();
            final String type = source.getType();
            params.put("source_pkg", callingPackage);
            params.put("source_type", type);
            params.put("launch_by_plugin", "true");
            LogUtils.logInfo(TAG, "reportLaunch, pkg = " + pkg + ", callingPkg = " + callingPackage
                    + ", type = " + type);
        } else {
            LogUtils.logWtf(TAG, "reportLaunch, source is null, pkg = " + pkg);
        }
        ReportHelper.reportTraceImediateEvent("001|000|00|022", 2, params);
    }

    /**
     * Sends the launch outcome twice, once as a duration event through StatisticsReporter and once
     * through GameLauncherReportHelper. The app name is added only when the item has a non-empty
     * one. An empty pkg sends nothing.
     */
    public static void reportMonitorLaunchResult(Context context, String pkg, GameItem gameItem, Source source, boolean isOpenSuccess, int openFailType, long duration, long costTime) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_packag", pkg);
        if (gameItem != null && !TextUtils.isEmpty(gameItem.getAppName())) {
            params.put("app_pkg_name", gameItem.getAppName());
        }
        if (source != null) {
            final String callingPackage = source.getPackageName();
            final String type = source.getType();
            params.put("source_pkg", callingPackage);
            params.put("source_type", type);
            LogUtils.logInfo(TAG, "reportLaunch, pkg = " + pkg + ", callingPkg = " + callingPackage
                    + ", type = " + type);
        } else {
            LogUtils.logWtf(TAG, "reportLaunch, source is null, pkg = " + pkg);
        }
        params.put("is_suc", String.valueOf(!isOpenSuccess ? 1 : 0));
        params.put("fail_type", String.valueOf(openFailType));

        StatisticsReporter.reportDuration(context, "00007|016", duration, costTime, params, false);
        // The version falls back to 0 when no GameItem was found.
        GameLauncherReportHelper.reportGameLaunchResult(context, pkg, source != null ? source.getPackageName() : null,
                source != null ? source.getType() : null, isOpenSuccess, openFailType, gameItem != null ? gameItem.getVersion() : 0, obtainParamMap(), false, "");

    }

    /**
     * Only game cards are copied. When the installed directory exists, any old temporary copy is
     * deleted and the directory is recreated before the copy, so stale files from an earlier copy
     * do not remain.
     */
    private void setTempRpk(Context context, String pkg) {
        if (!GameCardUtils.isGameCard(pkg)) {
            LogUtils.logInfo(TAG, "setTempRpk pkg " + pkg);
            return;
        }
        File tempRootDir = GameCardCacheDir.getTempResourceRootDir(context);
        File rootDir = GameCardCacheDir.getResourceRootDir(context);

        File gameRpkDir = new File(rootDir, pkg);
        File gameTempRpkDir = new File(tempRootDir, pkg);

        if (gameRpkDir.exists()) {
            if (gameTempRpkDir.exists()) {
                FileUtils.rmRF(gameTempRpkDir);
            }
            gameTempRpkDir.mkdir();
        }

        boolean result = GameCardUtils.copyDirectoryResult(gameRpkDir, gameTempRpkDir);
        LogUtils.logInfo(TAG, gameRpkDir + " isExist " + gameRpkDir.exists()
                + " copyTo " + gameTempRpkDir + " result " + result);
    }

    /**
     * Clears the listener by registering null under the same key.
     */
    private void unregisterInstallListener(String pkg) {
        GameDistributionManager.getInstance().setInstallStatusListener(pkg, null);
    }

    /**
     * Always calls back with code 0, even if building the JSON throws, so the client then gets
     * only the keys added before the failure. A success reads like installPkgName=pkg,
     * installResult=0, installStatus=0, errorCode=-1 plus the preview string.
     */
    private void notifyInstallStatus2Client(String pkg, int result, int status, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("installPkgName", pkg);
            json.put("installResult", result);
            json.put("installStatus", status);
            json.put("errorCode", errorCode);
            // Preview data is looked up by the real package name, not the full card name the
            // listener reports.
            setGamePreviewInfo(getContext(), GameCardUtils.getRealPackageName(pkg));
            if (mGamePreviewInfo != null) {
                json.put("installPreviewInfo", mGamePreviewInfo.toString());
            }
            LogUtils.logInfo(TAG, "notifyInstallStatus2Client json: " + json.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "notifyInstallStatus2Client error ", e);
        }
        callback(0, json.toString());
    }

    /**
     * Linear scan of GameCardManager's list that returns the first non-null item whose package
     * name equals pkg. It returns null for an empty pkg, a null list, or no match.
     */
    private GameItem getAppItem(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        List<GameItem> gameList = GameCardManager.getInstance().getAppItems();
        if (gameList != null) {
            for (GameItem item : gameList) {
                if (item != null && pkg.equals(item.getPackageName())) {
                    LogUtils.logInfo(TAG, "getAppItem:" + pkg + ",orientation:" + item.getDeviceOrientation());
                    return item;
                }
            }
        }
        return null;
    }

    private boolean isInstalled(GameItem item) {
        if (item == null) {
            return false;
        }
        LogUtils.logInfo(TAG, "isReady " + item.getPackageName() + ", isInstalled:" +
                item.isInstalled());
        return item.isInstalled();
    }

    /**
     * A pending update counts either as the update flag or as a non-empty new package name.
     */
    private boolean hasUpdate(GameItem appItem) {
        if (appItem == null) {
            return false;
        }
        LogUtils.logInfo(TAG, appItem.getPackageName() + " hasUpdate:" + appItem.hasUpdate() +
                ", newPakcageName: " + appItem.getNewPackageName());
        return appItem.hasUpdate() || !TextUtils.isEmpty(appItem.getNewPackageName());
    }

    /**
     * setPackage limits delivery to the given package; the status JSON goes in the single extra.
     */
    private void sendInstallStatusBroadcast(Context context, String status, String pkg) {
        Intent intent = new Intent(getInstallReceiverAction());
        intent.putExtra(EXTRA_INSTALL_STATUS_KEY, status);
        intent.setPackage(pkg);
        context.sendBroadcast(intent);
    }

    /**
     * Built once and cached, and only when source is set and the rpk name is non-empty; otherwise
     * it returns null. For example, "x.y" gives the action prefix plus ".x_y".
     */
    private String getInstallReceiverAction() {
        if (TextUtils.isEmpty(mInstallReceiverAction) && source != null
                && !TextUtils.isEmpty(mRpkPkgName)) {
            mInstallReceiverAction = ACTION_INSTALL_STATUS + "." + mRpkPkgName.replace(".", "_");
        }
        return mInstallReceiverAction;
    }
}
