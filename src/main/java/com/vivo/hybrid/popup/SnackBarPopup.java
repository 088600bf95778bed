/*
 * Shows a snackbar that names the current quick app and offers a button to its setting screen,
 * triggered by a permission check or an activity result. showForbiddenSnackBar looks up the app
 * name from the cache on a background thread, then queues the actual display through PopupQueue,
 * so it appears only when that queue releases it. The snackbar reference is static and so is
 * shared by every instance. The setting screen's result returns through onActivityResult with
 * BASE_ID_PLUS_TWO.
 */
package com.vivo.hybrid.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.ReportManager2;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.permission.NotificationPermissionManager2;
import com.vivo.hybrid.platform.adapter.R;
import com.vivo.hybrid.util.SnackbarUtils;

import java.lang.ref.WeakReference;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.source.AppSource;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.RuntimeActivity;

public class SnackBarPopup {
    /**
     * Static, so the last snackbar built by any instance is the one getSnackBar returns and
     * dismiss releases.
     */
    private static HybridSnackbar snackBar;
    /**
     * Weak, so a pending background lookup or queued callback does not keep the activity
     * reachable; every entry point rechecks it for null.
     */
    protected WeakReference<Activity> mActivityRef;
    /**
     * Result of dispatchPackageReady; onActivityResult shows the snackbar for BASE_ID_PLUS_ONE
     * only when this was true.
     */
    private boolean permissionGranted;
    private boolean clickedSetting = false;

