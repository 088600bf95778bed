/*
 * Launch-chain step that builds the Intent which starts the hybrid app in a launcher activity
 * slot. process first gets a slot from LauncherSlotTable for the appId and caches it in
 * AppManager; when there is no slot it ends the chain with "no_launcher_info". It then fills the
 * intent with request extras, timing, path, slot id, task flags and display, type, status and
 * update extras, several of which depend on options.isReady(). Along the way it writes sessionID
 * into the options' params and reports the launch, plus the launch funnel when the slot has never
 * been active. Last, it attaches the intent to options and resumes the chain.
 */
package com.vivo.hybrid.main.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.common.SpecificSceneManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.appwidget.AppWidgetUtils;
import com.vivo.hybrid.main.application.LaunchAnimUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.report.LaunchReporter;
import com.vivo.hybrid.util.BackButtonUtils;
import com.vivo.hybrid.util.ExitDialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.utils.PlatformActions;
import org.brivirel.e.LaunchSource;
import org.brivirel.runtime.ProviderManager;

/**
 * Create intent.
 */
public class LaunchIntentProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions options) {
        final org.brivirel.d.LauncherSlotTable.LauncherSlot launcherInfo = findLauncherInfo(options);
        if (launcherInfo == null) {
            Logger.info("LaunchChain", "launch launcherInfo is null, impossible");
            return chain.endInCallback(options, "no_launcher_info");
        }
        Logger.info("LaunchChain",
                "createIntent appId=" + options.getAppId() + ", launcherId=" + launcherInfo.id
                        + ", startTime=" + options.getExtras().getLong("startTime"));
        Context context = options.getContext();
        String appId = options.getAppId();
        LaunchSource source = options.getRequest();
        final Intent intent = new Intent(PlatformActions.getLaunchAction(context));
        // The target class is formed from the slot id, so slot 2 resolves to
        // com.vivo.hybrid.LauncherActivity$Launcher2; the slot decides which activity hosts the
        // app.
        intent.setClassName(context, "com.vivo.hybrid.LauncherActivity$Launcher" + launcherInfo.id);
        if (options.getRequestExtras() != null) {
            intent.putExtras(options.getRequestExtras());
        }
        // Carries, as a string, the wall-clock value stored under startTime in the options'
        // extras, which StartTimeProcessor writes.
        intent.putExtra("START_TIME", String.valueOf(options.getExtras().getLong("startTime")));
        intent.putExtra("EXTRA_APP", appId);
        if (options.getPath() != null) {
            intent.putExtra("EXTRA_PATH", options.getPath());
        }
        intent.putExtra("EXTRA_LAUNCHER_ID", launcherInfo.id);
        // A slot that was never activated (activeAt 0), or an app that is not ready, starts in a
        // fresh, cleared task instead of an existing one.
        if (launcherInfo.activeAt == 0 || !options.isReady()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so it
        // is added here even when the block above did not add it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppItem floatItem = AppManager.getInstance().getAppItem(appId);
        // The float button style is read only from an installed AppItem; a missing or uninstalled
        // app gets style 0.
        intent.putExtra("FLOAT_BUTTON_STYLE", floatItem != null && floatItem.isInstalled() ? floatItem.getFloatButtonStyle() : 0);
        intent.putExtra("extra_is_task_anim", LaunchAnimUtils.isTaskAnim(options.getLaunchBundle()));
        // Each launch gets a new session id, and the same id goes both into the intent and into
        // the options' params.
        intent.putExtra("EXTRA_SESSION", generateSessionId(options));
        intent.putExtra("extra_preserve_activity", needPreserveActivity(options));
        intent.putExtra("THEME_MODE", getMode(options.getAppInfo()));
        // These three helpers split on readiness: app_type is written only for a ready app, while
        // APP_STATUS and the update flag are written only for an app that is not ready.
        putAppType(intent, options.getAppInfo(), options.isReady());
        putAppStatus(intent, appId, options.isReady());
        putUpdateFlag(intent, appId, options.isReady());
        BackButtonUtils.putCommercialAdFlag(options.getPath(), options.getParams());
        AppWidgetUtils.showEnterToast(context, appId, source);
        ExitDialogUtils.checkAndMarkExitDialog(context, appId, intent);
        LaunchReporter.getInstance().reportLaunch(context, intent, appId, options.getVersionString(), source);
        reportLaunchFunnel(options, launcherInfo);
        // Done after every extra above is set, so the attached intent is complete.
        options.attachSource(intent);
        return chain.resume(options);
    }

    /**
     * Returns the slot LauncherSlotTable gives the appId, or null; a slot that is found is also
     * cached in AppManager under the appId.
     */
    private org.brivirel.d.LauncherSlotTable.LauncherSlot findLauncherInfo(StartUpOptions options) {
        org.brivirel.d.LauncherSlotTable.LauncherSlot info = org.brivirel.d.LauncherSlotTable.obtainSlot(options.getContext(), options.getAppId());
        if (info == null) {
            return null;
        }
        AppManager manager = AppManager.getInstance();
        manager.cacheLauncherInfo(options.getAppId(), info);
        return info;
    }

