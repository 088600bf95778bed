/*
 * Routes incoming launch requests (push notification clicks, deeplinks and explicit intents) to a
 * numbered launcher activity that hosts a quick app. Each entry point extracts an app id, an
 * optional page path and a SourceInfo describing the caller, then passes them through launchApp
 * into launchAppWithPath. That method filters the source and chooses either the game branch or
 * dispatchLaunch. dispatchLaunch builds the launcher intent with createLaunchIntent and picks a
 * ready path or an install/update path from AppManager's cache state. It then starts the activity
 * with an animation bundle and schedules launch reporting. The static appInfoCache array, indexed
 * by launcher slot, is shared by bindLauncherAppId and cacheAppInfo.
 */
package org.dornetor.vivo.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.common.filter.BlackItem;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.UriUtils2;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.AppDataPaths;
import org.brivirel.cache.AppCacheManager;
import org.dornetor.common.utils.ApiFeature;
import org.brivirel.distribution.DistributionManager;
import org.dornetor.launch.CallerUtils;
import org.dornetor.launch.IntentExtrasHelper;
import org.brivirel.model.AppInfo;
import org.dornetor.permission.PermissionStore;
import org.dornetor.plugin.PluginUtils;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.EventSink;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.QuickappAliveService;
import org.dornetor.vivo.R;
import org.dornetor.vivo.VivoHybridUtils;
import org.dornetor.vivo.main.activity.ChimeraShutdownActivity;
import org.dornetor.vivo.main.activity.InstallActivity;
import org.dornetor.vivo.main.application.UpslideUtil;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.apps.AppTypeResolver;
import org.dornetor.vivo.main.points.PointsUtils;
import org.dornetor.vivo.main.push.PushMessageClickReceiver;
import org.dornetor.vivo.main.upgrade.LaunchReporter;
import org.dornetor.vivo.main.upgrade.ReportHelper2;
import org.dornetor.vivo.main.upgrade.ReportLaunchRunnable;
import org.dornetor.vivo.main.upgrade.UpgradeStatsHelper;

public class LaunchDispatcher {

    private static final String TAG = "LaunchDispatcher";
    /**
     * launchByNotification accepts an intent only when its action equals this value or when it has
     * no action at all.
     */
    private static final String PREF_APP = "com.vivo.pushclient.react.action.CLICK";

    // 只缓存前5个launcher实例
    public static final JSONObject[] appInfoCache = new JSONObject[5];

    /**
     * Handles a push notification click. It takes the app id and path from the "msg_client_*"
     * extras and tags the source as "push" from this package. It returns false when the intent,
     * the action or the app id rules it out, and true once launchApp has been called.
     */
    static boolean launchByNotification(Activity activity, Intent intent) {
        SdkLogger.debug(TAG, "launchByNotification()");
        if (intent == null) {
            SdkLogger.warn(TAG, "launchByReceiver error, intent is null, intent = " + intent);
            return false;
        }
        String action = intent.getAction();
        // A null action is let through, so an intent that carries only the extras still launches.
        if (action != null && !PREF_APP.equals(action)) {
            return false;
        }
        String appId = intent.getStringExtra("msg_client_package_name");
        String path = intent.getStringExtra("msg_client_path");
        SourceInfo source = new SourceInfo();
        source.setPackageName(activity.getPackageName());
        source.setType("push");
        // The SourceInfo is built before this check, but nothing is recorded or started when the
        // app id is empty.
        if (TextUtils.isEmpty(appId)) {
            SdkLogger.error(TAG, "launchByNotification error, appId is null!");
            return false;
        }
        // The click is recorded before the launch and uses message id 0 when the extra is absent.
        PushMessageClickReceiver.recordPushClick(
                activity, intent.getLongExtra("msg_client_id", 0),
                appId);
        launchApp(activity, appId, path, source, null);
        return true;
    }

