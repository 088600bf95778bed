/*
 * Last step of the launch chain for regular apps: it schedules the install of an app that is not
 * ready, picks how to open it, reports the launch and resumes the chain. process() first calls
 * scheduleInstall, then uses startAppActivity for a ready web app, a LoadingActivity when the
 * force-check switch and AppManager both ask for a check, or else starts the result intent
 * directly. scheduleInstall, startLoadingActivity, shouldLaunchWithLoading and reportLaunchResult
 * are public static so other processors can reuse them; CacheLaunchProcessor calls
 * scheduleInstall. The force-check switch is read from ConfigManager2 once and kept for the life
 * of the process.
 */
package com.vivo.hybrid.main.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityOptionsCompat;

import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.LoadingActivity;
import com.vivo.hybrid.main.activity.ChimeraShutdownActivity;
import com.vivo.hybrid.main.activity.InstallActivity;
import com.vivo.hybrid.main.application.RunningAppUtils;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.processor.signtoken.SignToken;
import com.vivo.hybrid.main.report.AnalyticsReporter;
import com.vivo.hybrid.main.report.LaunchReporter;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.report.ReportLaunchRunnable;
import com.vivo.hybrid.main.report.RpkUpgradeStatsHelper;

import org.brivirel.model.BaseAppInfo;
import org.brivirel.webviewapp.config.WebViewConfig;

/**
 * Schedules the install when the app is not ready, starts the app or a loading
 * activity and reports the launch.
 */
public class AppLaunchProcessor implements LaunchProcessor {
    /**
     * Null until the first isForceCheckSwitchOn call, then holds the config value; later config
     * changes are not picked up.
     */
    private static Boolean forceCheckSwitch;

    @Override
    public int process(LaunchChain chain, StartUpOptions object) {
        Intent launchIntent = object.getResultIntent();
        // Without a result intent nothing is launched or reported, and the chain ends with reason
        // "no_launch_intent".
        if (launchIntent == null) {
            return chain.endInCallback(object, "no_launch_intent");
        }

        // Called on every launch; it returns at once for a ready app, so only apps still to be
        // installed are scheduled.
        scheduleInstall(object);
        // Only a ready app whose info reports isWebApp() true takes this path. shouldLaunchWithLoading
        // also requires a ready app, so an app that is not ready always starts launchIntent
        // directly.
        if (isQuickGameLaunch(object)) {
            startAppActivity(object.getContext(), launchIntent, object.getLaunchBundle(), object.getAppInfo());
        } else if (shouldLaunchWithLoading(object)) {
            startLoadingActivity(object, launchIntent);
        } else {
            RunningAppUtils.notifyAppIdChange(launchIntent, object.getAppId(), object.getContext(), 1);
            object.getContext().startActivity(launchIntent, object.getLaunchBundle());
        }

        // Reporting follows the start call on all three branches, then the chain continues.
        reportLaunchResult(object);
        return chain.resume(object);
    }

    public static void scheduleInstall(StartUpOptions object) {
        if (object.isReady()) {
            // skip installing
            return;
        }
        AppItem appItem = AppManager.getInstance().getAppItem(object.getAppId());
        // An app AppManager lists as installed but that is not ready is being upgraded, so upgrade
        // stats start before the install is scheduled.
        if (appItem != null && appItem.isInstalled()) {
            RpkUpgradeStatsHelper.getInstance().startUpgrade(object.getAppId(), RpkUpgradeStatsHelper.UpgradeSource.joviPreUpgrade);
        }
        // Connections are preloaded before the install request goes to AppManager with the request
        // and target path.
        ConnectionPreloader.preload(object.getContext());
        AppManager.getInstance().scheduleInstallWithPath(object.getAppId(), object.getRequest(), object.getPath());
        Logger.info("LaunchChain", "scheduleInstall:" + object.getAppId());
    }

    /**
     * True only when the app is ready, has app info and that info reports isWebApp(); missing app
     * info gives false.
     */
    private boolean isQuickGameLaunch(StartUpOptions object) {
        BaseAppInfo appInfo = object.getAppInfo();
        if (object.isReady() && appInfo != null && appInfo.isWebApp()) {
            return true;
        }

        return false;
    }