    /**
     * Reports a "dispatch" funnel event only when the funnel provider exists and the slot has
     * never been active (activeAt 0). If the video funnel provider is registered, the same params
     * map, extended with the source package and channel, is also recorded there.
     */
    private static void reportLaunchFunnel(StartUpOptions options, org.brivirel.d.LauncherSlotTable.LauncherSlot launcherInfo) {
        final org.brivirel.statistics.LaunchFunnelStatisticsProvider provider =
                (org.brivirel.statistics.LaunchFunnelStatisticsProvider) ProviderManager.getDefault()
                        .getProvider("launch_funnel_statistics");
        if (provider == null || launcherInfo == null || launcherInfo.activeAt != 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // firstLaunch is "1" when AppManager does not yet count the app as ready, otherwise "0".
        params.put("firstLaunch", AppManager.getInstance().isAppReady(options.getAppId()) ? "0" : "1");
        params.put("source", "" + options.getRequest().getType());
        Map<String, String> customParams = options.getRequest().getParams();
        if (customParams != null) {
            if (customParams.containsKey("custom_params")) {
                params.put("custom_params", customParams.get("custom_params"));
            }
        }
        provider.reportFunnel("dispatch",
                String.valueOf(options.getAppId()), "1", "0", "", params);
        // 埋点播放器获取拉端的一些信息
        org.brivirel.j.VideoLaunchFunnelStatistics videoLaunchFunnelStatisticsProvider = (org.brivirel.j.VideoLaunchFunnelStatistics) ProviderManager.getDefault().getProvider("launch_video_funnel_statistics");
        if (videoLaunchFunnelStatisticsProvider != null) {
            // params is reused, so the video event also carries firstLaunch, source and
            // custom_params; a null package name becomes the text "null".
            params.put("source_pkg", options.getRequest().getPackageName() + "");
            if (customParams != null) {
                if (customParams.containsKey("channel")) {
                    params.put("source_channel", customParams.get("channel"));
                }
            }
            videoLaunchFunnelStatisticsProvider.recordRouterEvent("dispatch",
                    String.valueOf(options.getAppId()), "1", "0", "", params);
        }

    }

    private static String generateSessionId(StartUpOptions options) {
        String sessionId = org.brivirel.j.SessionIds.newSessionId();
        options.getParams().put("sessionID", sessionId);
        return sessionId;
    }

    /**
     * Theme mode comes from the display info only for non-web apps; a null appInfo, a web app or a
     * missing display info all give 0.
     */
    private static int getMode(final org.brivirel.model.BaseAppInfo appInfo) {
        if (appInfo == null) {
            Logger.info("LaunchChain", "appInfo is null");
            return 0;
        }
        return appInfo.isWebApp() || appInfo.getDisplayInfo() == null ? 0 : appInfo.getDisplayInfo().getThemeMode();
    }

    private static void putAppType(Intent intent, org.brivirel.model.BaseAppInfo appInfo, boolean isReady) {
        if (!isReady || appInfo == null) {
            return;
        }
        // isApp is tested first, so an appInfo that reports both kinds gets type 1; one that
        // reports neither gets no app_type extra, only a warning.
        if (appInfo.isApp()) {
            intent.putExtra("app_type", 1);
        } else if (appInfo.isWebApp()) {
            intent.putExtra("app_type", 3);
        } else {
            Logger.warn("LaunchChain", "HYBRID_PREF cannot distinguish app type from appInfo");
        }
    }

    private static void putAppStatus(Intent intent, String packageName, boolean isReady) {
        if (isReady) {
            return;
        }
        intent.putExtra("APP_STATUS", org.brivirel.distribution.DistributionManager.getInstance().getStatus(packageName));
    }

    private static void putUpdateFlag(Intent intent, String packageName, boolean isReady) {
        if (isReady) {
            return;
        }
        final AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        if (appItem == null || !appItem.isInstalled()) {
            return;
        }
        // An update counts only when one is available and it changes the app type; an available
        // update with the same type as the installed app gives false.
        final boolean hasUpdate = appItem.isUpdateAvailable()
                && appItem.getAppType() != appItem.getUpdateAppType();
        intent.putExtra("APP_HAS_UPDATE_APP_TYPE", hasUpdate);
    }

    /**
     * Asks SpecificSceneManager whether this mix of channel, source type, source package and
     * target app keeps the activity preserved; the answer is logged and becomes
     * extra_preserve_activity.
     */
    private static boolean needPreserveActivity(StartUpOptions options) {
        final LaunchSource source = options.getRequest();
        final String channel = source.getParams().get("channel");
        final String sourceType = source.getType();
        final String sourcePkg = source.getPackageName();
        final String packageName = options.getAppId();
        final boolean needPreserved = SpecificSceneManager.getInstance(options.getContext()).isPreserved(channel, sourceType, sourcePkg, packageName);
        Logger.info("LaunchChain", "needPreserveActivity: " + needPreserved);
        return needPreserved;
    }
}
