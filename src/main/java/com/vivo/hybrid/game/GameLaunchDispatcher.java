/*
 * Decides how a game launch request is carried out. launchGame maps a possibly virtual package to
 * its real one, sends launch reports, and then takes one of three paths: it hands off to an
 * external card handler, shows an offline toast, or builds an explicit intent for one launcher
 * activity slot. createLaunchIntent picks the slot and the landscape or portrait class, and stores
 * the preload flag and scene in the shared GameLaunchParamManager. launchGame reads those values
 * afterwards, so that call must come before the intent extras and funnel reports are written. The
 * finished intent goes to the caller's ActivityLauncher and is then started either directly or in
 * a smart multi-window.
 */
package com.vivo.hybrid.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.game.alive.AliveSubManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.config.SplashAdConfigManager;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GameUpdateManager;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IntentUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.sign.SignTokenVerifier;
import com.vivo.hybrid.game.user.GameLocalNotiManager;
import com.vivo.hybrid.game.utils.ActionThrottle2;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Has only static methods and constants; all launch state lives in the manager singletons it
 * calls.
 */
public class GameLaunchDispatcher {
    private static final String TAG = "GamelaunchDispatcherProxy";
    /**
     * Used as a class-name prefix, not a package: "$GameLand<n>" or "$Game<n>" is appended to
     * target launcher slot n.
     */
    private static final String GAME_LAUNCH_PKG = "com.vivo.hybrid.qgame.GameLauncherActivity";
    /**
     * URI scheme for the external card handler that launchGameCard tries first.
     */
    private static final String GAME_CARD_SCHEMA = "gamecard";
    /**
     * Settings.Global key that setRunningInBackground writes as the string "true" or "false".
     */
    private static final String GAME_DEBUG_ENABLE_KEY = "hybrid_debug_enable_state";

    /**
     * Callback that launchGame invokes before its own startActivity; callerType is 4 for a
     * landscape activity and 2 otherwise.
     */
    public interface ActivityLauncher {
        void startActivityForGame(Intent intent, String appId, Context context, int callerType);
    }

    /**
     * Removes the package's previous performance record before adding the new one, so each package
     * keeps a single entry started at beginTime. The flag passed is !isAppReady. The single event
     * is sent only when the app is ready and an update is pending, and saved launch-param status
     * is cleared last.
     */
    public static void reportLaunchPerformance(Context context, final String appId,
            long beginTime, final Source source, boolean isAppReady, boolean hasUpdate) {
        GameHybridPerformanceManager.getDefault().removePerformanceByPkgName(appId);
        GameHybridPerformanceManager.getDefault()
                .addStatistics(appId, beginTime, source.getType(), source.getPackageName(),
                        !isAppReady);
        if (isAppReady && hasUpdate) {
            HashMap<String, String> statMap = new HashMap<>();
            statMap.put("package", appId);
            statMap.put("scene", "0");
            GameReportHelper.reportSingle(context, "00062|068", statMap, true);
        }
        GameLaunchParamManager.getInstance().clearSaveStatus(appId);
    }

    // Schedules the game plugin install when it is missing; always returns false.
    public static boolean ensureGamePlugin(Context context, String appId, boolean isAppReady,
            Source source, Intent intent) {
        try {
            // A not-ready app skips the plugin check unless the intent carries GAME_DEBUG_OPEN.
            if (!isAppReady && !intent.getBooleanExtra("GAME_DEBUG_OPEN", false)){
                return false;
            }
            Cache cache = CacheStorage.getInstance(context).getCache(appId);
            AppInfo appInfo = cache.getAppInfo();
            if (appInfo != null && appInfo.getGamePluginInfo() != null) {
                // An install is scheduled only when the cached AppInfo declares a game plugin that
                // is not yet ready; any exception, including a missing cache, ends in false.
                if (!GamePluginManager.getInstance()
                        .isGamePluginReady(appId, appInfo)) {
                    GameDistributionManager.getInstance()
                            .scheduleInstallGamePlugin(appId, source);
                }
                return false;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "checkGamePluginInfo failed!", e);
        }
        return false;
    }