    /**
     * Handles a deeplink URI. It validates the scheme, host and action, strips internal query
     * markers from the path, and resolves the caller source from "__SRC__", from the "HAP_PACKAGE"
     * extra or from the calling package. All intent extras are forwarded to the launch as preload
     * extras.
     */
    static boolean startByDeeplink(Activity activity, Intent intent) {
        if (intent == null || intent.getData() == null) {
            SdkLogger.warn(TAG, "startByDeeplink error, intent or data is null, intent = "
                    + intent);
            return false;
        }
        String action = intent.getAction();
        Uri intentUri = intent.getData();

        // parseDeeplinkUri always returns three slots: host, app id, path.
        String[] uris = parseDeeplinkUri(intentUri);
        String appId = uris[1];
        String path = uris[2];

        // When the pattern match fails, slot 0 holds an error text and the app id is "", so
        // isValidDeeplink rejects the request on the empty app id.
        if (!isValidDeeplink(action, uris[0], appId, intentUri.getScheme())) {
            SdkLogger.warn(TAG, "startByDeeplink error, action = " + action + ", host = " + uris[0]
                    + ", appId = " + appId);
            return false;
        }
        // The "__DSP__" parameter is removed from the path so it never reaches the launched page.
        if (path != null && path.contains("__DSP__")) {
            path = UriUtils2.removeQueryParams(Uri.parse(path), "__DSP__")
                            .toString();
        }

        // Precedence: a parseable "__SRC__" parameter wins; otherwise the "HAP_PACKAGE" extra
        // marks the source as type "rpk"; otherwise package and type are filled in below.
        String source = intentUri.getQueryParameter("__SRC__");
        SourceInfo srcInfo = SourceInfo.parse(source);
        if (srcInfo == null) {
            srcInfo = new SourceInfo();
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("HAP_PACKAGE")) {
                srcInfo.setPackageName(extras.getString("HAP_PACKAGE"));
                srcInfo.setType("rpk");
            } else {
                SdkLogger.info(TAG, "intent extras do not contain startup source");
            }
        } else {
            SdkLogger.info(TAG, "deeplink contains SRC source = " + srcInfo);
        }
        // Every deeplink source carries channel "deeplink", which createLaunchAnimation later uses
        // to pick the deeplink animation.
        srcInfo.putParam("channel", "deeplink");
        if (TextUtils.isEmpty(srcInfo.getPackageName())) {
            srcInfo.setPackageName(CallerUtils.getCallerPackage(activity));
        }
        if (TextUtils.isEmpty(srcInfo.getType())) {
            srcInfo.setType("deeplink");
        }

        //添加渠道统计中透传：url_custom_param
        if ("com.vivo.daemonService".equals(srcInfo.getPackageName())) {
            // For this caller the type becomes "url", and any "url_custom_param" is moved from the
            // page path into the source extras. The page therefore does not see it, while launch
            // statistics still carry it.
            srcInfo.setType("url");
            if (!TextUtils.isEmpty(path)) {
                Uri targetUri = Uri.parse(path);
                String urlCopyData = targetUri.getQueryParameter("url_custom_param");
                if (!TextUtils.isEmpty(urlCopyData)) {
                    srcInfo.putExtra("url_custom_param", urlCopyData);
                    path = UriUtils2.removeQueryParams(targetUri, "url_custom_param")
                            .toString();
                }
            }
        }

