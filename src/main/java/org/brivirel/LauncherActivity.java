package org.brivirel;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.brivirel.bridge.RouteUri;
import org.brivirel.bridge.RouteRequest;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.AppPreviewInfo;
import org.brivirel.distribution.PreviewInfo;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.source.AppSource;
import org.dornetor.bridge.view.impl.HybridViewImpl;


/**
 * The activity the platform launches an app in. It reads the app, its page and source from the
 * launch intent, resolves the launch mode from the app's install state (0: install first, 1: the
 * cached package runs while its update installs, 2: ready), has the package installed through
 * DistributionManager and hands preview info, progress, readiness and errors to the subclass hooks.
 */
public class LauncherActivity extends RuntimeActivity {
    private static final String TAG = "LauncherActivity";
    private static final int BASE_REQUEST_CODE = 0x4C00;
    private static final int DEFAULT_LAUNCH_TIMEOUT = 30000;

    public static final int LAUNCH_MODE_INSTALL = 0;
    public static final int LAUNCH_MODE_UPDATE = 1;
    public static final int LAUNCH_MODE_READY = 2;

    /** The launch error steps onLaunchError is told of. */
    public static final int STEP_INSTALL = 1;
    public static final int STEP_TIMEOUT = 2;

    /** 0: install first, 1: run the cached package and update it, 2: run the cached package. */
    protected int launchMode;
    protected AppSource appSource;
    /** When the app was started (ms), the start time the exit dialog rules take. */
    protected long appStartTime;
    /** Set once the launch failed for good: no exit or shortcut dialog is offered then. */
    protected boolean launchFailed;
    /** Whether the app runs (its package is loaded in this activity). */
    protected boolean appRunning;
    /** Whether the app was launched as a floating (blurred) window. */
    protected boolean floatingLaunch;
    /** Whether the app was launched full-window with the window background drawn by the launcher. */
    protected boolean fullWindowLaunch;
    /** The error page's exit button: closes the app. */
    protected final View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /** The error page's retry button: runs the launch again. */
    protected final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restartLaunch();
        }
    };

    private int lastErrorCode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RouteUri.AppRouteUri pendingRoute;
    private DistributionManager.InstallStatusListener installStatusListener;
    private DistributionManager.PreviewListener previewListener;
    private final Runnable launchTimeout = new Runnable() {
        @Override
        public void run() {
            if (!appRunning && !isFinishing()) {
                onLaunchError(getPackage(), STEP_TIMEOUT, DistributionManager.CODE_INSTALL_ERROR);
            }
        }
    };

    /** The first request code of the launcher's own activity results and permission requests. */
    public static int getBaseRequestCode() {
        return BASE_REQUEST_CODE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        session = getSession(extras);
        readSourceType(extras);
        String pkg = getPackage();
        if (TextUtils.isEmpty(pkg)) {
            Log.w(TAG, "no app to launch");
            finish();
            return;
        }
        // The launch's app, session and source are this process's from now on: AppSource's
        // current source and the reporters read them from these properties.
        System.setProperty("runtime.app", pkg);
        System.setProperty("runtime.session", session);
        System.setProperty("runtime.source", (appSource != null ? appSource : new AppSource()).toJson().toString());
        appStartTime = System.currentTimeMillis();
        launchMode = resolveLaunchMode(savedInstanceState, pkg);
        prepareLaunch(getButtonConfig(savedInstanceState));
    }

    /** Whether this activity was created again by the system (a saved state), not by a fresh launch. */
    protected boolean checkPrecreated(Bundle savedInstanceState) {
        return savedInstanceState != null;
    }

    /** Records the start of the app: its start time, and its source for the install. */
    protected void reportAppStart(String pkg) {
        appStartTime = System.currentTimeMillis();
        Log.i(TAG, "app start: " + pkg + ", session " + session);
    }

    /** The session of this launch: the launch's EXTRA_SESSION, else a new one. */
    protected String getSession(Bundle bundle) {
        return resolveSession(bundle);
    }

    /** Reads the launch's source (EXTRA_SOURCE); the install is credited to it. */
    protected void readSourceType(Bundle bundle) {
        String json = bundle == null ? null : bundle.getString(AppSource.EXTRA_SOURCE);
        AppSource source = AppSource.parse(json);
        if (source != null) {
            appSource = source;
        }
    }

    /** The launch mode from the install state the launch carries (APP_STATUS), else from the distribution. */
    protected int resolveLaunchMode(Bundle savedInstanceState, String pkg) {
        int status = DistributionManager.getInstance().getStatus(pkg);
        if (getIntent() != null && getIntent().hasExtra("APP_STATUS")) {
            status = getIntent().getIntExtra("APP_STATUS", status);
        }
        switch (status) {
            case DistributionManager.APP_STATUS_READY:
                return LAUNCH_MODE_READY;
            case DistributionManager.APP_STATUS_UPDATE:
                return LAUNCH_MODE_UPDATE;
            default:
                return LAUNCH_MODE_INSTALL;
        }
    }

    /** The route to launch: the app (EXTRA_APP) at its page (EXTRA_PATH). */
    protected RouteUri.AppRouteUri getButtonConfig(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String path = intent == null ? null : intent.getStringExtra(EXTRA_PATH);
        String page = TextUtils.isEmpty(path) ? "/" : path;
        // A page path becomes the app's own link, so the view the app is loaded into knows the
        // app from its first load.
        RouteUri route = new RouteUri.RouteUriBuilder().withPackage(getPackage())
                .withUri(page.startsWith("/") ? "hap://app/" + getPackage() + page : page).build();
        return route instanceof RouteUri.AppRouteUri ? (RouteUri.AppRouteUri) route : null;
    }

    /**
     * A ready package is launched at once; in update mode the cached package is launched and the
     * update installs in the background; otherwise the package is installed first.
     */
    protected void prepareLaunch(RouteUri.AppRouteUri appRoute) {
        if (appRoute == null) {
            onLaunchError(getPackage(), STEP_INSTALL, DistributionManager.CODE_INSTALL_ERROR);
            return;
        }
        pendingRoute = appRoute;
        String pkg = appRoute.getPackageName();
        if (launchMode == LAUNCH_MODE_READY) {
            onPackageReady(appRoute);
            return;
        }
        registerInstallListeners(pkg);
        DistributionManager.getInstance().scheduleInstall(pkg, appSource, launchMode == LAUNCH_MODE_UPDATE);
        if (launchMode == LAUNCH_MODE_UPDATE) {
            onPackageReady(appRoute);
        } else {
            onPackageLoading(pkg);
            showLoading(appRoute);
            handler.postDelayed(launchTimeout, getLaunchTimeout());
        }
    }

    private void registerInstallListeners(final String pkg) {
        DistributionManager manager = DistributionManager.getInstance();
        if (installStatusListener == null) {
            installStatusListener = new DistributionManager.InstallStatusListener() {
                @Override
                public void onPreviewInfo(String packageName, PreviewInfo previewInfo) {
                }

                @Override
                public void onInstallResult(String packageName, int statusCode, int errorCode) {
                    if (!TextUtils.equals(packageName, getPackage()) || isFinishing()) {
                        return;
                    }
                    if (statusCode == DistributionManager.CODE_INSTALL_OK) {
                        onPackageInstalled(packageName);
                    } else if (statusCode != DistributionManager.CODE_INSTALLING && launchMode == LAUNCH_MODE_INSTALL) {
                        onLaunchError(packageName, STEP_INSTALL, errorCode);
                    }
                }
            };
            manager.addInstallStatusListener(installStatusListener);
        }
        if (previewListener == null) {
            previewListener = new DistributionManager.PreviewListener() {
                @Override
                public void onPreviewInfo(String packageName, PreviewInfo previewInfo) {
                    if (!TextUtils.equals(packageName, getPackage())) {
                        return;
                    }
                    if (previewInfo instanceof AppPreviewInfo) {
                        onAppPreviewReady((AppPreviewInfo) previewInfo);
                    } else {
                        onPreviewReady(previewInfo);
                    }
                }

                @Override
                public void onLoadProgress(String packageName, int step, int percent) {
                    if (TextUtils.equals(packageName, getPackage())) {
                        LauncherActivity.this.onLoadProgress(packageName, step, percent);
                    }
                }
            };
            manager.registerListener(previewListener);
        }
    }

    /** The time (ms) the first install may take before the launch fails. */
    protected int getLaunchTimeout() {
        return DEFAULT_LAUNCH_TIMEOUT;
    }

    /** The package is being installed before its first launch. */
    protected void onPackageLoading(String pkg) {
    }

    protected void onPreviewReady(PreviewInfo previewInfo) {
    }

    protected void onLoadProgress(String packageName, int step, int percent) {
    }

    /** The install finished: a launch that waited for it goes on. */
    protected void onPackageInstalled(String pkgName) {
        handler.removeCallbacks(launchTimeout);
        if (launchMode == LAUNCH_MODE_INSTALL && pendingRoute != null && !appRunning) {
            onPackageReady(pendingRoute);
        }
    }

    protected void onPackageReady(RouteUri.AppRouteUri appRoute) {
        onAppReady(appRoute);
    }

    /** The package of uri is ready: its app is launched. */
    protected void onAppReady(RouteRequest.PageRoute uri) {
        if (uri instanceof RouteUri.AppRouteUri) {
            launchApp((RouteUri.AppRouteUri) uri);
        }
    }

    /** The app is loaded (loadAppPage) the first time, reloaded (reloadAppPage) when it runs already. */
    protected void launchApp(RouteUri.AppRouteUri appRoute) {
        if (appRunning) {
            reloadAppPage(appRoute);
        } else {
            loadAppPage(appRoute);
        }
    }

    /** Loads the app of uri. */
    protected void loadAppPage(RouteRequest.PageRoute uri) {
        if (uri instanceof RouteUri.AppRouteUri) {
            loadApp((RouteUri.AppRouteUri) uri);
        }
    }

    /** Loads the app of uri again in the running activity. */
    protected void reloadAppPage(RouteRequest.PageRoute uri) {
        if (uri instanceof RouteUri.AppRouteUri) {
            loadApp((RouteUri.AppRouteUri) uri);
        }
    }

    /** The package of uri is being installed before its first launch: the subclass shows its loading. */
    protected void showLoading(RouteRequest uri) {
    }

    /** The app's first page is loaded: the subclass hides its loading. */
    protected void hideLoading() {
    }

    /** The app's preview info (name, icon) arrived. */
    protected void onAppPreviewReady(AppPreviewInfo previewInfo) {
        onPreviewReady(previewInfo);
    }

    /** The launch failed with errCode (info: the app's preview, if known); true when handled. */
    protected boolean onLaunchFailed(int errCode, AppPreviewInfo info) {
        return showLaunchFailure(errCode, info);
    }

    /** Shows the failure of errCode; true when a failure view was shown. */
    protected boolean showLaunchFailure(int errCode, AppPreviewInfo info) {
        return showLoadingFailed(errCode);
    }

    /** Shows the load-failed view of errCode; true when shown. The base has no such view. */
    protected boolean showLoadingFailed(int errCode) {
        return false;
    }

    /** The page the launch asked for is not in the app; the subclass shows its page-not-found view. */
    protected void showNotFoundPage(Bundle savedInstanceState) {
    }

    /** The app left the shelf (10000008): the subclass marks it before its failure view. */
    protected void markAppOffShelf() {
    }

    /** The back press in pkg: true when consumed (the subclass offers its shortcut dialog). */
    protected boolean consumeBackPress(String pkg) {
        return false;
    }

    /** The shortcut dialog the launcher offers; the base has none. */
    protected BaseShortcutDialogFragment createShortcutDialog() {
        return null;
    }

    /** Releases what the launcher holds, when the activity is destroyed. */
    protected void releaseResources() {
    }

    /** Whether the app runs in this activity. */
    public boolean isAppRunning() {
        return appRunning;
    }

    /** Launches the app again (the retry of an error page). */
    protected void relaunch() {
        restartLaunch();
    }

    /**
     * Loads the app's page into the hybrid view the subclass prepares; the subclass hears of the
     * app's context (onApplicationCreate) and may release the popups it held back (onHybridViewInit).
     */
    protected void loadApp(RouteUri.AppRouteUri appRoute) {
        onPrepareHybridView();
        if (getHybridView() == null) {
            onLaunchError(appRoute.getPackageName(), STEP_INSTALL, DistributionManager.CODE_INSTALL_ERROR);
            return;
        }
        getHybridView().loadUrl(appRoute.getUri());
        appRunning = true;
        View view = getHybridView().getWebView();
        if (view instanceof org.brivirel.render.RootView) {
            org.brivirel.render.RootView rootView = (org.brivirel.render.RootView) view;
            if (rootView.getAppInfo() != null) {
                onApplicationCreate(rootView, rootView.getAppInfo());
            }
            // a native app's first page is in (loadUrl shows it at once); a web app's view tells when its app is loaded
            hideLoading();
        }
        onHybridViewInit();
        onLaunchComplete(appRoute.getPackageName(), launchMode);
    }

    /**
     * Creates and registers the hybrid view the app is loaded into, once: a root view filling the
     * content frame. A subclass whose app has a view of its own (a web app's bridge) has it already.
     */
    protected void onPrepareHybridView() {
        if (getHybridView() != null || hybridView != null) {
            return;
        }
        org.brivirel.render.RootView rootView = new org.brivirel.render.RootView(this);
        getContentView().addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        registerHybridView(new HybridViewImpl(rootView));
    }

    /**
     * The app's view is in (a native app's from loadApp, a web app's from the subclass's web
     * delegate): the popups held back while the app started may show over it.
     */
    public void onHybridViewInit() {
        unBlockPopupQueue();
    }

    protected void onLaunchComplete(String pkgName, int type) {
        lastErrorCode = 0;
    }

    /** The launch failed at step with errorCode; the code is kept for a relaunch (getLastErrorCode()). */
    protected void onLaunchError(String pkgName, int step, int errorCode) {
        handler.removeCallbacks(launchTimeout);
        lastErrorCode = errorCode;
        Log.w(TAG, "launch of " + pkgName + " failed at step " + step + ", code " + errorCode);
        onLaunchFailed(errorCode, null);
    }

    /** The code of the last launch error, 0 after a launch that completed. */
    protected int getLastErrorCode() {
        return lastErrorCode;
    }

    /** Runs the launch again from the install state the app has now. */
    protected void restartLaunch() {
        String pkg = getPackage();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (getIntent() != null) {
            getIntent().removeExtra("APP_STATUS");
        }
        launchMode = resolveLaunchMode(null, pkg);
        prepareLaunch(pendingRoute != null ? pendingRoute : getButtonConfig(null));
    }

    /** The platform shut down the app's runtime: the launch ends with code. */
    public void handleShutdown(int code) {
        launchFailed = true;
        onLaunchError(getPackage(), STEP_INSTALL, code);
        finish();
    }

    /** Whether a desktop shortcut may be offered for pkg: only for the app this activity runs. */
    protected boolean canAddShortcut(String pkg, int type) {
        return !launchFailed && !TextUtils.isEmpty(pkg) && TextUtils.equals(pkg, getRunningPackage());
    }

    /** Removes the app's view from the window. */
    protected void removeWebappView() {
        if (getHybridView() != null && getHybridView().getWebView() != null) {
            getContentView().removeView(getHybridView().getWebView());
        }
        appRunning = false;
    }

    /** Whether an exit ad is due when the user leaves; the base shows none. */
    public boolean shouldShowExitAd() {
        return false;
    }

    /** The window animation the activity closes with; the base keeps the system's. */
    protected void applyCloseAnimation() {
    }

    @Override
    public void finish() {
        super.finish();
        applyCloseAnimation();
    }

    /** Whether the launch shows no splash; the base launcher has a splash. */
    protected boolean isSplashDisabled() {
        return false;
    }

    /** Whether a splash ad holds the launch back; the base has none. */
    public boolean isSplashAdLatchExist() {
        return false;
    }

    /** The kind of app the launch looks up (0: a quick app). */
    protected int getFindType() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        if (consumeBackPress(getPackage())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        handler.removeCallbacks(launchTimeout);
        DistributionManager manager = DistributionManager.getInstance();
        if (installStatusListener != null) {
            manager.removeInstallStatusListener(installStatusListener);
        }
        if (previewListener != null) {
            manager.unregisterListener(previewListener);
        }
        super.onDestroy();
    }

    /** The failure view covers the app: its view is hidden when hide, shown again when not. */
    protected void setAppViewHidden(boolean hide) {
        if (getHybridView() != null && getHybridView().getWebView() != null) {
            getHybridView().getWebView().setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /** The app's runtime created its application in rootView (info: the app's manifest info). */
    public void onApplicationCreate(org.brivirel.render.RootView rootView, org.brivirel.model.BaseAppInfo info) {
    }

    /** The popups the launcher held back while the app started may show now; the base holds none. */
    public void unBlockPopupQueue() {
    }

    /** Results of the permission requests of the app's features (bridge.c.SystemPermissionRequests) go back to them. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        org.brivirel.bridge.c.SystemPermissionRequests.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The dialog that offers a desktop shortcut for the app (createDialog makes it for the package). */
    public abstract static class BaseShortcutDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        protected Dialog dialog;
        /** The source the shortcut is credited to. */
        protected String source;

        protected abstract Dialog createDialog(String pkg, org.brivirel.cache.InstalledPackage detail);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LauncherActivity activity = (LauncherActivity) getActivity();
            String pkg = activity.getPackage();
            Bundle args = getArguments();
            source = args == null ? null : args.getString("source");
            dialog = createDialog(pkg, new org.brivirel.cache.InstalledPackage(activity, pkg));
            return dialog;
        }
    }
}