    public static void launchGame(Context context, final String appId, final String newPkgName,
            String gameStartPath, String sourceString, Bundle gameInfoBundle, long beginTime,
            int floatBtn, Bundle transitionBundle, boolean isAppReady, int appStatus,
            boolean hasUpdate, ActivityLauncher launchActivityHandler) {
        // Parsed before the low-memory check, but a null result is handled only after that check.
        Source source = Source.fromJson(sourceString);
        long launchNanoTime = System.nanoTime();
        // Keeps the id as the caller gave it, which may be virtual, for the launch report and the
        // VIRTUAL_PKG_NAME extra; everything else uses oriPkg.
        String trueAppId = appId;
        boolean isVirtualPkg = GameVirtualPkgManager.getInstance().isVirtualPkg(appId);
        String oriPkg = GameAppManager.getInstance().getRealNameByVirtualPkg(appId);
        LogUtils.logDebug(TAG, "launchGame appId:" + appId + " realPkg:" + oriPkg);
        // Readiness is rechecked against the mapped package only when that package is not itself
        // virtual.
        if (isVirtualPkg && !GameVirtualPkgManager.getInstance().isVirtualPkg(oriPkg)) {
            isAppReady = GameAppManager.getInstance().isAppReady(oriPkg);
        }
        // When the low-memory throttle refuses, the launch stops before any report is sent.
        if (!ActionThrottle2.allowLowMemoryTip(context, oriPkg)) {
            LogUtils.logWarning(TAG, "allowLowMemUnityLaunch appId:" + oriPkg);
            return;
        }
        if (source == null) {
            return;
        }
        source.setPath(gameStartPath);
        String channelInfo = source.getChannelInfo();
        if (!TextUtils.isEmpty(channelInfo)) {
            LogUtils.logDebug(TAG, "channelInfo:" + channelInfo);
            GameAppManager.getInstance().updateADChannelInfo(oriPkg, channelInfo);
        }
        // Runs before getGameItem and createLaunchIntent, so GameInfo parsed here can decide the
        // orientation chosen later.
        parseGameInfoFromBundle(oriPkg, gameInfoBundle, sourceString);
        LogUtils.logDebug(TAG, "hybrid app isAppReady: " + isAppReady + " hasUpdate:" + hasUpdate +
                " sourcePkg:" + source.getPackageName() +
                " sourceType:" + source.getType());

        GameItem gameItem = GameAppManager.getInstance().getGameItem(oriPkg);
        // Persists the caller's update flag on the stored item so later launches also see the
        // pending update.
        if (hasUpdate && gameItem != null && !gameItem.hasUpdate()) {
            gameItem.setHasUpdate(true);
            GameAppManager.getInstance().updateGameItem(gameItem);
        }
        // Ready only if the caller says so and the manager agrees. Example: isAppReady true, the
        // manager reports ready, no update on either side, so gameScene is "0".
        boolean appReady = isAppReady && GameAppManager.getInstance().isAppReady(oriPkg);
        boolean hasNewVersion = hasUpdate || gameItem != null && gameItem.hasUpdate();
        // launch type: "2" update pending, "0" ready to run, "1" otherwise
        String gameScene = hasNewVersion ? "2" :
                appReady ? "0"
                        : "1";
        // Only whether an ad origin exists is reported, not its value.
        String originUrl = LauncherManager.getAdOriginCompat(oriPkg, source);
        GameLauncherReportHelper
                .reportGameLaunch(context, oriPkg, source, gameScene, !TextUtils.isEmpty(originUrl),
                        isVirtualPkg, trueAppId, sourceString);
        SignTokenVerifier.getInstance().handleSignToken(context, oriPkg, source);
        Cache cache = CacheStorage.getInstance(context).getCache(oriPkg);
        // Refreshes the cached AppInfo when a new version is known, before the card check and the
        // install decisions below.
        if (hasNewVersion && cache != null) {
            cache.updateAppInfo();
        }
        // A successful card hand-off ends the launch; the launch report above has already been
        // sent.
        if (launchGameCard(context, oriPkg, source)) {
            return;
        }
        // A connection type of zero or below is treated as offline. A not-ready game cannot be
        // fetched then, so a toast is shown and funnel stage "1" is reported.
        if (!appReady && NetUtils.getConnectionType(context) <= 0) {
            ToastUtils.makeToast(context, context.getResources().getString(R.string.loading_info_fail),
                    Toast.LENGTH_SHORT).show();
            GameLauncherReportHelper
                    .reportGameFunnelLaunch(context, oriPkg, source.getPackageName(),
                            source.getType(), gameScene, "1", "0", "0",
                            sourceString);
            return;
        }
        // If an update is pending but the game is cached and running in a non-preload slot, the
        // running instance is opened as ready and no reinstall is scheduled.
        if (hasNewVersion && CacheStorage.getInstance(context).hasCache(oriPkg)
                && isGameAlive(context, oriPkg)) {
            GameLaunchParamManager.getInstance().setScene("2");
            hasNewVersion = false;
            appReady = true;
        }
        // Decides both whether createLaunchIntent adds CLEAR_TASK and which funnel scene is
        // reported at the end.
        boolean allowRepeatedCall = ActionThrottle2.allowRepeatedCall(oriPkg);
        boolean isFreedomWindowLaunch = isFreedomWindowLaunch(source, context);
        Intent intent = createLaunchIntent(context, oriPkg, newPkgName,
                gameStartPath, source, gameInfoBundle, allowRepeatedCall, isFreedomWindowLaunch);
        if (intent == null) {
            LogUtils.logWarning(TAG, "launch intent is null, impossible");
            return;
        }
        intent.putExtra("FLOAT_BUTTON_STYLE", floatBtn);
        intent.putExtra("EXTRA_LAUNCH_TYPE", gameScene);
        // Reads the scene and preload flag that createLaunchIntent has just stored.
        intent.putExtra("EXTRA_LAUNCH_SCENE",
                GameLaunchParamManager.getInstance().getScene());
        intent.putExtra("EXTRA_LAUNCH_IS_PRELOAD",
                GameLaunchParamManager.getInstance().getIsPreLoad());
        intent.putExtra("IS_VIRTUAL_PKG", isVirtualPkg);
        intent.putExtra("VIRTUAL_PKG_NAME", trueAppId);
        intent.putExtra("game_start_path", gameStartPath);
        // May turn this into a debug launch: it kills other app processes, adds GAME_ENABLE_DEBUG
        // and forces a new, cleared task.
        intent = prepareDebugIntent(context, intent);
        if (ensureGamePlugin(context, oriPkg, appReady, source, intent)) {
            appStatus = 1;
            appReady = false;
        }
        // Timing uses the begin time supplied by the caller.
        reportLaunchPerformance(context, oriPkg, beginTime, source, appReady, hasNewVersion);
        LogUtils.logWarning(TAG, "appId:" + oriPkg + " isAppReady:" + appReady
                + " hasUpdate:" + hasNewVersion);
        // An install is scheduled whenever the game is not ready, except for a debug-open launch
        // whose cache already exists; otherwise only the install source is recorded.
        if (!appReady && (!intent.getBooleanExtra("GAME_DEBUG_OPEN",
                false) || !CacheStorage.getInstance(context).hasCache(oriPkg))) {
            ConnectionPreloader.preconnectInBackground(context, true);
            // APP_STATUS becomes 1 when a new version is pending and otherwise keeps the caller's
            // appStatus.
            intent.putExtra("APP_STATUS", hasNewVersion ? 1 : appStatus);
            GameDistributionManager.getInstance().scheduleInstallNormal(oriPkg, source,
                    gameScene, GameLaunchParamManager.getInstance().getScene(),
                    GameLaunchParamManager.getInstance().getIsPreLoad(), "0");
        } else {
            GameDistributionManager.getInstance().setInstallSource(oriPkg, source);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (SplashAdConfigManager.getInstance().isSplashAdShowEnable(oriPkg, source.getType())) {
            intent.putExtra("GAME_LOADING_TYPE", 1);
        }
        // getExtras is non-null here because extras were added above; EXTRA_LAUNCH_LAND_GAME comes
        // from createLaunchIntent.
        if (intent.getExtras().getBoolean("EXTRA_LAUNCH_LAND_GAME", false)) {
            launchActivityHandler
                    .startActivityForGame(intent, oriPkg, context, 4);
        } else {
            launchActivityHandler
                    .startActivityForGame(intent, oriPkg, context, 2);
        }
        // Returns the caller's transitionBundle unchanged unless the source type selects a custom
        // animation, in which case a new options bundle replaces it.
        Bundle bundle = makeTransitionBundle(context, source, transitionBundle);
        if (bundle != null) {
            intent.putExtra("extra_is_task_anim", bundle.getBoolean("extra_is_task_anim", false));
        }
        MMKVUtils.getDefaultMMKV().put("last_game_launch", oriPkg);
        // Freedom-window launches on Android P and later save the extras under
        // "freedom_window_intent" and try the smart multi-window start; if that throws, a normal
        // start with the same options follows.
        if (isFreedomWindowLaunch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Bundle b = intent.getExtras();
            LogUtils.logDebug(TAG, "bundle:" + b.toString());
            MMKVUtils.getDefaultMMKV().put("freedom_window_intent", b);
            try {
                GameStartHelper.startInSmartMultiWindow(context, intent, true);
            } catch (Exception e) {
                context.startActivity(intent, bundle);
            }
        } else {
            context.startActivity(intent, bundle);
        }
        // The alive sub service is not started for debug launches.
        if (!intent.getBooleanExtra("GAME_ENABLE_DEBUG", false)) {
            AliveSubManager.getInstance().startSubService();

        }
        // Clicks on the local no-network push are recorded and passed to the notification manager.
        if (TextUtils.equals(source.getType(), "localNoNetPush")) {
            MMKVUtils.getUserLocalRequestMMKV().put("nonet_game_push_click", true);
            GameLocalNotiManager.getInstance().onNoNetPushClicked(context);
        }
        GameUpdateManager.getInstance().getGameServerInfo(context, oriPkg);
        String funnelScene;
        // When a repeated call is refused, the funnel scene is forced to "2" instead of the stored
        // scene.
        if (allowRepeatedCall) {
            funnelScene = GameLaunchParamManager.getInstance().getScene();
        } else {
            funnelScene = "2";
        }
        GameLauncherReportHelper
                .reportGameFunnelLaunch(context, oriPkg, source.getPackageName(),
                        source.getType(), gameScene, funnelScene,
                        GameLaunchParamManager.getInstance().getIsPreLoad(), "0", sourceString);
    }

    /**
     * Reads a JSON "plugin" entry from the source extras and formats applicationId, appId,
     * channelInfo and keepLive into a card URI; values go into the query unencoded, and keepLive
     * prints as true or false. Returns true only when an activity resolves the URI and starts.
     * Parse errors return false, as does a missing "plugin" entry, so the normal launch continues.
     */
    private static boolean launchGameCard(Context context, String appId, Source source) {
        Map<String, String> extra = source.getExtra();
        String pluginInfo = extra.get("plugin");
        if(!TextUtils.isEmpty(pluginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginInfo);
                String packageName = jsonObject.optString("applicationId");
                String channelInfo = jsonObject.optString("channelInfo");
                boolean keepLive = jsonObject.optBoolean("keepLive");
                String uriString = String.format("%s://%s.gamecard.vivo.com/params?appId=%s&channelInfo=%s&keepLive=%b",
                        GAME_CARD_SCHEMA, packageName, appId, channelInfo, keepLive);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static Intent createLaunchIntent(Context context, String appId, String newPkgName,
            String gameStartPath, Source source, Bundle bundle, boolean allowRepeatedCall,
            boolean isFreedomWindowLaunch) {
        // The default slot comes from Launcher.select; the virtual package's slot replaces it only
        // when that slot is alive.
        Launcher.LauncherInfo info = Launcher.select(context, appId);
        GameItem gameItem = GameAppManager.getInstance().getGameItem(appId);
        if (gameItem != null && !TextUtils.isEmpty(gameItem.getVirtualPackageName())) {
            Launcher.LauncherInfo virtualInfo = Launcher.getLauncherInfo(context, gameItem
                    .getVirtualPackageName());
            if (virtualInfo != null && virtualInfo.isAlive) {
                info = virtualInfo;
            }
        }
        if (info == null) {
            LogUtils.logWarning(TAG, "createIntent info is null, impossible");
            return null;
        }
        int launcherId = info.id;
        // Preload means the chosen slot is the one AliveSubManager keeps warm; the flag is stored
        // for launchGame's extras and reports.
        boolean isPreload = info.id == AliveSubManager.getInstance().getLauncherId();
        GameLaunchParamManager.getInstance().setIsPreLoad(isPreload);
        AliveSubManager.getInstance().checkSubAlive(launcherId);
        Intent intent = new Intent(IntentUtils.getLaunchAction(context));
        // Only a slot that is not active gets a new task; CLEAR_TASK is added as well when
        // repeated calls are allowed. Freedom-window launches skip both flags.
        if (!isFreedomWindowLaunch && info.activeAt == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (allowRepeatedCall) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        // Caller extras are copied first, so the EXTRA_* values set below override any same-named
        // keys in the bundle.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        long startTime = System.currentTimeMillis();
        intent.putExtra("START_TIME", String.valueOf(startTime));
        LogUtils.logWarning(TAG, "createIntent appId = " + appId + ", newPkgName = " + newPkgName
                + " launcherId=" + launcherId + ", startTime=" + startTime);
        // Falls back to appId; null is returned only if both are empty.
        newPkgName = TextUtils.isEmpty(newPkgName) ? appId : newPkgName;
        if (TextUtils.isEmpty(newPkgName)) {
            return null;
        }
        GameInfo gameInfo = GameAppManager.getInstance().getGameInfo(newPkgName);
        // Landscape comes from the stored item's orientation "landscape", or, when there is no
        // item, from GameInfo orientation 1.
        boolean isGameLandApp =
                (gameItem != null && "landscape".equals(gameItem.getDeviceOrientation()))
                        || (gameItem == null && gameInfo != null && gameInfo
                        .getGameDeviceOrientation() == 1);
        // A live preload slot counts as not alive, so it is launched as fresh with scene "0".
        boolean isAlive = info.isAlive && !isPreload;
        if (isAlive) {
            int taskState = getGameLandTaskState(context, launcherId, isGameLandApp);
            LogUtils.logDebug(TAG, "aliveStatus : " + taskState);
            // With no matching task (-1) the slot is treated as not alive. Landscape is kept only
            // for a landscape task or a fresh start. Example: a landscape game whose live task is
            // portrait (state 2) stays alive but reuses the "$Game<n>" class.
            isAlive = taskState != -1;
            isGameLandApp = (taskState == 1 || !isAlive) && isGameLandApp;
        }
        GameLaunchParamManager.getInstance()
                .setScene(isAlive ? "2" : "0");
        // Example: launcherId 3 and a landscape game give GAME_LAUNCH_PKG + "$GameLand3".
        String clsName = isGameLandApp ? GAME_LAUNCH_PKG + "$GameLand" + launcherId :
                GAME_LAUNCH_PKG + "$Game" + launcherId;
        intent.setClassName(context, clsName);
        intent.putExtra("EXTRA_LAUNCH_LAND_GAME", isGameLandApp);
        intent.putExtra("EXTRA_APP", newPkgName);
        intent.putExtra("EXTRA_SOURCE", source.toJson().toString());
        intent.putExtra("EXTRA_LAUNCHER_ID", launcherId);
        return intent;
    }

    /**
     * Uses the bundle's "gameExtras" when appId and that value are both non-empty. Otherwise it
     * follows the source JSON chain internal → custom_params → cus_origin_uri and reads the
     * gameExtras query parameter; any parse failure there leaves nothing.
     */
    private static void parseGameInfoFromBundle(String appId, Bundle gameInfoBundle,
            String sourceStr) {
        String gameExtras = null;
        if (gameInfoBundle == null || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(
                gameInfoBundle.getString("gameExtras", "")))) {
            if (TextUtils.isEmpty(sourceStr)) {
                return;
            }
            try {
                gameExtras = new JSONObject(sourceStr).optString("internal");
                gameExtras = new JSONObject(gameExtras).optString("custom_params");
                gameExtras = new JSONObject(gameExtras).optString("cus_origin_uri");
                gameExtras = Uri.parse(gameExtras).getQueryParameter("gameExtras");
            } catch (Exception e) {
                LogUtils.logError(TAG, "Fail from Json to Source", e);
                gameExtras = null;
            }
        } else {
            gameExtras = gameInfoBundle.getString("gameExtras", "");
        }
        if (TextUtils.isEmpty(gameExtras)) {
            return;
        }
        GameInfo parseGameInfo = GameInfo.generateGameInfo(appId, gameExtras);
        // Parsed info is stored only when it is valid and no GameItem exists yet. In every other
        // case, including an existing item, any stored GameInfo for the package is removed.
        boolean update = !GameInfo.isInvalid(parseGameInfo) && GameAppManager.getInstance()
                .getGameItem(appId) == null;
        if (update) {
            LogUtils.logDebug(TAG, "parseGameInfo: " + parseGameInfo.toString());
            GameAppManager.getInstance().updateGameInfo(appId, parseGameInfo);
        } else {
            GameAppManager.getInstance().removeGameInfo(appId);
        }
    }

    /**
     * Running in a slot other than the preload slot; a missing LauncherInfo counts as not running.
     */
    private static boolean isGameAlive(Context context, String appId) {
        Launcher.LauncherInfo info = Launcher.getLauncherInfo(context, appId);
        if (info == null) {
            LogUtils.logWtf(TAG, "checkGameIsAlive info is null, impossible");
            return false;
        }
        return info.isAlive && info.id != AliveSubManager.getInstance().getLauncherId();
    }

    // 0: not a landscape game, 1: landscape task found, 2: portrait task found, -1: none or failure
    private static int getGameLandTaskState(Context context, int index, boolean isGameLand) {
        if (!isGameLand) {
            return 0;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                LogUtils.logDebug(TAG, "taskList is:" + tasks);
                if (tasks != null && tasks.size() > 0) {
                    for (ActivityManager.AppTask appTask : tasks) {
                        String recentClsName = appTask.getTaskInfo().baseIntent.getComponent()
                                .getClassName();
                        String currentClsName = GAME_LAUNCH_PKG + "$GameLand" + index;
                        String currentPortraitClsName = GAME_LAUNCH_PKG + "$Game" + index;
                        if (!TextUtils.isEmpty(recentClsName) && recentClsName
                                .contains(currentClsName)) {
                            LogUtils.logDebug(TAG,
                                    (new StringBuilder()).append("checkIsGameLandTask! appTask recentClassName: ").append(recentClsName).append(" currentClassName:").append(currentClsName).toString());
                            return 1;
                        }
                        if (!TextUtils.isEmpty(recentClsName) && recentClsName
                                .contains(currentPortraitClsName)) {
                            LogUtils.logDebug(TAG,
                                    (new StringBuilder()).append("checkIsGameLandTask! appTask recentClassName: ").append(recentClsName).append(" currentClassName:").append(currentPortraitClsName).toString());
                            return 2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "checkIsGameLandTask failed!");
        }
        return -1;
    }

    /**
     * The normal path is taken when the intent has no ENABLE_DEBUG and all-game debug is off or
     * the hanging flag is set. That path enables the pre-GL thread and writes "false" to the
     * global setting. Otherwise the debug path swaps ENABLE_DEBUG for GAME_ENABLE_DEBUG and
     * records allGameDebug.
     */
    private static Intent prepareDebugIntent(Context context, Intent intent) {
        if (!intent.getBooleanExtra("ENABLE_DEBUG", false) &&
                (!DebugManager.getInstance().getIsAllGameDebug() ||
                        MMKVUtils.getDefaultMMKV().getBoolean("key_debug_game_hanging", false))) {
            MMKVUtils.getDefaultMMKV()
                    .put("game_enable_preglthread", true);
            setRunningInBackground(context, false);
            MMKVUtils.getDefaultMMKV().put("allGameDebug", false);
        } else {
            killAllHybridGameProcess(context);
            if (DebugManager.getInstance().getIsAllGameDebug()) {
                intent.putExtra("ALL_GAME_ENABLE_DEBUG", true);
                MMKVUtils.getDefaultMMKV().put("allGameDebug", true);
            }
            intent.removeExtra("ENABLE_DEBUG");
            intent.putExtra("GAME_ENABLE_DEBUG", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MMKVUtils.getDefaultMMKV()
                    .put("game_enable_preglthread", false);
            setRunningInBackground(context, true);
        }
        return intent;
    }

    /**
     * Kills every listed process whose name differs from the package name, which leaves only the
     * main process; entries with a null pid are skipped.
     */
    private static void killAllHybridGameProcess(Context context) {
        Map<String, Integer> map = ProcessUtils.getAppProcesses(context);
        if (map != null && !map.isEmpty()) {
            Set<Map.Entry<String, Integer>> set = map.entrySet();
            String packageName = context.getPackageName();
            for (Map.Entry<String, Integer> entry : set) {
                if (!packageName.equals(entry.getKey()) && entry.getValue() != null) {
                    ProcessUtils2.killProcess(entry.getValue());
                    LogUtils.logWarning(TAG,
                            "killAllHybridGameProcess process name: " + entry.getKey() + " pid:" +
                                    entry.getValue());
                }
            }
        }
    }

    /**
     * "switch_game" picks the left-side animations when isPrevious is empty or "true" and the
     * right-side ones otherwise. Types ending in "_anim_alpha" get the alpha fade. Any other type
     * returns the caller's bundle unchanged.
     */
    private static Bundle makeTransitionBundle(Context context, Source source, Bundle ret) {
        ActivityOptions options = null;
        String type = source.getType();
        if (TextUtils.isEmpty(type)) {
            return ret;
        }
        boolean isTaskAnim = false;
        if (TextUtils.equals(type, "switch_game")) {
            Map<String, String> internal = source.getInternal();
            String forward = internal.get("isPrevious");
            options = TextUtils.isEmpty(forward) || TextUtils.equals(forward, "true")
                            ?
                            ActivityOptions.makeCustomAnimation(context, R.anim
                                            .game_fast_change_left_enter,
                                    R.anim.game_fast_change_left_exit) :
                            ActivityOptions.makeCustomAnimation(context, R.anim
                                            .game_fast_change_right_enter,
                                    R.anim.game_fast_change_right_exit);
            isTaskAnim = true;
        } else if (type.endsWith("_anim_alpha")) {
            options = ActivityOptions.makeCustomAnimation(
                    context, R.anim.game_launch_anim_alpha_enter,
                    R.anim.game_launch_anim_alpha_exit);
            isTaskAnim = true;
        }
        if (options != null) {
            // On Android S and later, mOverrideTaskTransition is set by reflection; if that fails
            // the options bundle is still built without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    Field field = options.getClass()
                            .getDeclaredField("mOverrideTaskTransition");
                    field.setAccessible(true);
                    field.set(options, true);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "reflect fail", e);
                }
            }
            ret = options.toBundle();
            // Lets launchGame copy the task-animation flag onto the intent.
            ret.putBoolean("extra_is_task_anim", isTaskAnim);
        }
        return ret;
    }

    /**
     * With the config switch on, which is its default, the sub service starts for any caller. With
     * it off, only two specific caller packages start it, and one of them also requests the shield
     * app list first.
     */
    public static void keepAliveForSubGame(Context context, String pkg) {
        if (GameConfig.getInstance().getBoolean("enableQuickAppAliveSubGame", true)) {
            AliveSubManager.getInstance().startSubService();
        } else if ("com.vivo.quickgamecenter".equals(pkg)) {
            AliveSubManager.getInstance().startSubService();
        } else if ("com.vivo.childintelligence".equals(pkg)) {
            ShieldAppRealNameManager.getInstance().requestShieldAppList(context);
            AliveSubManager.getInstance().startSubService();
        }
    }

    /**
     * Runs on ExecutorThread so the settings write stays off the caller's thread; a null context
     * is ignored and any exception is logged.
     */
    public static void setRunningInBackground(final Context context, final boolean isCanBack) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }
                    LogUtils.logDebug(GameLaunchDispatcher.TAG,
                            (new StringBuilder()).append("setRunningInBack isCanBack:").append(isCanBack).toString());
                    Settings.Global.putString(context.getContentResolver(),
                            GameLaunchDispatcher.GAME_DEBUG_ENABLE_KEY, isCanBack ? "true" : "false");
                } catch (Exception e) {
                    LogUtils.logError(GameLaunchDispatcher.TAG, "setRunningInBack failed", e);
                }
            }
        });
    }

    /**
     * True when the source requests a freedom launch, or when the given package's running task
     * reports a window state other than 0 or 3.
     */
    public static boolean isFreedomWindowLaunch(Source source, Context context) {
        int multiWindowMode = GameScreenUtils.getTaskWindowState(context,
                GameScreenUtils.findRunningTaskInfoByPkg(context, "com.vivo.minigamecenter"));
        return source.isFreeDomLaunch() || (multiWindowMode != 0 && multiWindowMode != 3);
    }
}