    public SnackBarPopup(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void onPermissionChecked(String pkg) {
        Activity activity = mActivityRef.get();
        if (activity == null || !(activity instanceof RuntimeActivity)) {
            Logger.debug("SnackBarPopup", "onActivityResult fail for invalid activity");
            return;
        }
        // Passes BASE_ID_PLUS_ONE so a later result with that code can be matched in
        // onActivityResult. The old snackbar reference is dropped before deciding whether to show
        // a new one.
        permissionGranted = ReportManager2.getInstance().dispatchPackageReady(activity,
                LauncherActivity.BASE_ID_PLUS_ONE);
        snackBar = null;
        if (!permissionGranted) {
            showForbiddenSnackBar(pkg);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity activity = mActivityRef.get();
        if (activity == null || !(activity instanceof RuntimeActivity)) {
            Logger.debug("SnackBarPopup", "onActivityResult fail for invalid activity");
            return;
        }
        // A BASE_ID_PLUS_ONE result is acted on only when dispatchPackageReady returned true
        // earlier. BASE_ID_PLUS_TWO is the request code doShowSnackBar uses when it opens the
        // setting screen.
        if (permissionGranted && requestCode == LauncherActivity.BASE_ID_PLUS_ONE) {
            String pkg = ((RuntimeActivity) activity).getPackage();
            showForbiddenSnackBar(pkg);
        } else if (LauncherActivity.BASE_ID_PLUS_TWO == requestCode) {
            clickedSetting = false;
            String pkg = ((RuntimeActivity) activity).getPackage();
            SnackbarUtils.handlePermission(activity, pkg);
        }
    }

    public void dismiss() {
        // Only auto-dismissing snackbars are released, but the reference is cleared in every case.
        if (snackBar != null && snackBar.isAutoDismiss()) {
            snackBar.release();
        }
        snackBar = null;
    }

    public static HybridSnackbar getSnackBar() {
        return snackBar;
    }

    public void showForbiddenSnackBar(String pkg) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            Logger.info("SnackBarPopup", "showExternalForbbidenSnackbar cancel : activity destroy");
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // When SnackbarUtils declines the snackbar, the notification permission dialog is shown
        // instead and nothing is queued.
        if (!SnackbarUtils.shouldShowSnackbar(activity, pkg)) {
            Logger.debug("SnackBarPopup", "do not show forbbiden snackbar");
            NotificationPermissionManager2.getInstance().showNotificationPermissionDialog(activity,
                    pkg);
            return;
        }

        Logger.debug("SnackBarPopup", "show external forbbiden snackbar");
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on the thread pool. A missing cache entry or app info leaves the name
                // empty, which doShowSnackBar later treats as a reason not to show.
                CacheEntry entry = CacheManager2.getInstance(context).getCache(pkg);
                String appName = "";
                if (null != entry) {
                    AppInfo appInfo = entry.getAppInfo();
                    if (null != appInfo) {
                        appName = appInfo.getName();
                    }
                }
                return appName;
            }

            @Override
            protected void onPostExecute(String appName) {
                showSnackBarForApp(appName);
            }

            protected void showSnackBarForApp(String appName) {
                showSnackBarAsync(appName, pkg);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showSnackBarAsync(String appName, String pkg) {
        // Display is deferred: the lambda runs only when PopupQueue's handler releases it,
        // possibly after this screen has paused or finished, hence the rechecks in doShowSnackBar.
        PopupQueue.getInstance().enqueue(() -> showSnackBarNow(appName, pkg));
    }

    private void showSnackBarNow(String appName, String pkg) {
        doShowSnackBar(appName, pkg);
    }

    private void doShowSnackBar(String appName, String pkg) {
        if (TextUtils.isEmpty(appName)) {
            Logger.debug("SnackBarPopup", "show external forbbiden snackbar fail, app is null");
            return;
        }
        Activity activity = mActivityRef.get();
        if (activity == null || !(activity instanceof RuntimeActivity)) {
            Logger.debug("SnackBarPopup", "show external fail, invalid activity");
            return;
        }

        // The display was queued, so the activity may have finished or been destroyed before this
        // runs; in that case nothing is shown.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.debug("SnackBarPopup", "show external fail, activity finish\ue5c5");
            return;
        }
        AppSource appSource = AppSource.getInstance();
        final String sourcePkg = appSource.getPackageName();
        final String sourceCode = appSource.getSourceType();
        // The message text embeds the app name, and the action button opens the setting screen for
        // this package with BASE_ID_PLUS_TWO, so its result reaches onActivityResult.
        HybridSnackbar build = HybridSnackbar.make(activity,
                ((RuntimeActivity) activity).getContentView(),
                activity.getString(R.string.router_snackbar_desc, appName),
                activity.getString(R.string.router_snackbar_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickedSetting = true;
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(),
                                "com.vivo.hybrid.main.activity.QuickAppSettingActivity");
                        intent.putExtra("pkg", pkg);
                        intent.putExtra("pkgName", appName);
                        intent.putExtra("sourceFrom", 6);
                        intent.putExtra("wide_screen_fit_mode", WideScreenUtils.getFitMode());
                        activity.startActivityForResult(intent, LauncherActivity.BASE_ID_PLUS_TWO);

                        // A click overwrites the stored count with the configured
                        // routerSnackbarCount (default 5), so a tally of 2 becomes 5 rather than
                        // 3, and then the click event is reported.
                        int snackCount = ConfigManager2.getInstance(activity)
                                .getInt("routerSnackbarCount", 5);
                        SnackbarUtils.setSnackCount(pkg, sourcePkg, snackCount);
                        SnackbarUtils.reportSnackbar(activity, "00169|022",
                                pkg, sourcePkg, sourceCode);
                    }
                });
        build.setCallback(new HybridSnackbar.ActionCallback() {
        });
        // Stored in the static field before show, so getSnackBar and dismiss can reach it.
        snackBar = build;
        build.show();
        // Each display raises the stored count for this package and source by one, for example
        // from 2 to 3, and then the shown event is reported.
        SnackbarUtils.setSnackCount(pkg, sourcePkg,
                SnackbarUtils.getSnackCount(pkg, sourcePkg) + 1);
        SnackbarUtils.reportSnackbar(activity, "00168|022", pkg,
                sourcePkg, sourceCode);
    }
}
