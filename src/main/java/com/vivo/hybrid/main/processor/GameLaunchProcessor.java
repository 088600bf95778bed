/*
 * Launches a quick game through GameLaunchDispatcher and always resumes the chain afterwards.
 * process() gathers the installed version code, launch animation options, ready state, upgrade
 * availability and an install status, passes them with the request JSON and start time, and
 * supplies a callback that only reports app id changes. It then posts a launch report with launch
 * mode 2, triggers the game precreate scene and, on ScheduleWorker, stores the quick game center's
 * version in MMKV.
 */
package com.vivo.hybrid.main.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.game.GameLaunchDispatcher;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchChain;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.application.LaunchAnimUtils;
import com.vivo.hybrid.main.application.RunningAppUtils;
import com.vivo.hybrid.main.dispatch.StartUpOptions;
import com.vivo.hybrid.main.report.ReportLaunchRunnable;

import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;

public class GameLaunchProcessor implements LaunchProcessor {

    @Override
    public int process(LaunchChain chain, StartUpOptions object) {
        Context context = object.getContext();
        String appId = object.getAppId();
        LaunchSource request = object.getRequest();
        BaseAppInfo appInfo = object.getAppInfo();

        AppManager appManager = AppManager.getInstance();
        int packageVersion = appManager.getVersionCode(appId);
        Bundle options = LaunchAnimUtils.getLaunchAnimOptions(context, appId, request, object.getRequestExtras());
        // Being ready is what the dispatcher receives as the installed flag.
        boolean isInstall = object.isReady();

        AppItem appItem = appManager.getAppItem(appId);
        // Stays false when AppManager has no item for the app.
        boolean isUpgrade = false;
        if (appItem != null) {
            isUpgrade = appItem.isUpdateAvailable();
        }

        // Ready apps use install type 0 and others take DistributionManager's status; rpkVersion
        // stays "-1" unless the app is ready and has app info.
        int serialInstallType = -1;
        String rpkVersion = "-1";
        if (isInstall) {
            BaseAppInfo info = appInfo;
            boolean isLandscape = false;
            if (info != null) {
                rpkVersion = info.getVersionName();
                // Orientation is only logged here and is not passed to launchGame.
                isLandscape = "landscape".equals(info.getOrientation());
            }

            Logger.info("LaunchChain", "appId:" + appId + " is ready. landscapeGame = " + isLandscape);
            serialInstallType = 0;
        } else {
            serialInstallType = org.brivirel.distribution.DistributionManager.getInstance().getStatus(appId);
        }
        GameLaunchDispatcher.launchGame(
                context, appId, "", object.getPath(),
                request.toReportJson().toString(),
                object.getRequestExtras(), object.getExtras().getLong("startNanoTime"),
                packageVersion, options, isInstall, serialInstallType, isUpgrade,
                new GameLaunchDispatcher.ActivityLauncher() {
                    @Override
                    public void startActivityForGame(Intent intent, String appId, Context context, int inGameCenter) {
                        RunningAppUtils.notifyAppIdChange(intent, appId, context, inGameCenter);
                    }
                });

        // The report uses rpkVersion, so a game that is not ready is reported with version "-1".
        ScheduleWorker.post(new ReportLaunchRunnable(context, appId, rpkVersion, request, appManager, object.getParams(), 2));

        QuickappAliveService.PrecreateManager.trigger(appId, QuickappAliveService.PrecreateManager.PrecreateScene.game);
        saveGameCenterVersion();
        return chain.resume(object);
    }

    private static void saveGameCenterVersion() {
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An absent game center item is stored as version -1.
                    AppItem childAppItem = AppManager.getInstance().getAppItem("com.vivo.quickgamecenter");
                    int versionCode = -1;
                    if (childAppItem != null) {
                        versionCode = childAppItem.getVersionCode();
                    }

                    // Writes only when the stored value differs, e.g. stored 5 and current 5
                    // leaves MMKV as is; any exception is logged and swallowed on the worker.
                    if (MMKVUtils.getInstance().getInt("quickGameCenterVersion", -1) != versionCode) {
                        MMKVUtils.getInstance().putInt("quickGameCenterVersion", versionCode);
                    }

                } catch (Exception e) {
                    Logger.warn("LaunchChain", "saveQuickGameCenterVerison fail!", e);
                }
            }
        });
    }
}
