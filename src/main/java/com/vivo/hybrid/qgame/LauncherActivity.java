package com.vivo.hybrid.qgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.Constant;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionContants;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.hapjs.bridge.HybridRequest;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.logging.LogUtils;

/**
 * The activity a game is launched in: it reads the game's id and source from the launch intent,
 * has the game's package installed through GameDistributionManager and hands the ready package,
 * the preview info and install failures on to the subclass.
 */
public class LauncherActivity extends RuntimeActivity {
    private static final String TAG = "LauncherActivity";
    private static final String GAME_LAUNCHER_CLASS = "com.vivo.hybrid.qgame.GameLauncherActivity";

    protected String mAppId;
    protected Source mSource;
    protected String mLaunchMode;
    /** The launch mode as a number: 1 launches a cached game at once, other modes load it first. */
    public int launchMode;
    /** Set once the player has tapped retry on the loading error view. */
    public boolean retryClicked;
    /** Lets the loading view show the dark home page at once after a recent black screen. */
    public boolean darkHomePageEnabled;
    protected boolean mIsFirstLaunch = true;
    protected boolean mIsReadyLaunch;
    protected boolean mIsVirtualPkg;
    protected String mVirtualPkgName;
    protected int mInstallStatus = GameDistributionContants.CODE_INSTALL_UNKNOWN;
    protected GameLauncherReportHelper mReportHelper;
    private String mPreviewPackage;

    protected void initPresenters() {
    }

    /** Reads the game id, its launch source and launch mode from the launch extras. */
    protected void parse(Bundle extras) {
        if (extras == null) {
            return;
        }
        String app = extras.getString("EXTRA_APP");
        if (!TextUtils.isEmpty(app)) {
            mAppId = app;
        }
        Source source = Source.fromJson(parseLaunchFrom(extras));
        if (source != null) {
            mSource = source;
        }
        if (!TextUtils.isEmpty(app)) {
            // The launch's app, session and source are this game process's from now on: the
            // runtime's start source, the launch report and GameStartHelper read these properties.
            System.setProperty(Constant.PROP_APP, app);
            System.setProperty(Constant.PROP_SOURCE, (source != null ? source : new Source()).toJson().toString());
            String session = extras.getString("EXTRA_SESSION");
            if (!TextUtils.isEmpty(session)) {
                System.setProperty(Constant.PROP_SESSION, session);
            }
        }
        mLaunchMode = extras.getString("EXTRA_LAUNCH_MODE", mLaunchMode);
        try {
            launchMode = mLaunchMode == null ? 0 : Integer.parseInt(mLaunchMode);
        } catch (NumberFormatException e) {
            launchMode = 0;
        }
    }

    protected String parseLaunchFrom(Bundle extras) {
        return extras == null ? null : extras.getString("EXTRA_SOURCE");
    }

    public String getPackage() {
        return mAppId;
    }

    public String getRunningPackage() {
        return getPackage();
    }

    public HybridRequest.HapRequest getHybridRequest() {
        return (HybridRequest.HapRequest) new HybridRequest.Builder().pkg(mAppId).build();
    }

    protected void setPreviewPackage(String pkg) {
        mPreviewPackage = pkg;
    }

    protected boolean isGameReady() {
        return !TextUtils.isEmpty(mAppId) && GameDistributionManager.getInstance().getAppStatus(mAppId)
                == GameDistributionContants.APP_STATUS_READY;
    }

    /**
     * A ready package goes straight to onPackageReady; otherwise the install is scheduled and its
     * results, preview info included, come back on the main thread.
     */
    protected void loadPackage(final String pkg, boolean background) {
        if (TextUtils.isEmpty(pkg)) {
            LogUtils.logWarning(TAG, "loadPackage pkg is empty");
            return;
        }
        if (GameDistributionManager.getInstance().getAppStatus(pkg) == GameDistributionContants.APP_STATUS_READY) {
            onPackageReady(getHybridRequest());
            return;
        }
        installGame(pkg, background);
    }