    private void startAppActivity(Context context, Intent intent, Bundle bundle, BaseAppInfo appInfo) {
        // When config "cmrEntirelyShutdown" is the string "true", ChimeraShutdownActivity is shown
        // instead of the app and no launch report is made.
        if ("true".equals(ConfigManager2.getInstance(context).getString("cmrEntirelyShutdown"))) {
            Intent cmrShutdown = new Intent(context, ChimeraShutdownActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android; the same check precedes each start below.
            if (!(context instanceof Activity)) {
                cmrShutdown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(cmrShutdown);
        } else {
            RunningAppUtils.notifyAppIdChange(intent, appInfo.getPackage(), context, 3);
            // InstallActivity is shown only when "com.vivo.singularity" needs an update and
            // WebViewConfig forces V5 for this app; it gets the original intent as an extra and
            // the launch bundle is dropped. Every other case starts the intent directly with the
            // bundle.
            if (PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
                if (WebViewConfig.shouldForceUseV5(context, appInfo.getPackage())) {
                    Intent installIntent = new Intent(context, InstallActivity.class);
                    installIntent.putExtra("intent", intent);
                    if (!(context instanceof Activity)) {
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(installIntent);
                } else {
                    context.startActivity(intent, bundle);
                }
            } else {
                context.startActivity(intent, bundle);
            }

            // Reached on both the direct and the InstallActivity path.
            LaunchReporter.getInstance().reportFromIntent(context, intent, false);
        }
    }

    public static void startLoadingActivity(StartUpOptions object, Intent intent) {
        // The request travels as its report JSON string, and the original intent is carried along
        // as EXTRA_INTENT.
        String source = object.getRequest().toReportJson().toString();
        Intent loadingIntent = new Intent(object.getContext(), LoadingActivity.class);
        loadingIntent.putExtra("EXTRA_APP", object.getAppId());
        loadingIntent.putExtra("EXTRA_SOURCE", source);
        loadingIntent.putExtra("EXTRA_INTENT", intent);
        loadingIntent.putExtra("EXTRA_PATH", object.getPath());
        Bundle bundle = object.getLaunchBundle();
        // From a non-Activity context the caller's launch bundle is replaced by a custom animation
        // with resource ids 0 and 0, so no enter or exit animation plays.
        if (!(object.getContext() instanceof Activity)) {
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            bundle = ActivityOptionsCompat.makeCustomAnimation(object.getContext(), 0, 0).toBundle();
        }
        object.getContext().startActivity(loadingIntent, bundle);
    }

    /**
     * Synchronized so the null check and the config read happen once even with concurrent callers;
     * an absent key gives false.
     */
    public static synchronized boolean isForceCheckSwitchOn(Context context) {
        if (forceCheckSwitch == null) {
            forceCheckSwitch = ConfigManager2.getInstance(context).getBoolean("forceCheckSwitch", false);
        }
        return forceCheckSwitch;
    }

    /**
     * All three checks must pass: the app is ready, the force-check switch is on and AppManager
     * says this app needs a force check; the first false returns before the later calls.
     */
    public static boolean shouldLaunchWithLoading(StartUpOptions object) {
        if (!object.isReady()) {
            return false;
        }
        if (!isForceCheckSwitchOn(object.getContext())) {
            return false;
        }

        if (!AppManager.getInstance().needsForceCheck(object.getAppId())) {
            return false;
        }
        return true;
    }

    public static void reportLaunchResult(StartUpOptions object) {
        // Stat info fields are copied into the params map before it is handed to
        // ReportLaunchRunnable.
        object.getParams().put("time_interval", object.getStatInfo().startInterval);
        object.getParams().put("name_list", object.getStatInfo().nameList);
        object.getParams().put("result_desc", object.getStatInfo().resultDesc);
        // sign token
        SignToken signToken = object.getSignToken();
        // With a sign token its raw JSON and check flags are reported as strings; without one only
        // is_from_sign_token "false" is set.
        if (signToken != null) {
            object.getParams().put("check_information", signToken.getRawJson());
            object.getParams().put("checkResult", String.valueOf(signToken.isCheckPassed()));
            object.getParams().put("hasBeenChecked", String.valueOf(signToken.isHasBeenChecked()));
            object.getParams().put("is_from_sign_token", "true");
        } else {
            object.getParams().put("is_from_sign_token", "false");
        }

        // The launch report is posted to ScheduleWorker with the request's launch mode; the
        // install report below is called directly with the "startTime" extra and the ready flag.
        ScheduleWorker.post(new ReportLaunchRunnable(object.getContext(), object.getAppId(),
                object.getVersionString(), object.getRequest(), AppManager.getInstance(),
                object.getParams(), object.getLaunchMode()));
        // install report
        ReportHelper2.reportInstall(object.getContext(), object.getAppInfo(), object.getRequest(), object.getAppId(), object.getInstallType(),
                object.getExtras().getLong("startTime"), object.isReady());

        // Page visits are reported only when the request's getSourceChannel() equals this value.
        if ("com.vivo.abe".equals(object.getRequest().getSourceChannel())) {
            // vivo abe
            AnalyticsReporter.reportPageVisit(object.getAppId(), object.getPath());
        }
        // Records a launch of this request type with QuickappAliveService's precreate manager on
        // every report.
        QuickappAliveService.PrecreateManager.updateSourceTypeLaunchAt(object.getRequest().getType());
    }
}
