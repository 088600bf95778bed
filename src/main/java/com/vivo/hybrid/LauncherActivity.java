/*
 * Hosts one hybrid app in an activity and wraps the base launcher's lifecycle with window styling,
 * loading and error pages, usage accounting, picture-in-picture controls and the exit shortcut
 * dialog. onCreate builds the loading presenter, registers it as the "install_loading_status"
 * provider and adds a page-shown listener, and onDestroy removes these again along with the other
 * registrations. The base class drives a launch through the overridden hooks: showLoading and
 * onAppPreviewReady fill the loading view, onAppReady stamps a launch time, and the failure hooks
 * build an ErrorPagePresenter and set errorMessage and errorPageShown, which loadAppPage and
 * reloadAppPage clear. onResume stamps a launch time and each onPause adds the span since that
 * stamp to a stored foreground duration. A floating launch in landscape paints a blurred wallpaper
 * behind the window, and PiP mode wires notification actions through a broadcast receiver into
 * play, pause and seek calls.
 */
package com.vivo.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.app.AppLauncherActivity;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.blur.BlurFactor;
import com.vivo.hybrid.common.blur.BlurUtils;
import com.vivo.hybrid.common.points.PointsManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ShortcutUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.error.ErrorPagePresenter;
import com.vivo.hybrid.featurestatistics.FeatureStatisticManager;
import com.vivo.hybrid.floating.back.BackViewManager;
import com.vivo.hybrid.util.BackButtonUtils;
import com.vivo.hybrid.util.ExitDialogUtils;
import com.vivo.hybrid.util.FaqLogUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.permission.NotificationPermissionManager2;
import com.vivo.hybrid.popup.PopupQueue;
import com.vivo.hybrid.popup.SnackBarPopup;
import com.vivo.hybrid.popup.UpdateDialogManager;
import com.vivo.hybrid.distribution.AppInfoExtra;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.mobilead.appstatus.AppDownloadStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.RouteRequest;
import org.brivirel.bridge.PointsProvider;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.distribution.AppPreviewInfo;
import org.brivirel.render.RootView;
import org.brivirel.render.AppPage;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.view.WebRootView;
import org.brivirel.widgets.video.RegisteredPlayerManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends AppLauncherActivity {
    /**
     * Computed once, when the class is initialised, from getBaseRequestCode(); the two constants
     * after it follow on, so a base of 500 gives 501 and 502.
     */
    public static final int BASE_ID = getBaseRequestCode();
    public static final int BASE_ID_PLUS_ONE = BASE_ID + 1;
    public static final int BASE_ID_PLUS_TWO = BASE_ID + 2;
    /**
     * Tag passed to every Logger and android.util.Log call in this class.
     */
    private static final String COMP_NAME = "VivoLauncherActivity";
    private CommonLoadingPresenter loadingView;
    /**
     * Text in "code-text" form, built with String.format("%d-%s"), that feedbackListener hands to
     * the FAQ page; 404 gives "404-Page Not Found". loadAppPage and reloadAppPage reset it to "",
     * and so does error code 300.
     */
    protected String errorMessage;
    /**
     * Set by onCertificateRetryClicked; showLoading passes it to the loading view and then clears
     * it, so only the first loading after that retry sees true.
     */
    protected boolean reloadPending = false;
    /**
     * Keeps recordValidUseDuration from writing the use count more than once for this activity
     * instance.
     */
    private boolean validUseRecorded = false;
    /**
     * While true, showShortcutDialog refuses to open; dismissHandler and onNewIntent set it back
     * to false.
     */
    private boolean widgetGuideShown = false;
    /**
     * Set by recordStartTime after the back press has been handled; onStop then dismisses the
     * shortcut popup.
     */
    private boolean backPressedExit = false;
    /**
     * True once a blurred wallpaper has been set as the window background, or as soon as
     * onHybridViewInit starts one in landscape; onDestroy uses it to strip the background.
     */
    private boolean blurApplied = false;
    /**
     * Starts true. preCheckWallpaper sets it to false when no HybridView exists yet, and
     * onHybridViewInit then retries the blur and sets it back to true.
     */
    private boolean hybridViewReady = true;
    /**
     * Wall-clock millis of the latest onResume; applyFitScreen returns it and it stays 0 until the
     * first resume.
     */
    private long lastResumeTime = 0;
    /**
     * Fetched again from RegisteredPlayerManager on every PiP mode change; the PiP receiver and
     * the listener cleanup both use it.
     */
    private RegisteredPlayerManager videoPlayer;
    /**
     * Set when the storage permission request reports a denial with request code 201; after that
     * onResume no longer retries the blur.
     */
    private boolean permissionRejected;
    // Set while the launcher keeps its own navigation bar colour; the error page then leaves it.
    public boolean keepNavBarColor;
    /**
     * Unregistered in onDestroy.
     */
    private UpdateDialogManager noticeManager;
    /**
     * Receives permission checks and activity results, and is dismissed in onStop after a back
     * press and always in onDestroy.
     */
    private SnackBarPopup shortcutManager;
    /**
     * True while one of the error pages is up; onConfigurationChanged then re-applies the status
     * bar style and applyWindowColors darkens the navigation bar in night mode.
     */
    private boolean errorPageShown = false;
    /**
     * The error page currently built; each show method replaces it, and load, reload and onDestroy
     * drop it so onConfigurationChanged stops passing ui modes to it.
     */
    private ErrorPagePresenter errorPageView;
    private AlertDialog loadingDialog;
    private AlertDialog widgetGuideDialog;
    /**
     * Added once by registerEngineListener to the engine of getPackage(), and removed and nulled
     * in onDestroy.
     */
    private ApplicationContext.PageListener engineListener;
    /**
     * Notification dialog handed in through setNotificationDialog and returned by getLaunchSource.
     */
    private NotificationPermissionManager2.NotificationDialog popupListener;
    /**
     * Guards onStop so only one keep-alive thread is started; onDestroy checks it before posting
     * the final unbind.
     */
    private boolean notKillActive = false;
    private HandlerThread notKillThread;
    /**
     * Runs on notKillThread's looper, so the repeating keep-alive task and the final unbind
     * execute in order on that one thread.
     */
    private Handler notKillHandler;
    /**
     * Millis at the moment PiP was entered; reportPipUsage resets it to 0 once the exit report is
     * queued.
     */
    private long enterPipTime;
    /**
     * Non-null only while PiP is active or until onDestroy unregisters it; the exit branch nulls
     * it so a later exit does not unregister twice.
     */
    private PipControlReceiver pipControlReceiver = null;
    private org.brivirel.widgets.video.PooledVideoPlayer.EventListener pipPlayerListener = null;

    /**
     * Shared as the fourth button of every error page; it reads errorMessage at click time, so the
     * FAQ page gets the message of the latest error.
     */
    private View.OnClickListener feedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show feedback page
            RouterUtils.openFaqPage(LauncherActivity.this, "2", errorMessage);
        }
    };

    /**
     * Message 2 carries the package name as a String in msg.obj. It only acts if the widget guide
     * dialog is still showing. After dismissing it, it calls the override consumeBackPress(String), which may
     * show the exit shortcut dialog; its result is ignored.
     */
    private Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (widgetGuideDialog != null && widgetGuideDialog.isShowing()) {
                        widgetGuideDialog.dismiss();
                        widgetGuideShown = false;
                        String packageName = (String) msg.obj;
                        LauncherActivity.this.consumeBackPress(packageName);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config load info is reported and the popup queue told of the start before anything else
        // in onCreate.
        ConfigManager2 configManager = ConfigManager2.getInstance(this);
        configManager.reportConfigLoadInfo(false);
        PopupQueue.getInstance().onActivityStart(this);
        noticeManager = new UpdateDialogManager(this);
        shortcutManager = new SnackBarPopup(this);
        // Window flags, the loading presenter and its provider are set up before super.onCreate,
        // because showLoading and hideLoading use loadingView without a null check.
        enterFullscreen();
        applyStatusBarStyle();
        loadingView = new CommonLoadingPresenter(this);
        // The key must match the one removeProvider uses in onDestroy, or the adapter would keep a
        // reference to this activity's loading view.
        ProviderManager.getDefault().addProvider("install_loading_status", new LoadingStateAdapter(loadingView));
        // A fresh launch passes the saved state; onNewIntent passes null because a reused instance
        // has none.
        BackButtonUtils.checkLaunchSource(savedInstanceState, getIntent());
        super.onCreate(savedInstanceState);
        // Both calls run after super.onCreate so the intent and the hybrid view set up by the base
        // class are available; unregisterPreviewListener only logs and returns while there is no
        // HybridView.
        showFloatingBackAd();
        unregisterPreviewListener();
        // For a known package, the stored foreground duration is reset to 0 and the "times
        // updated" flag to false, so recordValidUseDuration starts counting afresh for this
        // launch.
        String packageName = getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            ApplicationContext applicationContext = new ApplicationContext(this, packageName);
            SharedPreferences prefs = applicationContext.preferences();
            AppPrefs.setUseRecordFrontDuration(prefs, 0L);
            AppPrefs.setUseRecordTimesUpdated(prefs, false);
            FaqLogUtils.init(applicationContext.context(), packageName);
            FaqLogUtils.logEntry("source", org.brivirel.e.LaunchSource.currentSource().toString(), false);
        } else {
            Logger.error(COMP_NAME, "onCreate : pkg is empty " + packageName);
        }
        registerEngineListener();
        PointsManager.getInstance().registerLoginListener(this);
    }

    /**
     * The null check makes repeated calls add the listener once. onPageShown reports event code 2
     * with the page path, or "" when the page is null; the other two callbacks do nothing.
     */
    private void registerEngineListener() {
        if (engineListener == null) {
            engineListener = new ApplicationContext.PageListener() {

                @Override
                public void onPageClosed(AppPage pageInfo) {
                }

                @Override
                public void onPageHidden(AppPage pageInfo) {
                }

                @Override
                public void onPageShown(AppPage pageInfo) {
                    AieHelper.reportAieEventWithPath(getApplicationContext(), getPackage(), 2,
                            pageInfo != null ? pageInfo.getPath() : "", null);
                }
            };
            HapEngine.getInstance(getPackage()).getApplicationContext().addPageListener(engineListener);
        }
    }

    @Override
    protected void showLoading(RouteRequest uri) {
        exitFullscreen();
        applyStatusBarStyle();

        loadingView.showLoading(reloadPending);
        loadingView.setAppIcon("res://" + getPackageName() + "/"
                + com.vivo.hybrid.platform.adapter.R.drawable.ic_loading_placeholder, false);
        // reset
        if (reloadPending) {
            reloadPending = false;
        }
    }

    /**
     * pip usage report
     *
     * @param isInPipMode pip start or end
     */
    private void reportPipUsage(boolean isInPipMode) {
        if (isInPipMode) {
            enterPipTime = System.currentTimeMillis();
        } else {
            // Both timestamps are captured before the runnable is posted, because enterPipTime is
            // reset to 0 right after posting and the runnable may run later; entering at 1000 and
            // leaving at 6000 reports a use_duration of 5000.
            long enterTime = enterPipTime;
            long exitPipTime = System.currentTimeMillis();
            org.brivirel.common.b.PlatformExecutors.defaultExecutor().post(new Runnable() {
                @Override
                public void run() {
                    // The package cache is read on the executor thread; without app info the
                    // report is skipped and only a warning is logged.
                    org.brivirel.cache.InstalledPackage entry = org.brivirel.cache.PackageCache.getInstance(LauncherActivity.this).getCachedPackage(getPackage());
                    org.brivirel.model.BaseAppInfo appInfo = entry.readAppInfo();
                    if (appInfo == null) {
                        Logger.warn(COMP_NAME, "info is null not report");
                        return;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rpk_package", getPackage());
                    map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
                    long useDuration = exitPipTime - enterTime;
                    map.put("use_duration", String.valueOf(useDuration));
                    // session is an inherited field and is reported as the outer session id.
                    map.put("outSessionID", session);
                    map.put("exitPipTimeMillis", String.valueOf(exitPipTime));
                    map.put("enterPipTimeMillis", String.valueOf(enterTime));
                    StatisticsReporter.reportEvent(LauncherActivity.this, "00644|022", map, true);

                }
            });
            enterPipTime = 0;
        }
    }

    @Override
    protected void hideLoading() {
        loadingView.hideLoading();
    }

    @Override
    protected void onAppPreviewReady(AppPreviewInfo previewInfo) {
        if (previewInfo == null) {
            return;
        }
        // An enabled AppInfoExtra relaunches the app through a "startHybridApp" request and
        // finishes this activity. The return skips the preview and super.onAppPreviewReady entirely.
        if (previewInfo instanceof AppInfoExtra) {
            AppInfoExtra appInfoExtra = (AppInfoExtra) previewInfo;
            if (appInfoExtra.isEnabled()) {
                Logger.info(COMP_NAME, "startHybridApp, previewInfo is App, Need relaunch!");
                Request request = new Request("startHybridApp");
                request.addParam("packageName", previewInfo.getPackageName());
                Hybrid.execute(this, request, null);
                finish();
                return;
            }

        }
        // Name and icon are only updated while the loading view is still showing; either way
        // super.onAppPreviewReady runs for a preview that did not trigger a relaunch.
        if (loadingView.isShowing()) {
            loadingView.setAppName(previewInfo.getName());
            loadingView.setAppIcon(previewInfo.getIconUrl(), true);
        }
        super.onAppPreviewReady(previewInfo);
    }

    @Override
    protected void onAppReady(RouteRequest.PageRoute uri) {
        String app = uri.packageName();
        if (!TextUtils.isEmpty(app)) {
            // The launch time is stamped only when the ready app differs from the running package
            // and has no pinned shortcut; recordValidUseDuration later measures from that stamp.
            if (!app.equals(getRunningPackage())) {
                if (!org.brivirel.l.PinnedShortcuts.isPinned(this, app)) {
                    ApplicationContext applicationContext = new ApplicationContext(
                            this, app);
                    SharedPreferences prefs = applicationContext.preferences();
                    AppPrefs.setUseRecordLaunchTime(prefs, System.currentTimeMillis());
                }
            }

        } else {
            Logger.error(COMP_NAME, "onPackageReady : pkg is empty " + app);
        }

        // Fullscreen is left before the base class shows the app.
        exitFullscreen();
        // If super.onAppReady throws, the failure is routed to showLaunchFailure(103, null). 103 is neither 111 nor 109, so
        // showLaunchFailure takes its app-status lookup path. shortcutManager.onPermissionChecked runs in both cases.
        try {
            super.onAppReady(uri);
        } catch (Exception ex) {
            Logger.warn(COMP_NAME, "onPackageReady get error!", ex);
            showLaunchFailure(103, null);
        }
        shortcutManager.onPermissionChecked(app);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingLaunch || fullWindowLaunch) {
            // Drops the wallpaper manager's cached copy but keeps the current background; a
            // floating landscape window without a blur then gets one below.
            clearBlur(false);
        }
        if (errorPageShown) {
            applyStatusBarStyle();
        }
        if (floatingLaunch) {
            // Reads the orientation from the resources, which super.onConfigurationChanged has
            // already updated.
            int orientation = getResources().getConfiguration().orientation;
            if (!blurApplied && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyBlurBackground();
                updateNavigationBarColor(orientation);
            }
        }
        // Colours are recomputed on every change, so a switch into or out of night mode recolours
        // the window and navigation bar.
        applyWindowColors();
        // Error page and loading view get the new ui mode only when they exist and a configuration
        // was passed.
        if (errorPageView != null && newConfig != null) {
            errorPageView.showErrorType(newConfig.uiMode);
        }
        if (loadingView != null && newConfig != null) {
            loadingView.applyUiMode(newConfig.uiMode);
        }

    }

    /**
     * Picks white or #1b1b1b by night mode for the decor background, which is set only for a
     * full-window launch, and for the navigation bar. In night mode an error page or a visible
     * loading view turns the navigation bar black instead, so a dark error page gives #000000
     * while a dark app page gives #1b1b1b.
     */
    private void applyWindowColors() {
        boolean isDarkMode = org.brivirel.runtime.NightModes.isNightMode(getApplicationContext());
        int statusBarColor = Color.WHITE;
        if (isDarkMode) {
            statusBarColor = Color.parseColor("#1b1b1b");
        }

        if (fullWindowLaunch) {
            getWindow().getDecorView().setBackgroundColor(statusBarColor);
        }
        int navigationBarColor = statusBarColor;
        if ((errorPageShown || loadingView.isShowing()) && isDarkMode) {
            navigationBarColor = Color.parseColor("#000000");
        }
        getWindow().setNavigationBarColor(navigationBarColor);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses null for the saved state because a reused instance has none to pass.
        BackButtonUtils.checkLaunchSource(null, intent);
        super.onNewIntent(intent);
        // Reset after super so the shortcut dialog may show again for the new intent.
        widgetGuideShown = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Blurs the wallpaper behind the window in landscape orientation.
     */
    private void applyBlurBackground() {
        // Blurs whatever window this is called for; callers check floating mode and landscape
        // first.
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            android.util.Log.w(COMP_NAME, "preBlur context or view is null.");
            return;
        }
        Context context = this;
        // A decor view that is already measured is blurred at once; otherwise the work is posted
        // to the view's queue so it runs later, when a layout pass may have given the view a size.
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            applyBlurWithCallback(context, decorView);
        } else {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    applyBlurWithCallback(context, decorView);
                }
            });
        }
    }

    /**
     * Chains the steps: preCheckWallpaper loads the wallpaper and calls back on the UI thread, and
     * the callback hands the bitmap to applyWallpaperBlur.
     */
    private void applyBlurWithCallback(Context context, View view) {
        if (context != null && view != null) {
            preCheckWallpaper(context, new WallpaperCallback() {
                @Override
                public void onBitmapLoaded(Bitmap wallPaper) {
                    applyWallpaperBlur(context, view, wallPaper);
                }
            });
        } else {
            android.util.Log.w(COMP_NAME, "initBlur context or view is null.");
        }
    }

    /**
     * Sizes the blur from the view at call time; a zero width or height is only logged and the
     * blur still runs. Sampling 16 and radius 25 are fixed. The blur runs on a background executor
     * and the result is applied on the UI thread.
     */
    private void applyWallpaperBlur(Context context, View view, Bitmap wallPaper) {
        if (wallPaper == null) {
            android.util.Log.w(COMP_NAME, "resoleWallPaper bitmap is null.");
            return;
        }
        BlurFactor blurFactor = new BlurFactor();
        blurFactor.width = view.getWidth();
        blurFactor.height = view.getHeight();
        if (blurFactor.width <= 0 || blurFactor.height <= 0) {
            android.util.Log.w(COMP_NAME, "resoleWallPaper factor.width : "
                    + blurFactor.width + " factor.height : " + blurFactor.height);
        }
        blurFactor.sampling = 16;
        blurFactor.radius = 25;
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                if (context == null || view == null) {
                    android.util.Log.w(COMP_NAME, "resoleWallPaper Runnable context or view is null.");
                    return;
                }
                Bitmap tmpBitmap = null;
                // Any exception from the blur leaves tmpBitmap null, so the UI step only logs and
                // the old background stays.
                try {
                    tmpBitmap = BlurUtils.blur(context, wallPaper, blurFactor);
                } catch (Exception e) {
                    android.util.Log.e(COMP_NAME, "resoleWallPaper tmpBitmap null error : " + e.getMessage());
                }

                final Bitmap blurBitmap = tmpBitmap;
                ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null || view == null || blurBitmap == null) {
                            android.util.Log.w(COMP_NAME,
                                    "resoleWallPaper Runnable context  view  or blurBitmap is null.");
                        } else {
                            // The cached wallpaper is released before the new background is set;
                            // blurApplied is set only here, once a real bitmap exists.
                            clearBlur(false);
                            blurApplied = true;
                            Drawable drawable = new BitmapDrawable(context.getResources(), blurBitmap);
                            view.setBackground(drawable);
                        }

                    }
                });
            }
        });
    }

    /**
     * Releases the wallpaper manager's cached copy of the last wallpaper it loaded. With true it
     * also removes the decor background, which onDestroy does; the configuration and blur paths
     * pass false and keep it.
     */
    public void clearBlur(boolean clearBackground) {
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            android.util.Log.w(COMP_NAME, "clearBlur context or view is null.");
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        if (wallpaperManager != null) {
            wallpaperManager.forgetLoadedWallpaper();
        } else {
            android.util.Log.w(COMP_NAME, "clearBlur wallpaperManager is null.");
        }

        if (clearBackground) {
            decorView.setBackground(null);
        }
    }

    /**
     * Returns without calling back when the callback, the HybridView or its manager is missing; a
     * missing view also sets hybridViewReady to false so onHybridViewInit retries. On Android M
     * and later the wallpaper is loaded only after READ_EXTERNAL_STORAGE is granted through the
     * bridge, and below M it is loaded on a background executor. Either way the callback runs on
     * the UI thread and may get null.
     */
    public void preCheckWallpaper(Context context, final WallpaperCallback callback) {
        if (callback == null) {
            android.util.Log.e(COMP_NAME, "preCheckWallPaper error: onWallPagerCallback is null.");
            return;
        }

        HybridView hybridView = getHybridView();
        if (hybridView == null) {
            hybridViewReady = false;
            android.util.Log.e(COMP_NAME, "preCheckWallPaper error: hybridView is null.");
            return;
        }

        final HybridManager hybridManager = hybridView.getHybridManager();
        if (hybridManager == null) {
            android.util.Log.e(COMP_NAME, "preCheckWallPaper error: hybridManager is null.");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] requests = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            org.brivirel.bridge.c.SystemPermissionRequests.getInstance().request(hybridManager, requests, new org.brivirel.bridge.c.SystemPermissionCallback() {
                @Override
                public void onAllGranted() {
                    // The wallpaper is loaded on whatever thread delivers the grant; only the
                    // callback is moved to the UI thread.
                    final Bitmap wallPaper = loadWallpaper(context);
                    ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(wallPaper);
                        }
                    });
                }

                @Override
                public void onDenied(int requestCode, boolean neverAsk) {
                    android.util.Log.w(COMP_NAME, "preCheckWallPaper onPermissionReject.");
                    // Only request code 201 marks the permission as rejected; other denials are
                    // just logged.
                    if (requestCode == 201) {
                        permissionRejected = true;
                    }
                }
            });
        } else {
            org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                @Override
                public void run() {
                    final Bitmap wallPaper = loadWallpaper(context);
                    ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapLoaded(wallPaper);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null for a null context, for a failure, or when nothing could be read. With a live
     * wallpaper it decodes a fixed file under the data directory, using inScaled false so the
     * bitmap keeps its pixel size; otherwise it uses the static wallpaper drawable, but only when
     * that is a BitmapDrawable.
     */
    public Bitmap loadWallpaper(Context context) {
        Bitmap result = null;
        Drawable bmpDraw = null;
        if (context == null) {
            android.util.Log.w(COMP_NAME, "getWallPaper context is null.");
            return result;
        }

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            WallpaperInfo info = wallpaperManager.getWallpaperInfo();
            if (info != null) {
                String path = Environment.getDataDirectory() + "/bbkcore/background/livewallpaper.png";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                result = BitmapFactory.decodeFile(path, options);
            } else {
                bmpDraw = wallpaperManager.getDrawable();
                if (bmpDraw instanceof BitmapDrawable) {
                    BitmapDrawable bmd = (BitmapDrawable) bmpDraw;
                    result = bmd.getBitmap();
                }
            }
        } catch (Exception e) {
            android.util.Log.e(COMP_NAME, "getWallPaper error : " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onResume() {
        // The popup queue is told of the resume before super.onResume.
        PopupQueue.getInstance().onActivityResume(this);
        super.onResume();

        // A floating launch repeats the landscape blur on each resume unless the storage
        // permission was rejected.
        if (floatingLaunch && !permissionRejected) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyBlurBackground();
                updateNavigationBarColor(orientation);
            }
        }
        applyWindowColors();
        // Reports event code 0 on resume; onPause reports 1 and the page listener 2.
        AieHelper.reportAieEvent(getApplicationContext(), getPackage(), 0);
        String packageName = getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            ApplicationContext applicationContext = new ApplicationContext(getApplicationContext(), packageName);
            // Stamps the start of this foreground span; the next onPause adds the time from here
            // to the stored duration.
            AppPrefs.setUseRecordLaunchTime(applicationContext.preferences(), System.currentTimeMillis());
        } else {
            Logger.error(COMP_NAME, "onResume : pkg is empty " + packageName);
        }

        // The notification permission request and the privacy check run on every resume, after the
        // launch time is stamped.
        NotificationPermissionManager2.getInstance().requestNotificationPermission(this, getPackage());
        lastResumeTime = System.currentTimeMillis();
        showPrivacyUpdateNotification();
    }

    @Override
    public void onHybridViewInit() {
        super.onHybridViewInit();
        // A web app's root view, which the web delegate has just made, hides the loading page once its app is loaded.
        HybridView hybridView = getHybridView();
        if (hybridView != null) {
            View view = hybridView.getWebView();
            if (view instanceof WebRootView) {
                ((WebRootView) view).setLoadAppListener(new WebRootView.LoadAppListener() {
                    @Override
                    public void onAppLoaded() {
                        LauncherActivity.this.hideLoading();
                    }
                });
            }
        }
        // Retries the blur that preCheckWallpaper gave up on because no HybridView existed.
        // blurApplied is set before the asynchronous blur finishes, and the navigation bar is
        // recoloured for the orientation whenever blurApplied is true.
        if (floatingLaunch && !hybridViewReady) {
            hybridViewReady = true;
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                blurApplied = true;
                applyBlurBackground();
            }
            if (blurApplied) {
                updateNavigationBarColor(orientation);
            }
        }
    }

    @Override
    public void onApplicationCreate(RootView rootView, org.brivirel.model.BaseAppInfo info) {
        // Attaches the FAQ log to the page manager and gives feature statistics the package name
        // and its version code as a string; the root view is not used.
        FaqLogUtils.attachPageManager(this, info.getPackage());
        FeatureStatisticManager.getInstance().setPackageInfo(info.getPackage(), String.valueOf(info.getVersionCode()));
    }

    @Override
    protected void onPause() {
        // The popup queue hears of the pause before super.onPause, mirroring onResume.
        PopupQueue.getInstance().onActivityPause(this);
        super.onPause();
        AieHelper.reportAieEvent(getApplicationContext(), getPackage(), 1);
        // The duration is written on a background executor, so onPause does not wait for the
        // preference writes.
        org.brivirel.common.b.PlatformExecutors.background().post(() -> flushValidUse());
        // The FAQ log is released here when finishing, and again in onDestroy.
        if (isFinishing()) {
            FaqLogUtils.release(this);
        }
    }

    private void flushValidUse() {
        recordValidUseDuration();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Logger.debug(COMP_NAME, "PiP onPictureInPictureModeChanged: " + isInPictureInPictureMode);
        // Usage is reported before the player is fetched, so the timing does not depend on the
        // player.
        reportPipUsage(isInPictureInPictureMode);
        videoPlayer = RegisteredPlayerManager.get();
        if (isInPictureInPictureMode) {
            // enter PiP
            Logger.debug(COMP_NAME, "PiP enterPipMode dbSetResult: " + org.brivirel.d.LauncherClients.enterPip(this, getPackage()));
            pipControlReceiver = new PipControlReceiver();
            pipPlayerListener = new org.brivirel.widgets.video.PooledVideoPlayer.EventListener() {
                @Override
                public void onPlayerStateChanged(org.brivirel.widgets.video.PooledVideoPlayer player, int state) {
                    Logger.debug(COMP_NAME, "PiP onPlayerStateChanged: " + state);
                    // State 4 or 6 switches the actions to the play button, state 3 to the pause
                    // button; other states leave them as they are.
                    switch (state) {
                        case 4:
                        case 6:
                            setPipActions(false);
                            break;
                        case 3:
                            setPipActions(true);
                            break;
                    }
                }

                @Override
                public void onVideoSizeChanged(org.brivirel.widgets.video.PooledVideoPlayer player, int width, int height) {
                    Logger.debug(COMP_NAME, "PiP onVideoSizeChanged: " + width + "/" + height);
                    // Every size change resets the PiP aspect ratio to the video's width and
                    // height.
                    setPipAspectRatio(width, height);
                }

                @Override
                public void onAudioFocusChange(int focusChange) {
                }

                @Override
                public boolean onError(org.brivirel.widgets.video.PooledVideoPlayer player, int what, int extra,
                                       HashMap<String, Object> messageMap) {
                    return false;
                }

                @Override
                public void onBufferLevelChange(String resUri, String uri, int localBufferLevel, HashMap<String, Object> messageMap) {
                }

                @Override
                public void onLoadingChanged(org.brivirel.widgets.video.PooledVideoPlayer player, boolean isLoading, int loadType,
                                             int renderTimes) {
                }
            };
            // The receiver listens for the same action the PiP RemoteActions broadcast, so their
            // taps reach the video player.
            registerReceiver(pipControlReceiver, new IntentFilter("pip_video_control"));
            videoPlayer.addEventListener(pipPlayerListener);
        } else {
            // exit PiP
            Logger.debug(COMP_NAME, "PiP exitPipMode dbSetResult: " + org.brivirel.d.LauncherClients.exitPip(this, getPackage()));
            // Receiver and listener are released and nulled only if they exist, so leaving PiP
            // twice does nothing the second time.
            if (pipControlReceiver != null) {
                unregisterReceiver(pipControlReceiver);
                pipControlReceiver = null;
            }
            if (pipPlayerListener != null) {
                videoPlayer.removeEventListener(pipPlayerListener);
                pipPlayerListener = null;
            }
        }
    }

    /**
     * Builds backward, play or pause, and forward actions and sets them as the PiP parameters.
     * Each PendingIntent gets its own request code, 1 to 4, because intents that share an action
     * and differ only in extras would otherwise count as the same PendingIntent.
     */
    private void setPipActions(boolean isPlaying) {
        ArrayList<RemoteAction> list = new ArrayList<>();
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        // The actions carry fixed extras, so each PendingIntent is created immutable.
        int flag = PendingIntent.FLAG_IMMUTABLE;
        // The extra codes 101 to 104 are the ones PipControlReceiver switches on.
        list.add(new RemoteAction(Icon.createWithResource(this,
                com.vivo.hybrid.platform.adapter.R.drawable.pip_video_backward), "backward", "backward",
                PendingIntent.getBroadcast(this, 1,
                        new Intent().setAction("pip_video_control")
                                .putExtra("video_control_type", 101),
                        flag)
        ));
        // While playing the pause action (104) is offered, otherwise the play action (103).
        if (isPlaying) {
            list.add(new RemoteAction(Icon.createWithResource(this,
                    com.vivo.hybrid.platform.adapter.R.drawable.pip_video_pause), "pause", "pause",
                    PendingIntent.getBroadcast(this, 2,
                            new Intent().setAction("pip_video_control")
                                    .putExtra("video_control_type", 104),
                            flag)));
        } else {
            list.add(new RemoteAction(Icon.createWithResource(this,
                    com.vivo.hybrid.platform.adapter.R.drawable.pip_video_play), "play", "play",
                    PendingIntent.getBroadcast(this, 3,
                            new Intent().setAction("pip_video_control")
                                    .putExtra("video_control_type", 103),
                            flag)));
        }
        list.add(new RemoteAction(Icon.createWithResource(this,
                com.vivo.hybrid.platform.adapter.R.drawable.pip_video_forward), "forward", "forward",
                PendingIntent.getBroadcast(this, 4,
                        new Intent().setAction("pip_video_control")
                                .putExtra("video_control_type", 102),
                        flag)));
        builder.setActions(list);
        setPictureInPictureParams(builder.build());
    }

    /**
     * A width/height such as 1920/1080 sets a 16:9 window; a ratio beyond the platform's allowed
     * range, such as 100/1000, throws IllegalArgumentException, which is only logged, and the old
     * parameters stay.
     */
    private void setPipAspectRatio(int videoWidth, int videoHeight) {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        builder.setAspectRatio(new Rational(videoWidth, videoHeight));
        try {
            setPictureInPictureParams(builder.build());
        } catch (IllegalArgumentException ex) {
            Logger.warn(COMP_NAME, "PiP aspect ratio not applied: " + videoWidth + "/" + videoHeight, ex);
        }

    }


    /**
     * Runs on a background thread from onPause and skips packages with a pinned shortcut. The new
     * duration is now minus the stored launch time plus the stored duration, and it is written
     * back each time. Example: launch at 100000, pause at 106000 and 5000 already stored give
     * 11000, which reaches the default 10000 threshold, so the use count is set to 1 and the
     * updated flag to true once.
     */
    private void recordValidUseDuration() {
        String packageName = getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            ApplicationContext applicationContext = new ApplicationContext(
                    getApplicationContext(), packageName);
            if (!org.brivirel.l.PinnedShortcuts.isPinned(getApplicationContext(), packageName)) {
                SharedPreferences prefs = applicationContext.preferences();
                // The threshold comes from config key "validUseDuration", 10 seconds when absent.
                long validDuration = ConfigManager2.getInstance(getApplicationContext())
                        .getLong("validUseDuration", 10 * 1000L);
                long nowDuration = System.currentTimeMillis() - AppPrefs.getUseRecordLaunchTime(prefs)
                        + AppPrefs.getUseRecordFrontDuration(prefs);
                AppPrefs.setUseRecordFrontDuration(prefs, nowDuration);
                if (nowDuration >= validDuration && !validUseRecorded) {
                    AppPrefs.setUseRecordTimes(prefs, 1);
                    validUseRecorded = true;
                    AppPrefs.setUseRecordTimesUpdated(prefs, true);
                }
            }
        } else {
            Logger.error(COMP_NAME, "onPause : pkg is empty " + packageName);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The notification dialog is dismissed on every stop.
        NotificationPermissionManager2.getInstance().dismissDialogOnScreenOff(this);
        if (backPressedExit) {
            shortcutManager.dismiss();
        }
        // Starts one keep-alive thread for a package on the "pemNotKillWhiteList" config list, and
        // only if none is active.
        if (!notKillActive && needsPemNotKill()) {
            notKillThread = new HandlerThread("pemServiceWorkInHybrid");
            Runnable noKillTask = new Runnable() {
                @Override
                public void run() {
                    Logger.debug(COMP_NAME, "onStop, noteNotKill");
                    PemServiceManager.getInstance().noteNoKill(getApplicationContext(), true, 30);
                    // The task reposts itself every 29 minutes (1,740,000 ms), one less than the
                    // value 30 it passes to noteNoKill, until onDestroy removes it.
                    notKillHandler.postDelayed(this, (30 - 1) * 60 * 1000);
                }
            };
            notKillThread.start();
            notKillHandler = new Handler(notKillThread.getLooper());
            notKillHandler.post(noKillTask);
            notKillActive = true;
        }
        // Feature statistics are reported 5000 ms after the stop, on the io executor.
        org.brivirel.common.b.PlatformExecutors.io().schedule(() -> releaseCallbacks(), 5000L);
    }

    private void releaseCallbacks() {
        FeatureStatisticManager.getInstance().report(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An activity destroyed while still in PiP moves its task to the back.
            if (isInPictureInPictureMode()) {
                moveTaskToBack(true);
            }
        }

        BackViewManager.getInstance().release();

        // Removes the provider registered in onCreate under the same key.
        ProviderManager.getDefault().removeProvider("install_loading_status");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (engineListener != null) {
            HapEngine.getInstance(getPackage()).getApplicationContext()
                    .removePageListener(engineListener);
            engineListener = null;
        }

        noticeManager.unregister();
        shortcutManager.dismiss();
        NotificationPermissionManager2.getInstance().dismissDialog(this);
        // blurApplied is reset first, and clearBlur(true) drops both the wallpaper cache and the
        // blurred background.
        if (blurApplied) {
            blurApplied = false;
            clearBlur(true);
        }
        FaqLogUtils.release(this);
        PopupQueue.getInstance().onActivityDestroy(this);
        PointsManager.getInstance().unregisterLoginListener(this);
        AppDownloadStateManager.getInstance().setGlobalDownloadListener(null);

        if (notKillActive) {
            if (notKillHandler != null) {
                // Pending keep-alive repeats are removed before the final unbind is posted, so no
                // renewal can run after it; quitSafely lets that unbind finish before the thread
                // ends.
                notKillHandler.removeCallbacksAndMessages(null);
                notKillHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(COMP_NAME, "onDestroy, move out from NotKillWhiteList");
                        PemServiceManager.getInstance().noteNoKillAndUnbind(getApplicationContext(), false, 0);
                        notKillThread.quitSafely();
                    }
                });
            }
        }

        // Covers a destroy that happens while PiP is still active.
        if (pipControlReceiver != null) {
            unregisterReceiver(pipControlReceiver);
        }
        if (pipPlayerListener != null) {
            videoPlayer.removeEventListener(pipPlayerListener);
            pipPlayerListener = null;
        }

        errorPageView = null;
    }

    @Override
    public void unBlockPopupQueue() {
        // Forwards the request to the popup queue as an app-background event.
        PopupQueue.getInstance().onAppBackground();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        Logger.info(COMP_NAME, "onBackPressed");
        // All back handling goes through recordStartTime, which also marks the exit for onStop.
        recordStartTime();
    }

    /**
     * Runs the base back handling, then sets backPressedExit so onStop dismisses the shortcut
     * popup.
     */
    public void recordStartTime() {
        super.onBackPressed();
        backPressedExit = true;
    }

    /**
     * @return true when the back press is consumed by showing the shortcut dialog
     */
    @Override
    protected boolean consumeBackPress(String pkg) {
        // Consumes the back press only when launchFailed is not set, the app has not asked for a shortcut
        // itself, the package is the running one, and ExitDialogUtils agrees the dialog should show.
        if (!launchFailed && !isShortcutBlocked && !TextUtils.isEmpty(pkg)
                && TextUtils.equals(pkg, getRunningPackage())) {
            // appStartTime, an inherited field, is handed to ExitDialogUtils with the package.
            boolean shouldShow = ExitDialogUtils.shouldShowExitDialog(this, pkg,
                    appStartTime);
            if (!shouldShow) {
                return false;
            }

            showShortcutDialog(pkg, "exitApp");
            return true;
        }
        return false;
    }

    /**
     * Returns false without a dialog while the widget guide dialog is showing or was shown, when
     * the activity is finishing or destroyed, after a failed launch, or when pkg is not the
     * running package. The dialog cannot be cancelled, and either button finishes the activity
     * after the result is reported.
     */
    public boolean showShortcutDialog(String pkg, final String source) {
        if (widgetGuideDialog != null && widgetGuideDialog.isShowing() || widgetGuideShown) {
            Logger.debug(COMP_NAME, "mWidgetGuideDialog is showing or shown");
            return false;
        }
        if (isFinishing() || isDestroyed() || launchFailed || TextUtils.isEmpty(pkg)
                || !TextUtils.equals(pkg, getRunningPackage())) {
            return false;
        }
        VAlertDialogBuilder builder = new VAlertDialogBuilder(this, com.vivo.hybrid.platform.adapter.R.style.Custom_Vigour_VDialog_Alert_Mark)
                .setIcon(com.vivo.hybrid.platform.adapter.R.drawable.quick_summary_icon)
                .setTitle(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_title)
                .setVigourMessageFirst(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_msg)
                .setVigourCheckBoxMessage(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_silent)
                .setCancelable(false);
        VCheckBox checkBox = (VCheckBox) builder.getVigourCheckBox();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Force-dark is turned off for the checkbox on Android Q and later.
            checkBox.setForceDarkAllowed(false);
        }
        final String packageName = pkg;
        DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LauncherActivity launcherActivity = LauncherActivity.this;
                // The click handler reports with getPackage() rather than the pkg argument.
                String packageName = launcherActivity.getPackage();
                boolean isNoMoreTip = false;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    org.brivirel.ShortcutPromptStatistics.getInstance().recordPromptAccept(packageName, source);
                    ShortcutUtils.onAddShortcut(launcherActivity);
                    ExitDialogUtils.recordExitDialogAgree(launcherActivity);
                } else {
                    // The checkbox is only read on the negative button; checked, it records that
                    // the exit dialog is forbidden.
                    isNoMoreTip = checkBox.isChecked();
                    if (isNoMoreTip) {
                        ExitDialogUtils.recordExitDialogForbidden(launcherActivity);
                    }
                }
                ExitDialogUtils.reportDesktopAddResult(launcherActivity, launcherActivity.getPackage(), which, isNoMoreTip);
                launcherActivity.finish();
            }
        };
        builder.setPositiveButton(com.vivo.hybrid.platform.adapter.R.string.vivo_dlg_shortcut_add, dialogButtonClickListener)
                .setNegativeButton(com.vivo.hybrid.platform.adapter.R.string.vivo_dlg_shortcut_no, dialogButtonClickListener);
        VAlertDialog builderDialog = builder.create();
        final Activity activity = this;
        // Shown state and show event are recorded when the dialog actually appears, not when it is
        // built.
        builderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ExitDialogUtils.recordExitDialogShown(activity, packageName);
                ExitDialogUtils.reportExitDialogShow(activity, packageName);
            }
        });
        builderDialog.show();
        return true;
    }

    /**
     * The app called the shortcut API itself in this launch: the platform's own offer of a desktop
     * shortcut (the exit dialog) is not made again.
     */
    public void setShortcutInvoked(boolean invoked) {
        setShortcutBlocked(invoked);
    }

    /**
     * Dismisses and drops the widget guide dialog; releaseResources calls it after the base
     * release.
     */
    public void releaseAds() {
        if (widgetGuideDialog != null) {
            widgetGuideDialog.dismiss();
            widgetGuideDialog = null;
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        releaseAds();
    }

    @Override
    public boolean isAppRunning() {
        // Returns the inherited appRunning field unchanged.
        return appRunning;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shortcut popup sees every activity result after the base class has.
        shortcutManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getRunningPackage() {
        return super.getRunningPackage();
    }

    @Override
    protected boolean onLaunchFailed(int errCode, AppPreviewInfo info) {
        // The message is set before the branch, so every failure code gets one; 500 gives
        // "500-Launcher Failed".
        errorMessage = String.format("%d-%s", errCode, "Launcher Failed");
        // 10000008 skips super.onLaunchFailed and goes straight to showLaunchFailure(). In postAppInfoEvent that code is
        // reported with shelf_status "2".
        if (errCode == 10000008) {
            markAppOffShelf();
            return showLaunchFailure(errCode, info);
        } else {
            return super.onLaunchFailed(errCode, info);
        }
    }

    @Override
    protected void loadAppPage(RouteRequest.PageRoute uri) {
        // Clears the previous error state before super.loadAppPage, so a new load does not inherit an old
        // error page or feedback message.
        errorMessage = "";
        errorPageShown = false;
        errorPageView = null;
        super.loadAppPage(uri);
    }

    @Override
    protected void reloadAppPage(RouteRequest.PageRoute uri) {
        // Same reset as loadAppPage, so a reload does not inherit the old error page or message.
        errorMessage = "";
        errorPageShown = false;
        errorPageView = null;
        super.reloadAppPage(uri);
    }

    @Override
    protected void showNotFoundPage(Bundle savedInstanceState) {
        // Leaves fullscreen and restyles the status bar before drawing the not-found page.
        exitFullscreen();
        applyStatusBarStyle();
        errorPageView = new ErrorPagePresenter(this, getPackage(), "page not found");
        // The close button finishes the activity; showPage gets whether a saved state exists.
        errorPageView.setErrorCode(404)
                .setPrimaryListener(view -> onCloseClicked(view))
                .setQuaternaryListener(feedbackListener)
                .showPage(savedInstanceState != null);

        errorMessage = String.format("%d-%s", 404, "Page Not Found");
        errorPageShown = true;
        // Failure type "1.4" is reported without a shelf_status, since postAppInfoEvent only adds
        // one for 301 and 10000008.
        postAppInfoEvent("1.4");
        FaqLogUtils.log("pageNotFound", "code=" + "1.4" + ", msg=" + errorMessage);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    protected boolean showLoadingFailed(int errCode) {
        // Title, app view and window style change before the duplicate check, so they are applied
        // even when a failed view already exists.
        setTitle(" ");
        setAppViewHidden(true);
        exitFullscreen();
        applyStatusBarStyle();
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        View failedView = rootView.findViewById(com.vivo.hybrid.platform.adapter.R.id.loading_failed_view);
        // A second call while the loading_failed_view is present returns false instead of stacking
        // another page.
        if (failedView != null) {
            Logger.info(COMP_NAME, "failedView is showing");
            return false;
        }
        // Code 300 gets the network page and an empty errorMessage; any other code gets the
        // page-error view and, for 502, "502-Retriable Failed".
        if (errCode == 300) {
            showNetworkUnavailableView(errCode);
        } else {
            showPageErrorView(errCode);
        }

        if (errCode == 300) {
            errorMessage = "";
        } else {
            errorMessage = String.format("%d-%s", errCode, "Retriable Failed");
        }
        FaqLogUtils.log("pageNotFound", "code=" + errCode + ", msg=" + errorMessage);
        errorPageShown = true;
        return true;
    }

    /**
     * Falls back to the EXTRA_APP intent extra when getPackage() is empty. shelf_status is "1" for
     * "301" and "2" for "10000008", and is left out for any other code.
     */
    private void postAppInfoEvent(String errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("failure_type", errorCode);
        String packageName = getPackage();
        if (TextUtils.isEmpty(packageName) && getIntent() != null) {
            packageName = getIntent().getStringExtra("EXTRA_APP");
        }
        params.put("package", packageName);
        if (!TextUtils.isEmpty(errorCode)) {
            if (errorCode.equals(String.valueOf(301))) {
                params.put("shelf_status", "1");
            } else if (errorCode.equals(String.valueOf(10000008))) {
                params.put("shelf_status", "2");
            }

        }
        StatisticsReporter.reportEvent(this.getBaseContext(), "00076|022", params, true);
    }

    private void initExitPopupAd(String errorCode) {
        // The cache entry is looked up on the calling thread; the map is filled and reported later
        // on ScheduleWorker.
        final org.brivirel.cache.InstalledPackage entry = org.brivirel.cache.PackageCache.getInstance(getApplicationContext()).getCachedPackage(getPackage());
        final Map<String, String> map = new HashMap<>();
        map.put("failure_type", errorCode);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Without a cache entry the package comes from EXTRA_APP, and null is stored if
                // that is empty. rpk_version stays null unless entry.hasManifest() is true and app info is
                // present. The report runs on ScheduleWorker.
                if (entry == null || TextUtils.isEmpty(entry.getPackage())) {
                    if (TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_APP"))) {
                        map.put("package", null);
                    } else {
                        map.put("package", getIntent().getStringExtra("EXTRA_APP"));
                    }
                    map.put("rpk_version", null);
                } else {
                    map.put("package", entry.getPackage());
                    map.put("rpk_version", null);
                    if (entry.hasManifest()) {
                        org.brivirel.model.BaseAppInfo appInfo = entry.readAppInfo();
                        if (appInfo != null) {
                            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
                        }
                    }
                }
                StatisticsReporter.reportTrace(LauncherActivity.this.getBaseContext(), 1, "037|001|01|022", map, true);
            }
        };
        ScheduleWorker.post(runnable);
    }

    /**
     * Wraps reportTrace with the application context.
     */
    private void reportEvent(int i, String eventId, Map<String, String> params, boolean onAction) {
        StatisticsReporter.reportTrace(this.getApplicationContext(), i, eventId, params, onAction);
    }

    /**
     * Codes 111 and 109 get their own pages. Any other code asks "getHybridApp" for the app first
     * and always returns true, even while that answer is pending.
     */
    @Override
    protected boolean showLaunchFailure(int errCode, AppPreviewInfo info) {
        setTitle(" ");
        setAppViewHidden(true);
        exitFullscreen();
        applyStatusBarStyle();
        if (errCode == 111) {
            showCompatFailView(errCode);
        } else if (errCode == 109) {
            showCertificateChangeView(errCode);
        } else {
            Request request = new Request("getHybridApp");
            request.addParam("packageName", getPackage());
            Hybrid.execute(this, request, new Hybrid.Callback() {
                @Override
                public void callback(int code, String result) {
                    // A zero code with appType 2 and error 301 only restores the window and shows
                    // no page. A missing appType counts as 1, and a non-zero code, empty result or
                    // unparsable JSON all end in setAppType: {"appType":2} with 301 shows nothing,
                    // while with 302 it shows the page.
                    if (code == 0 && !TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int appType = jsonObject.optInt("appType", 1);
                            if (appType == 2 && errCode == 301) {
                                restoreWindow(errCode);
                                return;
                            }

                        } catch (JSONException e) {
                            Logger.info(COMP_NAME, "get app error :" + e.getMessage());
                        }
                    }
                    setAppType(errCode);
                }
            });
        }
        return true;
    }

    /**
     * Builds the "appSold" page with exit, relaunch, centre and feedback buttons, and sets
     * errorMessage to "code-App Old Out", for example "301-App Old Out", which is reported with
     * shelf_status "1".
     */
    public void setAppType(int errCode) {
        Logger.info(COMP_NAME, "setAppSoldOutView " + errCode);
        errorPageView = new ErrorPagePresenter(this, getPackage(), "appSold");
        errorPageView.setErrorCode(errCode)
                .setPrimaryListener(view -> onExitClicked(view))
                .setSecondaryListener(view -> onRelaunchClicked(errCode, view))
                .setTertiaryListener(view -> openQuickAppCenter(view))
                .setQuaternaryListener(feedbackListener)
                .show();
        errorMessage = String.format("%d-%s", errCode, "App Old Out");
        errorPageShown = true;
        postAppInfoEvent(String.valueOf(errCode));
        FaqLogUtils.log("pageNotFound", "code=" + errCode + ", msg=" + errorMessage);
    }

    private void onExitClicked(View view) {
        finish();
    }

    /**
     * A package that is not cached goes through relaunch(). A cached one only restores the window with
     * getLastErrorCode().
     */
    private void onRelaunchClicked(int code, View view) {
        boolean isCached = org.brivirel.cache.PackageCache.getInstance(this).isInstalled(this.getPackage());
        if (!isCached) {
            relaunch();
        } else {
            restoreWindow(getLastErrorCode());
        }
        Map<String, String> extra = new HashMap<String, String>();
        // The source is the "runtime.source" system property, which may be null.
        extra.put("source", System.getProperty("runtime.source"));
        ((org.brivirel.statistics.StatisticsProvider) ProviderManager.getDefault().getProvider("statistics")).reportEventParams(getPackage(), "app", "relaunch", extra);
        // The retry is reported with the code of the page that offered it.
        initExitPopupAd(String.valueOf(code));
    }

    /**
     * Reports event 2 with the package, then opens the fixed hap URI in a new task, limited to
     * this app's own package; any failure, including a missing activity, is logged and ignored.
     */
    private void openQuickAppCenter(View view) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("package", this.getPackage());
            reportEvent(2, "048|002|01|022", params, false);
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("hap://app/com.quickapp.center/?__SRC__={packageName:com.vivo.hybrid, type:popup_tocenter_click}"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.vivo.hybrid");
            startActivity(intent);
        } catch (Exception e) {
            Logger.warn(COMP_NAME, "can not open quick app center", e);
        }
    }

    /**
     * Only clears the fullscreen flags; no page is drawn.
     */
    private void restoreWindow(int errCode) {
        exitFullscreen();
    }


    /**
     * show network not available error view
     */
    private void showNetworkUnavailableView(int errCode) {
        // The exit button uses the inherited exitClickListener.
        errorPageView = new ErrorPagePresenter(this, getPackage(), "network unavailable");
        errorPageView.setErrorCode(errCode)
                .setPrimaryListener(exitClickListener)
                .setSecondaryListener(view -> retryOnNetwork(errCode, view))
                .setQuaternaryListener(feedbackListener)
                .show();
    }

    /**
     * Retries only while the network is available, but reports the retry attempt either way.
     */
    private void retryOnNetwork(int errCode, View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            retryClickListener.onClick(view);
        } else {
            Logger.info(COMP_NAME, "refresh fail for network not available");
        }
        initExitPopupAd(String.valueOf(errCode));
    }

    private void showPageErrorView(int errCode) {
        errorPageView = new ErrorPagePresenter(this, getPackage(), "page error");
        errorPageView.setErrorCode(errCode)
                .setPrimaryListener(exitClickListener)
                .setSecondaryListener(view -> retryPageError(errCode, view))
                .setQuaternaryListener(feedbackListener)
                .show();
    }

    private void retryPageError(int errCode, View view) {
        // Same rule as retryOnNetwork: retry with a network, report in both cases.
        if (NetworkUtils.isNetworkAvailable(this)) {
            retryClickListener.onClick(view);
        } else {
            Logger.info(COMP_NAME, "refresh fail for network not available");
        }
        initExitPopupAd(String.valueOf(errCode));
    }

    /**
     * show engine compat not available error view
     */
    private void showCompatFailView(int errCode) {
        errorPageView = new ErrorPagePresenter(this, getPackage(), "engine version old");
        // The upgrade button starts the check and the exit button finishes the activity.
        errorPageView.setErrorCode(errCode)
                .setSecondaryListener(view -> checkUpgradeClicked(errCode, view))
                .setPrimaryListener(view -> onCompatExitClicked(view))
                .setQuaternaryListener(feedbackListener)
                .show();

        errorMessage = String.format("%d-%s", errCode, "Compat Fail");
        errorPageShown = true;
        postAppInfoEvent(String.valueOf(errCode));
        FaqLogUtils.log("pageNotFound", "code=" + errCode + ", msg=" + errorMessage);
    }

    /**
     * Sends "checkUpgrade" with byUser true and no callback, then reports the attempt with the
     * page's code.
     */
    private void checkUpgradeClicked(int errCode, View view) {
        Request request = new Request("checkUpgrade");
        request.addParam("byUser", true);
        Hybrid.execute(this, request, null);
        initExitPopupAd(String.valueOf(errCode));
    }

    private void onCompatExitClicked(View view) {
        finish();
    }

    /**
     * show package certificate changed error view
     */
    private void showCertificateChangeView(int errCode) {
        // The retry button drops the cached package and relaunches; the exit button finishes.
        errorPageView = new ErrorPagePresenter(this, getPackage(), "package certificate changed");
        errorPageView.setErrorCode(errCode)
                .setPrimaryListener(view -> onCertificateExitClicked(view))
                .setSecondaryListener(view -> onCertificateRetryClicked(errCode, view))
                .setQuaternaryListener(feedbackListener)
                .show();
        errorMessage = String.format("%d-%s", errCode, "Certificate Change");
        errorPageShown = true;
        postAppInfoEvent(String.valueOf(errCode));
        FaqLogUtils.log("pageNotFound", "code=" + errCode + ", msg=" + errorMessage);
    }

    private void onCertificateExitClicked(View view) {
        finish();
    }

    /**
     * reloadPending makes the next loading view start in its reload state. The package's cache
     * entry is handled by removePackage before relaunch() runs.
     */
    private void onCertificateRetryClicked(int errCode, View view) {
        reloadPending = true;
        org.brivirel.cache.PackageCache.getInstance(getApplicationContext()).removePackage(getPackage());
        relaunch();
        // The retry is reported after relaunch() has been called.
        initExitPopupAd(String.valueOf(errCode));
    }

    /**
     * Sets the fullscreen flag on the window and on the decor view. setSystemUiVisibility replaces
     * all bits, so a later applyStatusBarStyle drops this SYSTEM_UI_FLAG_FULLSCREEN bit while the
     * window's FLAG_FULLSCREEN stays.
     */
    private void enterFullscreen() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Landscape gets the transparent colour resource so the blurred background shows through; any
     * other orientation gets white.
     */
    private void updateNavigationBarColor(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setNavigationBarColor(getResources().getColor(com.vivo.hybrid.platform.adapter.R.color.color_about_transparent));
        } else {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
    }

    /**
     * On Android M and later the layout extends under a transparent status bar, with dark status
     * icons outside night mode. Earlier versions only get a translucent status bar.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!org.brivirel.runtime.NightModes.isNightMode()) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Clears the window flag and only the fullscreen bit of the decor view, keeping its other
     * system UI bits.
     */
    private void exitFullscreen() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Needs an EXTRA_PATH extra and an ad channel matched from that path and the launch source's
     * package, which is "" when the source cannot be parsed. The back view shows only when both
     * backUrl and buttonName are set, and its click finishes the activity; onDestroy releases it.
     */
    private void showFloatingBackAd() {
        String path = getIntent().getStringExtra("EXTRA_PATH");
        if (TextUtils.isEmpty(path)) {
            Logger.info(COMP_NAME, "path is null");
            return;
        }
        org.brivirel.e.LaunchSource appSource = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        String source = "";
        if (appSource != null) {
            source = appSource.getPackageName();
        }

        BackButtonUtils.AdChannelInfo adChannelInfo =
                BackButtonUtils.matchAdChannel(getApplicationContext(), path, source);
        if (adChannelInfo == null) {
            Logger.info(COMP_NAME, "adChannelInfo is null");
            return;
        }
        if (TextUtils.isEmpty(adChannelInfo.backUrl) || TextUtils.isEmpty(adChannelInfo.buttonName)) {
            Logger.info(COMP_NAME, "btnName or backUrl  is null");
        } else {
            BackViewManager.getInstance().show(this, adChannelInfo, getPackage(), source, new BackViewManager.BackClickCallback() {
                @Override
                public void onBackClicked() {
                    finish();
                }
            });
        }
    }

    /**
     * Despite its name, it sets up the points view. It stops at the first missing HybridView,
     * manager, context or app info, or a missing display style; it also stops when the package is
     * on the offline list for "1", when pointsIcon is "false", for device kinds 1 and 2, or below
     * Android M. A missing pointsIcon value does not stop it, and the view is built only when a
     * PointsProvider is stored.
     */
    public void unregisterPreviewListener() {
        HybridView wrapper = getHybridView();
        if (wrapper == null) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView error: hybridView is null.");
            return;
        }

        HybridManager hybridManager = wrapper.getHybridManager();
        if (hybridManager == null) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView error: hybridManager is null.");
            return;
        }

        ApplicationContext context = hybridManager.getHapContext();
        if (context == null) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView error: ApplicationContext is null.");
            return;
        }

        String packageName = context.getPackage();
        if (PointsManager.getInstance().isInOfflineList(this,
                packageName, "1")) {
            android.util.Log.i(COMP_NAME, "setPointsEntranceView error: points is in offline list");
            return;
        }

        final org.brivirel.model.BaseAppInfo appInfo = context.appInfo();
        if (appInfo == null) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView error: AppInfo is null.");
            return;
        }

        if (appInfo.getDisplayInfo() == null
                || appInfo.getDisplayInfo().getDefaultStyle() == null) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView error: DisplayInfo or DefaultStyle is null.");
            return;
        }

        String value = appInfo.getDisplayInfo().getDefaultStyle().getString("pointsIcon");
        if ("false".equals(value)) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView isShowPointsIcon false");
            return;
        }

        int deviceKind = DeviceInfo.getDeviceKind();
        if (deviceKind == 1
                || deviceKind == 2
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            android.util.Log.w(COMP_NAME, "setPointsEntranceView device is not support");
            return;
        }

        PointsProvider pointsProvider = (PointsProvider) ObjectStore.getInstance().get("PointsProvider");
        if (pointsProvider != null) {
            pointsProvider.initPointsView(this, appInfo);
        }
    }

    @Override
    protected org.brivirel.LauncherActivity.BaseShortcutDialogFragment createShortcutDialog() {
        return new ShortcutDialogFragment();
    }

    /**
     * The dialog fragment variant of the exit shortcut prompt; it records the same statistics as
     * showShortcutDialog and finishes the activity on either button.
     */
    public static class ShortcutDialogFragment extends org.brivirel.LauncherActivity.BaseShortcutDialogFragment {
        @Override
        protected Dialog createDialog(String pkg, org.brivirel.cache.InstalledPackage detail) {
            return createRemindDialog(pkg, detail);
        }

        protected ShortcutRemindDialog createRemindDialog(String pkg, final org.brivirel.cache.InstalledPackage detail) {
            ShortcutRemindDialog dialog = new ShortcutRemindDialog(getActivity()) {
                @Override
                protected void onInit(Context context) {
                    super.onInit(context);
                    // The window is positioned by StatusBarUtils once the dialog is initialised.
                    StatusBarUtils.setDialogPosition(context, getWindow());
                }
            };
            dialog.setTitle(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_title);
            Window dialogWindow = dialog.getWindow();

            // With accessibility on, Android P and later announce the dialog pane with its own
            // title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (SystemPropertiesUtils.isAccessibilityEnabled(getActivity().getApplicationContext())) {
                    if (dialogWindow != null) {
                        dialogWindow.getDecorView().setAccessibilityPaneTitle(getString(com.vivo.hybrid.platform.adapter.R.string.dialog_popup_broadcast_desc));
                    }
                }
            }
            dialog.setRemindMessage(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_msg);
            dialog.addButton(DialogInterface.BUTTON_POSITIVE,
                    getString(com.vivo.hybrid.platform.adapter.R.string.vivo_dlg_shortcut_add), this);
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(com.vivo.hybrid.platform.adapter.R.string.vivo_dlg_shortcut_no), this);
            dialog.setRemindIcon((Uri) null);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The first back key event, with repeat count 0, is consumed; with
                    // setCancelable(false) this leaves the buttons to close the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            final String source = pkg;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ExitDialogUtils.recordExitDialogShown(getContext(), source);
                    ExitDialogUtils.reportExitDialogShow(getContext(), source);
                }
            });
            // The no-more-tip checkbox starts unchecked.
            dialog.setNoMoreTipCheckBox(false,
                    getString(com.vivo.hybrid.platform.adapter.R.string.remind_dlg_shortcut_silent));
            setCancelable(false);
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LauncherActivity activity = (LauncherActivity) getActivity();
            String packageName = activity.getPackage();
            boolean isNoMoreTip = false;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // source here is an inherited field, not the local set from pkg in
                // createRemindDialog.
                org.brivirel.ShortcutPromptStatistics.getInstance().recordPromptAccept(packageName, source);
                ShortcutUtils.onAddShortcut(activity);
                ExitDialogUtils.recordExitDialogAgree(getContext());
            } else {
                // The dialog is read through the inherited dialog field, cast to
                // ShortcutRemindDialog to read the checkbox.
                isNoMoreTip = ((ShortcutRemindDialog) this.dialog).isNoMoreTipChecked();
                if (isNoMoreTip) {
                    ExitDialogUtils.recordExitDialogForbidden(getContext());
                }
            }

            ExitDialogUtils.reportDesktopAddResult(activity, activity.getPackage(), which, isNoMoreTip);
            activity.finish();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }

    /**
     * Five empty subclasses give five distinct activity classes with identical behaviour.
     */
    public static class Launcher0 extends LauncherActivity {
    }

    public static class Launcher1 extends LauncherActivity {
    }

    public static class Launcher2 extends LauncherActivity {
    }

    public static class Launcher3 extends LauncherActivity {
    }

    public static class Launcher4 extends LauncherActivity {
    }

    /**
     * Empty and without a super call, so the superclass handling of this event does not run.
     */
    @Override
    public void onMovedToDisplay(int displayId, Configuration configuration) {

    }

    /**
     * Also empty without a super call; focus changes are ignored here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Returns the last resume timestamp, 0 before the first resume.
     */
    public long applyFitScreen() {
        return lastResumeTime;
    }

    /**
     * Called on the UI thread, possibly with a null bitmap when the wallpaper could not be read.
     */
    interface WallpaperCallback {
        void onBitmapLoaded(Bitmap wallPaper);
    }

    public NotificationPermissionManager2.NotificationDialog getLaunchSource() {
        return popupListener;
    }

    /**
     * Stores the dialog and, when a snackbar exists whose Dialog is non-null, attaches that Dialog
     * to it.
     */
    public void setNotificationDialog(NotificationPermissionManager2.NotificationDialog dialog) {
        popupListener = dialog;
        HybridSnackbar requestNotificationDialog = SnackBarPopup.getSnackBar();
        if (dialog != null && requestNotificationDialog != null) {
            Dialog realDialog = requestNotificationDialog.getDialog();
            if (realDialog != null) {
                dialog.setDialog(realDialog);
            }
        }
    }

    /**
     * 判断当前版本，是否需要告知用户隐私协议更新的通知
     */
    public void showPrivacyUpdateNotification() {
        if (HybridUtils.isPrivacyVersionCurrent(this)) {
            Logger.debug(COMP_NAME, "showPrivacyNoti,match version");
            return;
        }
        // Returns early only when the pre-switch flag is false and the show count is 0; otherwise
        // it posts the notification.
        if (!AppPrefs.isPreUeipSwitchV3(this)) {
            if (AppPrefs.getShowUeipV3(this) == 0) {
                Logger.debug(COMP_NAME, "showPrivacyNoti,ueip not shown");
                return;
            }
        }
        Logger.debug(COMP_NAME, "show privacy update notification");
        // The notification opens a detail screen inside this app's own package, with the
        // launcher's class name as source.
        Intent intent = new Intent("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL");
        intent.setPackage(getPackageName());
        intent.putExtra("source", LauncherActivity.class.getSimpleName());
        if (SystemPropertiesUtils.isWideScreenDevice()) {
            intent.putExtra("wide_screen_fit_mode", WideScreenHelper.getWideScreenFitMode());
        }
        // FLAG_UPDATE_CURRENT makes a later post replace the extras of the earlier PendingIntent
        // with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(com.vivo.hybrid.platform.adapter.R.string.privacy_noti_title))
                .setStyle(new Notification.BigTextStyle().bigText(getString(com.vivo.hybrid.platform.adapter.R.string.privacy_noti_content)))
                .setContentText(getString(com.vivo.hybrid.platform.adapter.R.string.privacy_noti_content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setShowWhen(false);
        double systemVersion = SystemPropertiesUtils.getOsVersion();
        // An unknown OS version (-1.0) or a version below 9 uses a ticker and a plain small icon,
        // which is the app icon up to Android M. Newer versions pass the summary icon through
        // extras with a transparent small icon.
        if (systemVersion == -1.0 || systemVersion < 9.0) {
            builder.setTicker(getPackage() + ":" + getString(com.vivo.hybrid.platform.adapter.R.string.hybrid_app_name));
            builder.setSmallIcon(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? getApplicationInfo().icon : com.vivo.hybrid.platform.adapter.R.drawable.quick_summary_icon);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", com.vivo.hybrid.platform.adapter.R.drawable.quick_summary_icon);
            builder.setExtras(bundle).setSmallIcon(com.vivo.hybrid.platform.adapter.R.drawable.quick_small_icon_transparent);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later the channel is created before posting, because a notification
        // without a channel is not shown there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel.system.notification", getResources().getString(com.vivo.hybrid.platform.adapter.R.string.features_notification_channel_default), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder.setChannelId(("channel.system.notification"));
        }
        // Id 0 is fixed, so each post replaces the previous privacy notification.
        manager.notify(0, builder.getNotification());
        // Stores the privacy version marker in Settings.Secure after posting.
        Settings.Secure.putInt(this.getContentResolver(), "hybrid_privacy_version", 20240709);

    }

    /**
     * True only when the running package appears as a string in the config's "pemNotKillWhiteList"
     * array; a missing or empty list gives false, and entries that fail to read are logged and
     * skipped.
     */
    private boolean needsPemNotKill() {
        String packageName = getRunningPackage();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        JSONArray jsonArray = ConfigManager2.getInstance(this).getJSONArray("pemNotKillWhiteList");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return false;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (TextUtils.equals(packageName, jsonArray.getString(i))) {
                    return true;
                }
            } catch (JSONException e) {
                Logger.error(COMP_NAME, "needSetPemNotKill running error: " + e.toString());
            }
        }
        return false;
    }

    private class PipControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("pip_video_control".equals(intent.getAction())) {
                    // Without the extra the type defaults to 100, which matches no case and does
                    // nothing.
                    int controlType = intent.getIntExtra("video_control_type", 100);
                    switch (controlType) {
                        case 103:
                            Log.d(COMP_NAME, "PiP play");
                            videoPlayer.startPipVideo();
                            break;
                        case 104:
                            Log.d(COMP_NAME, "PiP pause");
                            videoPlayer.pausePipVideo();
                            break;
                        // 102 calls seekPipVideo with 15000 and 101 with -15000, the codes set by
                        // the forward and backward actions in setPipActions.
                        case 102:
                            Log.d(COMP_NAME, "PiP forward");
                            videoPlayer.seekPipVideo(15000L);
                            break;
                        case 101:
                            Log.d(COMP_NAME, "PiP backward");
                            videoPlayer.seekPipVideo(-15000L);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