    /** Schedules the install of the game's package; its results come back on the main thread. */
    public void installGame(final String pkg, boolean background) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        GameDistributionManager manager = GameDistributionManager.getInstance();
        manager.setInstallStatusListener(pkg, new GameDistributionManager.InstallStatusListener() {
            @Override
            public void onInstallResult(final String app, final int statusCode, final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInstallStatus = statusCode;
                        if (statusCode == GameDistributionContants.CODE_INSTALL_OK) {
                            GameDistributionManager.getInstance().setInstallStatusListener(pkg, null);
                            onPackageReady(getHybridRequest());
                        } else if (statusCode != GameDistributionContants.CODE_INSTALLING
                                && statusCode != GameDistributionContants.CODE_PLUGIN_INSTALLING) {
                            onPackageInstallFailed(app, statusCode, errorCode);
                        }
                    }
                });
            }

            @Override
            public void onPreviewInfo(String app, final PreviewInfo previewInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPreviewInfoLoaded(previewInfo);
                    }
                });
            }

            @Override
            public void onUpdateStatus(String app, int msgUpdateCode, UpdateStatus updateStatus) {
                LogUtils.logInfo(TAG, "onUpdateStatus app:" + app + " code:" + msgUpdateCode);
            }
        });
        manager.scheduleInstall(pkg, mSource, background);
    }

    /** Loads the requested game: launched at once when ready, installed first otherwise. */
    public void load(HybridRequest.HapRequest request) {
        loadPackage(request != null ? request.getPackage() : mAppId, false);
    }

    /** Launches the cached game without checking for an install. */
    public void launchGame(HybridRequest.HapRequest request) {
        onPackageReady(request);
    }

    /** Records the launch options reported for this game's launch. */
    public void updateLaunchParams(String firstDl, String loadingType, String isPreload, String isCache) {
        GameLaunchParamManager.getInstance().setLaunchOption(this, getPackage(), firstDl, loadingType, isPreload,
                isCache);
    }

    protected void reload() {
        loadPackage(mAppId, false);
    }

    protected void onPreviewInfoLoaded(PreviewInfo previewInfo) {
        if (previewInfo != null) {
            setPreviewPackage(previewInfo.getId());
        }
    }

    /** The ready game takes this launcher slot: it is marked active for the game's package. */
    protected void onPackageReady(HybridRequest.HapRequest hapRequest) {
        LauncherManager.active(this, getPackage(), 1);
    }

    protected void onPackageInstallFailed(String packageName, int requestCode, int errorCode) {
        LogUtils.logError(TAG, "onPackageInstallFailed packageName:" + packageName + " code:" + requestCode
                + " errorCode:" + errorCode);
        GameDistributionManager.getInstance().setInstallStatusListener(packageName, null);
    }

    /** The game's launcher slot is released; the callback runs once that is done. */
    protected void checkInactive(LauncherManager.InactiveCallback callback) {
        LauncherManager.inactive(this, getPackage(), callback);
    }

    protected void handleConfigChange(Configuration newConfig) {
        GameRuntime.getInstance().setLand(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static LauncherManager.LauncherClient getLauncherClient() {
        return Client.INSTANCE;
    }

    /** Answers launches of the portrait game activities ("...GameLauncherActivity$Game<n>"). */
    private static class Client implements LauncherManager.LauncherClient {
        static final Client INSTANCE = new Client();

        @Override
        public String getPackage(Intent intent) {
            return intent.getStringExtra("EXTRA_APP");
        }

        @Override
        public boolean respond(Intent intent) {
            ComponentName comp = intent.getComponent();
            String cls = comp == null ? null : comp.getClassName();
            return cls != null && cls.startsWith(GAME_LAUNCHER_CLASS + "$Game")
                    && !cls.startsWith(GAME_LAUNCHER_CLASS + "$GameLand");
        }

        @Override
        public void launch(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, "launch game activity error", e);
            }
        }

        @Override
        public String getClassName(int launcherNum) {
            return GAME_LAUNCHER_CLASS + "$Game" + launcherNum;
        }
    }
}