        // A non-empty "channelInfo" extra from the source is handed to the game manager under this
        // app id before launching.
        Map<String, String> extras = srcInfo.getExtras();
        if (extras != null && extras.containsKey("channelInfo")) {
            String channelInfo = extras.get("channelInfo");
            if (!TextUtils.isEmpty(channelInfo)) {
                GameAppManager.getInstance().updateADChannelInfo(appId, extras.get("channelInfo"));
            }
        }
        launchApp(activity, appId, path, srcInfo, intent.getExtras());
        return true;
    }

    /**
     * Handles an explicit launch intent that carries "EXTRA_APP", "EXTRA_PATH" and a JSON
     * "EXTRA_SOURCE". An unparseable or missing source becomes an empty SourceInfo, and a missing
     * app id aborts without launching.
     */
    static void launchByAction(Activity activity, Intent intent) {
        String appId = intent.getStringExtra("EXTRA_APP");
        String path = intent.getStringExtra("EXTRA_PATH");

        if (TextUtils.isEmpty(appId)) {
            SdkLogger.error(TAG, "launchByAction err, appId is null!");
            return;
        }
        SourceInfo srcInfo = SourceInfo.parse(
                intent.getStringExtra("EXTRA_SOURCE"));
        if (srcInfo == null) {
            srcInfo = new SourceInfo();
        }

        // 来源类型为 0 或 1 时上报
        if (!TextUtils.isEmpty(srcInfo.getType()) && "0".equals(srcInfo.getType())) {
            PointsUtils.reportInform("00078|022", "0");
        }
        if (!TextUtils.isEmpty(srcInfo.getType()) && "1".equals(srcInfo.getType())) {
            PointsUtils.reportInform("00078|022", "1");
        }

        // For type "shortcut" the caller is resolved through getCallerPackageName, and that value
        // replaces the package used for the trust check below.
        String callerPackage = CallerUtils.getCallerPackage(activity);
        if (!TextUtils.isEmpty(srcInfo.getType())
                && "shortcut".equals(srcInfo.getType())) {
            srcInfo.setPackageName(CallerUtils.getCallerPackageName((Context) activity));
            callerPackage = srcInfo.getPackageName();
        }
        if (TextUtils.isEmpty(srcInfo.getPackageName())) {
            srcInfo.setPackageName(CallerUtils.getCallerPackage(activity));
        }
        // A trusted caller adds scene "dialog" and, when no type was given, defaults the type to
        // "shortcut"; any other caller with no type gets "unknown".
        boolean isTrustedCaller = !TextUtils.isEmpty(callerPackage)
                && CallerUtils.isTrustedPackage(activity, callerPackage);
        if (isTrustedCaller) {
            srcInfo.putExtra("scene", "dialog");
        }
        srcInfo.putParam("channel", "intent");
        if (TextUtils.isEmpty(srcInfo.getType())) {
            srcInfo.setType(isTrustedCaller ? "shortcut" : "unknown");
        }
        launchApp(activity, appId, path, srcInfo, intent.getExtras());
    }

    /**
     * Convenience overload that launches under the app id itself, with no replacement package
     * name.
     */
    public static void launchApp(Context context, String appId, String path,
                                  SourceInfo srcInfo, Bundle preloadExtras) {
        launchAppWithPath(context, appId, "", path, srcInfo, preloadExtras);
    }

    public static void launchAppWithPath(Context context, String appId, String newPkgName,
                  String path, SourceInfo srcInfo, Bundle preloadExtras) {
        // Wall-clock time feeds the non-game launch record; nano time is passed to the game
        // branch.
        long afterTime = System.currentTimeMillis();
        long nanoTime = System.nanoTime();

        if (TextUtils.isEmpty(appId)) {
            SdkLogger.error(TAG, "launch error, appId is null!");
            return;
        }
        SourceInfo source = srcInfo;
        if (srcInfo == null) {
            source = new SourceInfo();
        }
        // The caller package is filled in only when the context is an Activity, because
        // CallerUtils needs one to resolve it.
        if (context instanceof Activity) {
            if (TextUtils.isEmpty(source.getPackageName())) {
                source.setPackageName(CallerUtils.getCallerPackage((Activity) context));
            }
        }
        // URL-sourced launches are attributed to the app currently on top, and its activity class
        // is stored as JSON under "third_st_param". When no top activity is found, the source is
        // left unchanged.
        if ("url".equals(source.getType())) {
            String[] topActivity = getTopActivity(context);
            if (topActivity != null) {
                source.setPackageName(topActivity[0]);
                try {
                    JSONObject jsonActivity = new JSONObject();
                    jsonActivity.put("launchActivity", topActivity[1]);
                    source.putExtra("third_st_param", jsonActivity.toString());
                } catch (JSONException je) {
                    SdkLogger.error(TAG, "URL: set JSON info error.");
                }
            }
        }
        // 过滤无效来源
        if (!isSourceAllowed(context, source, appId)) {
            // A rejected source ends the launch here without starting any activity.
            return;
        }
        AppInfo appInfo = null;
        // Cached AppInfo is read only when the distribution status is non-zero; otherwise it stays
        // null.
        if (DistributionManager.getInstance().getStatus(appId) != 0) {
            appInfo = AppCacheManager.getInstance(context).getAppEntry(appId).getAppInfo();
        }
        // Cached AppInfo decides game versus app when present; without it AppTypeResolver decides
        // from the app id alone.
        boolean isQuickGame = appInfo != null ? appInfo.isGame()
                : AppTypeResolver.getInstance().isQuickGame(appId) ;
        if (isQuickGame) {
            launchReadyGame(context, appId, newPkgName, path, source, preloadExtras, appInfo,
                    nanoTime);
        } else {
            dispatchLaunch(context, appId, newPkgName, path, source, preloadExtras,
                    appInfo, afterTime);
        }
    }

    /**
     * Builds and starts the launcher intent for a non-game app. Mode is "install" by default,
     * "update" when an installed app is being refreshed and "" for a ready launch. isReady tells
     * ReportHelper2 whether the cached package could be used directly.
     */
    public static void dispatchLaunch(Context context, String appId, String newPkgName,
                                      String path, SourceInfo source, Bundle preloadExtras,
                                      AppInfo appInfo, long afterTime) {

        // me.ele.miui 改包名为 me.ele.xyy，启动时迁移原包名下的本地存储和已授权权限
        if ("me.ele.miui".equals(appId)) {
            // Migrates storage for this hard-coded legacy id and launches under the replacement
            // package name instead.
            migrateLocalStorage(context, appId, "me.ele.xyy");
            newPkgName = "me.ele.xyy";
        }
        SdkLogger.info(TAG, "launch, appId = " + appId + ", newPkgName = " + newPkgName + ", path = "
                + path + ", source = " + source);

        Intent intent = createLaunchIntent(context, appId, newPkgName, path, source, preloadExtras);

        // createLaunchIntent returns null when no plugin info exists for the app id or the
        // resolved id is empty.
        if (intent == null) {
            SdkLogger.info(TAG, "launch intent is null, impossible");
            return;
        }
        // From here newPkgName is the id used for every lookup, so an empty value falls back to
        // the original app id.
        if (TextUtils.isEmpty(newPkgName)) {
            newPkgName = appId;
        }
        AppManager appManager = AppManager.getInstance();

        int uiType = appManager.getAppStatus(newPkgName);
        intent.putExtra("FLOAT_BUTTON_STYLE", uiType);
        Bundle options = null;
        String mode = "install";
        String version = "-1";
        // This may be null when the source has no channel. The non-Activity branch below replaces
        // it with the default open animation.
        options = createLaunchAnimation(context, source);
        // need_launch defaults to true. A false value only prepares the app: the ready branch
        // returns early, and the other branch records state without starting anything.
        boolean needOpenApp = intent.getBooleanExtra("need_launch", true);
        boolean isReady = true;

        // Ready path: AppManager reports a valid cache and isAppCached returns false for the
        // cached AppInfo.
        if (appManager.isCacheValid(newPkgName)  && !isAppCached(context, appInfo)) {
            if (needOpenApp) {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity and
                // always gets the default open animation.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim
                                    .bbk_activity_open_enter, R.anim.bbk_activity_open_exit)
                            .toBundle();
                }

                if (appInfo != null) {
                    version = String.valueOf(appInfo.getVersionCode());
                }
                // An already-running app is re-entered through startWithShutdownCheck and reported
                // with report type 3. The method returns before the shared start code below.
                if (appInfo != null && appInfo.isRunning()) {
                    LaunchReporter.getInstance().putLaunchExtras(context, intent, newPkgName,
                            version, source);
                    startWithShutdownCheck(context, intent, options, appInfo);
                    ReportHelper2.recordLaunchStart(context, appInfo, source, newPkgName, "",
                            afterTime, true);
                    ScheduleWorker.post(new ReportLaunchRunnable(context, newPkgName, version,
                            source, appManager, 3));
                    return;
                }
                if (appInfo != null && appInfo.hasAppType()) {
                    intent.putExtra("app_type", 1);
                } else {
                    SdkLogger.error(TAG, "HYBRID_PREF cannot distinguish app type from appInfo");
                }
                // Mode "" marks a direct launch from cache in the launch record.
                mode = "";
                isReady = true;
            } else {
                SdkLogger.debug(TAG, "AppId: " + newPkgName + " have cached.");
                return;
            }
        } else {
            // Not-ready path, taken for a missing or stale cache or when isAppCached returns true.
            AppItem app = appManager.getApp(newPkgName);
            if (app != null && app.isInstalled()) {
                //处理混合应用的类型，应用有更新,但本地和更新包类型不一致
                boolean hasUpdate = app.isHasUpdate() && (app.getAppType() != app.getUpdateAppType());
                intent.putExtra("APP_HAS_UPDATE_APP_TYPE", hasUpdate);
                UpgradeStatsHelper.getInstance().onUpgradeStart(newPkgName,
                        needOpenApp ? UpgradeStatsHelper.UpgradeSource.launch
                                : UpgradeStatsHelper.UpgradeSource.joviPreUpgrade);
                mode = "update";
            }
            ConnectionPreloader.preconnect(context);
            int appStatus = DistributionManager.getInstance().getStatus(newPkgName);
            intent.putExtra("APP_STATUS", appStatus);
            // CLEAR_TASK makes the launcher slot start fresh for install or update rather than
            // resuming an old task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appManager.recordSource(newPkgName, source);
            // Without need_launch the source is recorded and the connection preloaded, but nothing
            // is started or reported.
            if (!needOpenApp) {
                return;
            }
            SdkLogger.info(TAG, "appId:" + newPkgName + " is not ready.");
            isReady = false;
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Binds the launcher slot to this app before starting, so the recents/content observers
        // see the new app id.
        bindLauncherAppId(intent, newPkgName, context, 1);
        //写入cmr关闭策略
        intent.putExtra("cmrEntirelyShutdown",
                ConfigManager2.getInstance(context)
                        .getString("cmrEntirelyShutdown"));
        intent.putExtra("cmrWebFailShutdown",
                ConfigManager2.getInstance(context).getString("cmrWebFailShutdown"));
        // Starting the activity precedes every report so launch timing is not delayed by
        // bookkeeping.
        context.startActivity(intent, options);
        SdkLogger.info(TAG, "startActivity intent = " + intent + ", options = " + options);

        LaunchReporter.getInstance().putLaunchExtras(context, intent, newPkgName, version, source);

        // Report type 1 marks this shared start path, as opposed to 3 for a running app and 2 for
        // games.
        ScheduleWorker.post(new ReportLaunchRunnable(context, newPkgName, version, source,
                appManager, 1));
        ReportHelper2.recordLaunchStart(context, appInfo, source, newPkgName, mode, afterTime,
                isReady);

        if ("com.vivo.quickgamecenter".equals(newPkgName)) {
            // 快游戏中心不做额外处理
        }

        // Records the launch under the source type on PrecreateManager.
        QuickappAliveService.PrecreateManager.updateSourceTypeLaunchAt(source.getType());
    }

    /**
     * Game branch. It builds an intent with "EXTRA_APP" and the optional path, and reads the rpk
     * version and landscape orientation when the cache is valid. It then posts a type-2 launch
     * report and asks PrecreateManager to precreate for this app as a game.
     */
    public static void launchReadyGame(Context context, String appId, String newPackage, String path
            , SourceInfo source, Bundle preloadExtras, AppInfo appInfo, long nanoTime) {
        if (!TextUtils.isEmpty(newPackage)) {
            appId = newPackage;
        }
        String version = "-1";
        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP", appId);

        if (null != path) {
            intent.putExtra("EXTRA_PATH", path);
        }
        IntentExtrasHelper.getInstance().decorate(context, intent);

        boolean isLandscape = false;
        AppManager appManager = AppManager.getInstance();
        appManager.getAppStatus(appId);

        createLaunchAnimation(context, source);
        boolean isCacheValid = appManager.isCacheValid(appId);
        AppItem appItem = appManager.getApp(appId);
        if (appItem != null) {
            appItem.isHasUpdate();
        }
        if (isCacheValid) {
            if (appInfo != null) {
                version = appInfo.getRpkVersion();
                isLandscape = "landscape".equals(appInfo.getOrientation());
            }
            SdkLogger.info(TAG, "appId:" + appId + " is ready. landscapeGame = " + isLandscape);
        } else {
            DistributionManager.getInstance().getStatus(appId);
        }

        ScheduleWorker.post(new ReportLaunchRunnable(context, appId, version, source, appManager,
                2));

        QuickappAliveService.PrecreateManager.precreateByType(appId, QuickappAliveService.PrecreateManager.PrecreateSource.game);
    }

    /**
     * Returns the force-update check for the cached package and version code, and false when there
     * is no AppInfo. dispatchLaunch takes the ready path only when this is false.
     */
    private static boolean isAppCached(Context context, AppInfo appInfo) {
        if (appInfo != null) {
            return VivoHybridUtils.checkForceUpdate(context.getApplicationContext(), appInfo.getPackageName(), appInfo.getVersionCode(), 0);
        }

        return false;
    }

    /**
     * Chooses the activity transition from the source's "channel" param and returns null when no
     * channel is set. Channel "sdk" or one specific caller package gets the bbk animation, and so
     * do two card types arriving by deeplink. Any other deeplink gets the plain animation, and
     * every other channel gets null.
     */
    private static Bundle createLaunchAnimation(Context context, SourceInfo source) {
        String channel = source.getParams().get("channel");
        if (TextUtils.isEmpty(channel)) {
            SdkLogger.error(TAG, "channel is null.");
            return null;
        }
        String type = source.getType();
        String packageName = source.getPackageName();

        Bundle options = null;
        if ("sdk".equals(channel) || "com.vivo.hiboard".equals(packageName)) {
            options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim
                            .bbk_activity_open_enter, R.anim.bbk_activity_open_exit)
                    .toBundle();
        } else if ("deeplink".equals(channel)
                && ("hiboard_card".equals(type) || "hiboard_myfastappcard_icon".equals(type))) {
            options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim
                            .bbk_activity_open_enter, R.anim.bbk_activity_open_exit)
                    .toBundle();
        } else if ("deeplink".equals(channel)) {
            options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim
                            .activity_open_enter, R.anim.activity_open_exit)
                    .toBundle();
        }
        return options;
    }

    private static Intent createLaunchIntent(Context context, String appId, String newPkgName,
            String path, SourceInfo source,
            Bundle preloadExtras) {

        PluginUtils.PluginInfo dynamicPluginInfo = PluginUtils.getPluginInfo(context, appId);
        if (dynamicPluginInfo == null) {
            SdkLogger.info(TAG, "createIntent info is null, impossible");
            return null;
        }
        // 检测本地应用类型
        AppManager.getInstance().checkAppType(appId, dynamicPluginInfo);
        // The plugin decides which launcher slot hosts the app; index 2, for example, targets
        // class "...LauncherActivity$Launcher2".
        int launcherId = dynamicPluginInfo.launcherIndex; //分配launcher道
        Intent intent = new Intent(ApiFeature.getLaunchAction(context));
        if (preloadExtras != null) {
            intent.putExtras(preloadExtras);
        }

        SdkLogger.info(TAG, "createIntent appId = " + appId + ", newPkgName = " + newPkgName);
        // Plugin info and app type were resolved under the original id; the intent itself carries
        // the replacement package name when one is given.
        if (!TextUtils.isEmpty(newPkgName)) {
            appId = newPkgName;
        }
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        intent.setClassName(context, "com.vivo.hybrid.LauncherActivity$Launcher" + launcherId);

        intent.putExtra("EXTRA_APP", appId);
        if (null != path) {
            intent.putExtra("EXTRA_PATH", path);
        }

        intent.putExtra("EXTRA_SOURCE", source.toJson().toString());
        IntentExtrasHelper.getInstance().decorate(context, intent);
        intent.putExtra("EXTRA_LAUNCHER_ID", launcherId);
        // An uninstalled plugin or invalid cache forces a new, cleared task so no stale instance
        // of the slot is reused.
        if (!dynamicPluginInfo.installed || !AppManager.getInstance().isCacheValid(appId)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        //埋点统计启动分发
        EventSink eventSink   = (EventSink) ProviderManager.getDefault().getProvider("launch_funnel_statistics");
        // The funnel "dispatch" event is sent only for uninstalled plugins, with firstLaunch "1"
        // when the cache is invalid.
        if (eventSink != null && dynamicPluginInfo != null && !dynamicPluginInfo.installed) {
            Map<String, String> extra = new HashMap<>();
            extra.put("firstLaunch", AppManager.getInstance().isCacheValid(appId) ? "0" : "1");
            extra.put("source", "" + source.getType());
            eventSink.sendEvent("dispatch", String.valueOf(appId),
                    "1", "0", "", extra);
        }

        return intent;
    }

    /**
     * Starts an already-running app. The "cmrEntirelyShutdown" config value "true" diverts to
     * ChimeraShutdownActivity. Otherwise the intent may be wrapped in InstallActivity when
     * PackageUtils2 reports a needed update, or started directly and reported. appInfo must be
     * non-null; dispatchLaunch only calls this after checking it.
     */
    private static void startWithShutdownCheck(Context context, Intent intent, Bundle options,
                                               AppInfo appInfo) {
        // The config value is compared to the literal "true", so a missing value lets the launch
        // continue.
        if ("true".equals(ConfigManager2.getInstance(context).getString("cmrEntirelyShutdown"))) {
            Intent shutdownIntent = new Intent(context, ChimeraShutdownActivity.class);
            if (!(context instanceof Activity)) {
                shutdownIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(shutdownIntent);
            return;
        }

        intent.putExtra("cmrWebFailShutdown",
                ConfigManager2.getInstance(context).getString("cmrWebFailShutdown"));

        //标记rpk为应用类型
        intent.putExtra(("app_type"), 3);
        // Binding happens before the InstallActivity branch, so the slot is bound even when the
        // start is deferred.
        bindLauncherAppId(intent, appInfo.getPackageName(), context, 1);
        // The original launch intent rides inside InstallActivity's "intent" extra.
        if (PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
            Intent launchIntent = new Intent(context, InstallActivity.class);
            launchIntent.putExtra("intent", intent);
            if (!(context instanceof Activity)) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(launchIntent);
            return;
        }
        context.startActivity(intent, options);
        LaunchReporter.getInstance().launchFromIntent(context, intent, false);
    }

    /**
     * 通知launcher槽位对应的appId变化，并缓存该槽位的应用信息
     */
    public static void bindLauncherAppId(Intent intent, final String appId,
            final Context context, final int type) {
        // The slot number is the last character of the launcher class name, e.g. "...$Launcher3"
        // gives 3. A non-digit ending makes parseInt throw, which is logged, and the method
        // returns without changes.
        String className = intent.getComponent().getClassName();
        String launcherPrefix = "com.vivo.hybrid.LauncherActivity$Launcher";
        int postfix = 0;
        try {
            postfix = Integer.parseInt(className.substring(className.length() - 1));
        } catch (Exception e) {
            SdkLogger.error(TAG, "getAppIdFromActivity e:" + e + "  " + className);
            return;
        }

        // Without upslide support the activity is only hidden from recents and no observers are
        // notified.
        if (!UpslideUtil.isUpslideSupport()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return;
        }

        boolean jumpedIntoTask = false;
        // Only slots 0 to 4 are tracked, matching the five-entry cache.
        if (postfix >= appInfoCache.length || postfix <= -1) {
            return;
        }
        // Type 2 switches the notified class prefix to the game launcher and marks the cached
        // entry as a game.
        if (type == 2) {
            jumpedIntoTask = true;
            launcherPrefix = "com.vivo.hybrid.qgame.GameLauncherActivity$Game";
        }

        if (appId != null  && !appId.equals(appInfoCache[postfix])) {
            final String prefix = launcherPrefix;
            final int num = postfix;

            // The content change notification is posted to ScheduleWorker, while the cache entry
            // is updated immediately on the calling thread.
            ScheduleWorker.post(new Runnable() {
                @Override
                public void run() {
                    Uri appIdChangeeUri = Uri.parse("content://com.vivo.hybrid.hybridData/appIdChange/" +
                            prefix + num + "/" + appId);
                    context.getContentResolver().notifyChange(appIdChangeeUri, null);
                }
            });

            cacheAppInfo(postfix, jumpedIntoTask, appId);
        }
    }

    private static boolean isValidDeeplink(String action, String host, String appId, String scheme) {
        if (!( Intent.ACTION_VIEW.equals(action) || TextUtils.isEmpty(action))) {
            return false;
        }

        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        if ("hap".equals(scheme) && "app".equals(host)) {
            return true;
        }

        return (("http".equals(scheme) || "https".equals(scheme))
                && ("brivirel.org".equals(host) || "hybrid.vivo.com".equals(host)));
    }

    /**
     * Applies three filters in order. URL sources are blocked while the URL service switch is off.
     * Any configured "resources" black item matching package, type, channel and app id blocks the
     * launch and is reported. URL sources whose app id is listed in "local_url_black_List" are
     * blocked last.
     */
    private static boolean isSourceAllowed(Context context, SourceInfo source, String appId) {
        if ("url".equals(source.getType()) && !AppPrefs.isUrlServiceSwitch(context)) {
            SdkLogger.debug(TAG, "checkSourceValidity: false, URL switch is close: " + appId);
            return false;
        }

        List<BlackItem> blackItem = ConfigManager2.getInstance(context).getList("resources");
        if (blackItem != null && blackItem.size() > 0) {
            for (int i = 0; i < blackItem.size(); i++) {
                if (blackItem.get(i).matches(context, source.getPackageName(), source.getType(), source.getParams().get("channel"), appId)) {
                    SdkLogger.debug(TAG, "checkSourceValidity: black list limit: " + source.getPackageName() + ", " +
                            source.getType() + ", " + appId);
                    ReportHelper2.reportSourceApp(source.getPackageName(), source.getType(), appId);
                    return false;
                }
            }
        } else {
            SdkLogger.debug(TAG, "checkSourceValidity: blackItem is null");
        }

        if ("url".equals(source.getType())) { //检测url黑名单中的
            JSONArray urlBlackList = ConfigManager2.getInstance(context).getJSONArray("local_url_black_List");
            if (JsonMapUtils.arrayContainsString(urlBlackList, appId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits a deeplink into host, app id and path. The path starts with "/" unless it is empty or
     * null in the query-parameter branch.
     */
    public static String[] parseDeeplinkUri(Uri uri) {
        String host = uri.getHost();
        String appId;
        String path;
        // Example: ".../x/com.example.demo?path=detail" yields app id "com.example.demo" and path
        // "/detail".
        if ("hybrid.vivo.com".equals(host)) {
            appId = uri.getLastPathSegment();
            path = uri.getQueryParameter("path");
            if (!TextUtils.isEmpty(path) && !path.startsWith("/")) {
                path = "/" + path;
            }
        } else {
            appId = "";
            path = "";
            String originUrl = UriUtils2.removeQueryParams(uri, "__SRC__")
                    .toString();
            String pattern = "(hap|http|https)://(brivirel\\.org/)?app/([^/?#]+)/?(.*)";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(originUrl);

            if (m.find()) {
                appId = m.group(3);
                path = "/" + m.group(4);
            } else {
                // A non-matching URL still returns three slots, with empty app id and path, so
                // callers can index safely.
                String[] strings = new String[3];
                strings[0] = "String Pattern Matching is failed.";
                strings[1] = "";
                strings[2] = "";
                return strings;
            }
        }
        SdkLogger.info(TAG, "splitUri host:" + host + " appId:" + appId + " path:" + path);
        String[] strings = new String[3];
        strings[0] = host;
        strings[1] = appId;
        strings[2] = path;
        return strings;
    }

    /*
     * 由于me.ele.miui改包名为 "me.ele.xyy"了
     * 为了不影响线上用户，确保原包名下的存储不丢失
     * 如果新的包名下还没有本地存储，则将原包名下的已授权权限和本地存储拷贝到新包名下
     */
    private static void migrateLocalStorage(Context context, String oldPkgName, String newPkgName) {
        AppDataPaths oldAppDataPaths = new AppDataPaths(context.getApplicationContext(), oldPkgName);
        AppDataPaths newAppDataPaths = new AppDataPaths(context.getApplicationContext(), newPkgName);
        String localStorageDbName = "localStorage.db";
        File localStorageFile = new File(oldAppDataPaths.getDataDir(), localStorageDbName);
        File newLocalStorageFIle = new File(newAppDataPaths.getDataDir(), localStorageDbName);
        // Copying happens only when the old database exists and the new one does not, so once the
        // new database exists later launches skip migration.
        if (localStorageFile.exists() && !newLocalStorageFIle.exists()) {
            FileUtils2.copyFile(localStorageFile, newLocalStorageFIle);
            copyGrantedPermissions(context, oldPkgName, newPkgName);
        }
    }

    /**
     * Collects every permission that PermissionStore lists for the old package with value 0, logs
     * each one, and passes the array to PermissionStore for the new package. Nothing is called
     * when the list is empty.
     */
    private static void copyGrantedPermissions(Context context, final String oldPkgName,
            final String newPkgName) {
        Map<String, Integer> oldPermissions = PermissionStore.queryPermissions(
                context, oldPkgName);
        List<String> permissions = new ArrayList<>();
        if (oldPermissions != null) {
            Iterator<String> iterator = oldPermissions.keySet().iterator();
            while (iterator.hasNext()) {
                String permission = iterator.next();
                if (oldPermissions.get(permission).intValue() == 0) {
                    permissions.add(permission);
                }
            }
        }
        if (permissions.size() > 0) {
            String[] permissionsStr = new String[permissions.size()];

            for (int i = 0; i < permissionsStr.length; i++) {
                permissionsStr[i] = permissions.get(i);
                SdkLogger.error(TAG, "GrantedPermission:" + permissionsStr[i]);
            }
            PermissionStore.removePermissions(context, newPkgName, permissionsStr);
        }
    }

    /**
     * 获取topActivity
     */
    public static String[] getTopActivity(Context context) {
        // Returns {package, class} of the most recent foreground app, or null when none is found.
        String[] topActivity = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && !list.isEmpty()) {
                topActivity = new String[2];
                topActivity[0] = list.get(0).topActivity.getPackageName();
                topActivity[1] = list.get(0).topActivity.getClassName();
            }
        } else {
            long time = System.currentTimeMillis();
            // Only usage events from the last 10 seconds (1000 * 10 ms) are scanned.
            long timeStamp = time  - (1000 * 10);
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents usageEvents = usageStatsManager.queryEvents(timeStamp, time);

            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Events from this host package are skipped so the launcher itself is never
                // reported as the top app.
                if ("com.vivo.hybrid".equals(event.getPackageName())) {
                    continue;
                }
                // The loop keeps overwriting, so the last foreground or background event in the
                // window wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                        || event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    topActivity = new String[2];
                    topActivity[0] = event.getPackageName();
                    topActivity[1] = event.getClassName();
                }
            }
        }

        SdkLogger.info(TAG, "stack info: " + Arrays.toString(topActivity));

        return topActivity;
    }

    /**
     * Stores {"appId", "isGame"} JSON for the slot. A JSONException leaves the previous entry in
     * place.
     */
    private static void cacheAppInfo(final int id, final boolean isGame, String pkgName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", pkgName);
            jsonObject.put("isGame", isGame);
            appInfoCache[id] = jsonObject; //更新缓存
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
