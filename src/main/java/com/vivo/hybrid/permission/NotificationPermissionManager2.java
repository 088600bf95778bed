/*
 * Runs a prompt inside LauncherActivity asking whether a quick app may post notifications, and
 * keeps the app's notification setting and its per-app preference flags in step with the user's
 * choice. showNotificationPermissionDialog queues a task on PopupQueue. When the task runs and
 * shouldShowNotificationDialog agrees, the app's notifications are switched off and the dialog is
 * built and stored on the activity. The buttons either set the app's switch through a Hybrid
 * "setNotification" request or open a settings page. Opening the system page sets a flag that
 * requestNotificationPermission later consumes. Dismissal clears the stored switch so later checks
 * return false, and it shows any dialog attached in the meantime. Several entry points do nothing
 * unless the notification whitelist feature is supported.
 */
package com.vivo.hybrid.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.popup.PopupQueue;
import com.vivo.hybrid.platform.adapter.R;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.runtime.HapEngine;

public class NotificationPermissionManager2 {

    /**
     * Package that receives the notification-settings intent, chosen once at class load: the
     * plugin package above API level S_V2 (32), com.android.systemui otherwise.
     */
    private static final String systemUiPackage;
    private final String settingsActivityName = "com.vivo.hybrid.main.activity.QuickAppSettingActivity";
    /**
     * Codes sent as button_type in the click report: allow 1, prohibit 2, detail 3.
     */
    private final int allowCode = 1;
    private final int prohibitCode = 2;
    private final int detailCode = 3;

    static {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            systemUiPackage = "com.vivo.systemuiplugin";
        } else {
            systemUiPackage = "com.android.systemui";
        }
    }

    private NotificationPermissionManager2() {
    }

    /**
     * The single instance is created on the first call, through the holder class's static
     * initialization.
     */
    public static NotificationPermissionManager2 getInstance() {
        return NotificationPermissionManager2.SingletonHolder.INSTANCE;
    }

    // 屏幕未处于关闭或挂起状态时，关闭已显示的通知权限弹窗
    public void dismissDialogOnScreenOff(Activity activity) {
        if (!SystemPropertiesUtils.isFeatureSupported("vivo.software.new.notification.whitelist")) {
            return;
        }
        // Only LauncherActivity keeps the notification dialog, so any other activity is ignored
        // here, as it is in the other dialog methods.
        if (!(activity instanceof LauncherActivity)) return;
        VAlertDialog dialog = ((LauncherActivity) activity).getLaunchSource();
        if (dialog != null && dialog.isShowing()) {
            WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Example: STATE_DOZE is not among the excluded states, so the dialog is dismissed.
            // Unlike dismissDialog, this leaves the activity's reference to the dialog in place.
            int displayState = windowManager.getDefaultDisplay().getState();
            if (displayState != Display.STATE_ON_SUSPEND
                    && displayState != Display.STATE_DOZE_SUSPEND
                    && displayState != Display.STATE_OFF) {
                // If this is the dialog built by showNotificationDialog, dismissing it also runs
                // its dismiss listener, which clears the preference switch and shows any attached
                // dialog.
                dialog.dismiss();
            }
        }
    }

    public void dismissDialog(Activity activity) {
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        LauncherActivity launcherActivity = ((LauncherActivity) activity);
        VAlertDialog dialog = launcherActivity.getLaunchSource();
        if (dialog != null) {
            // Clearing the activity's reference afterwards makes isPermissionDialogShowing return
            // false, because it finds no dialog.
            dialog.dismiss();
            launcherActivity.setNotificationDialog(null);
        }
    }

    /**
     * 从系统通知设置页返回后，按系统通知开关同步应用的通知设置
     */
    public void requestNotificationPermission(Activity activity, String packageName) {
        // Acts only after openNotificationSettings has set the to-system-page flag. It then copies
        // the host's system-wide notification state into this app's setting and clears the flag.
        if (!SystemPropertiesUtils.isFeatureSupported("vivo.software.new.notification.whitelist")) {
            return; // 判读手机是否支持通知管理功能
        }
        // 是否处于（设置-应用与通知-应用通知-去设置）页面，否,结束
        SharedPreferences preferences = getPermissionPreferences(activity, packageName);
        // Preferences are null for a null activity or an empty package name, and the sync is
        // skipped in that case.
        if (preferences != null && AppPrefs.isToSysNotiPage(preferences)) {
            setNotificationEnabled(activity, packageName,
                    NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled());
            // The flag is cleared so that later calls, without a new visit to the settings page,
            // leave the app's setting untouched.
            AppPrefs.setToSysNotiPage(preferences, false);
        }
    }

    public boolean isPermissionDialogShowing(Activity activity, String packageName) {
        if (!(activity instanceof LauncherActivity)) {
            return false;
        }
        NotificationDialog dialog = ((LauncherActivity) activity).getLaunchSource();
        // True while the dialog is visible. Also true while a dialog exists that has not yet been
        // dismissed and the stored switch still calls for a prompt, since pendingShow is set only
        // by the dismiss listener. False when there is no dialog.
        return (dialog != null && dialog.isShowing())
                || (dialog != null && !dialog.isPendingShow()
                && shouldShowNotificationDialog(activity, packageName));
    }

    public void attachDialog(Activity activity, Dialog dialog) {
        if (!(activity instanceof LauncherActivity)) {
            return;
        }
        NotificationDialog notificationDialog = ((LauncherActivity) activity).getLaunchSource();
        // The stored dialog is shown only by the notification dialog's dismiss listener. One
        // attached after that dismissal is stored but not shown by this code.
        if (notificationDialog != null) {
            notificationDialog.setDialog(dialog);
        }
    }

    public void showNotificationPermissionDialog(final Activity activity,final String packageName) {
        // A weak reference keeps the queued task from holding a finished activity.
        // tryShowNotificationDialog logs and stops if the activity has been collected.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        PopupQueue.getInstance().enqueue(() -> tryShowNotificationDialog(weakActivity, packageName));
    }

    private void tryShowNotificationDialog(WeakReference<Activity> weakActivity, String packageName) {
        Activity activity = weakActivity.get();

        if (activity == null) {
            Logger.e("NotificationPermissionManager", "tryShowNotiPermissionDialog cancel : activity destroy");
            return;
        }

        showDialogIfNeeded(activity, packageName);
    }

    private void showDialogIfNeeded(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (shouldShowNotificationDialog(activity, packageName)) {
            // The app's notifications are switched off before the prompt appears, so they stay off
            // unless the user later allows them.
            setNotificationEnabled(activity, packageName, false);
            showNotificationDialog(activity, packageName);
        }
    }

    /**
     * 判断是否显示通知权限申请管理弹窗
     *
     * @param activity    Activity
     * @param packageName 应用packageName
     * @return true 显示权限申请弹窗；false 不显示
     */
    public boolean shouldShowNotificationDialog(Activity activity, String packageName) {
        // Returns the stored dialog switch, with one exception: when isSdkRequired() on appInfo.getConfigInfo() returns
        // false, the dialog is never offered. On the first such call notifications are turned off
        // once, and that is recorded with setHasSetNotiSwitch.
        if (!SystemPropertiesUtils.isFeatureSupported("vivo.software.new.notification.whitelist")) {
            return false; // 判读手机是否支持通知管理功能
        }
        SharedPreferences preferences = getPermissionPreferences(activity, packageName);
        if (preferences == null) {
            return false;
        }

        // Per-app flag read from the app's preferences. The dialog's dismiss listener sets it to
        // false.
        boolean notiDialogCase = AppPrefs.isNotiPermissionDialogSwitch(preferences);
        if (notiDialogCase) {
            // A null anywhere along the engine, app info or config chain skips the SDK check and
            // returns the stored switch. Example: switch true, isSdkRequired() false, first call:
            // notifications are turned off, hasSetNotiSwitch becomes true, and the result is
            // false. Later calls return false without touching notifications.
            org.brivirel.bridge.InstalledAppContext applicationContext = HapEngine.getInstance(packageName).getApplicationContext();
            if (applicationContext != null) {
                org.brivirel.model.BaseAppInfo appInfo = applicationContext.appInfo();
                if (appInfo != null) {
                    org.brivirel.model.BaseConfigInfo requireSDKChecker = appInfo.getConfigInfo();
                    if (requireSDKChecker != null && !requireSDKChecker.isSdkRequired()) {
                        // 第一次使用新版通知判断,置灰通知
                        boolean isFirstCanNotiDialog = !AppPrefs.isHasSetNotiSwitch(preferences);
                        if (isFirstCanNotiDialog) {
                            setNotificationEnabled(activity, packageName, false);
                            AppPrefs.setHasSetNotiSwitch(preferences, true);
                        }
                        return false;
                    }
                }
            }
        }
        return notiDialogCase;
    }


    /**
     * 显示通知权限申求管理弹窗
     *
     * @param activity    Activity
     * @param packageName 应用packageName
     */
    private void showNotificationDialog(final Activity activity, final String packageName) {
        if (!(activity instanceof LauncherActivity)) return;
        final LauncherActivity launcherActivity = (LauncherActivity) activity;
        VAlertDialog dialog = launcherActivity.getLaunchSource();
        // A dialog already on screen is left as it is, so repeated calls don't stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            Logger.info("NotificationPermissionManager", "notification permission dialog have shown.");
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        org.brivirel.model.BaseAppInfo appInfo;
        // Name and version stay empty when there is no cache entry or its hasManifest() is false. An empty
        // name picks the default message, and an empty version is reported as "".
        org.brivirel.cache.InstalledPackage appCache = PackageCache.getInstance(activity.getApplicationContext()).getCachedPackage(packageName);

        String rpkName = "";
        String versionCode = "";
        if (appCache != null && appCache.hasManifest() && (appInfo = appCache.readAppInfo()) != null) {
            rpkName = appInfo.getName();
            versionCode = String.valueOf(appInfo.getVersionCode());
        }
        // rpkName and versionCode are reassigned above, so the listeners below need these final
        // copies.
        final String rpkNameCopy = rpkName;
        final String versionCodeCopy = versionCode;

        NotificationDialog dialogBuilder = new NotificationDialog(activity);
        // With an empty rpkName the title is formatted with an empty string.
        dialogBuilder.setTitle(activity.getString(R.string.notification_dialog_title, rpkName));

        if (TextUtils.isEmpty(rpkName)) {
            dialogBuilder.setMessage(activity.getString(R.string.notification_dialog_message_default));
        } else {
            dialogBuilder.setMessage(activity.getString(R.string.notification_dialog_message, rpkName));
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity.getApplicationContext());
        // Host-wide notification state, captured once when the dialog is built. The allow and
        // detail buttons branch on this snapshot, not on the state at click time.
        final boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();


        // Allow: if notifications are already on, only the app's setting is turned on. Otherwise
        // the user is sent to the system page, and requestNotificationPermission syncs the app's
        // setting on return.
        dialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.notification_allow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VAlertDialog launchSourceDialog = launcherActivity.getLaunchSource();
                        if (launchSourceDialog != null) {
                            launchSourceDialog.dismiss();
                        }

                        if (notificationsEnabled) {
                            setNotificationEnabled(activity, packageName, true);
                        } else {
                            openNotificationSettings(activity, packageName);
                        }

                        reportNotificationDialogClick(activity, packageName, versionCodeCopy, allowCode);
                    }
                });
        // Prohibit sets the app's switch off explicitly, then closes the dialog and reports code
        // 2.
        dialogBuilder.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.notification_prohibit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setNotificationEnabled(activity, packageName, false);

                        VAlertDialog launchSourceDialog = launcherActivity.getLaunchSource();
                        if (launchSourceDialog != null) {
                            launchSourceDialog.dismiss();
                        }
                        reportNotificationDialogClick(activity, packageName, versionCodeCopy, prohibitCode);
                    }
                });
        // Detail: opens the quick-app settings page when host notifications are on, or the system
        // notification page when they are off. Either way the dialog closes and the click is
        // reported with code 3.
        dialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.notification_detail_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (notificationsEnabled) {
                            openAppSettings(activity, packageName, rpkNameCopy);
                        } else {
                            openNotificationSettings(activity, packageName);
                        }
                        VAlertDialog launchSourceDialog = launcherActivity.getLaunchSource();
                        if (launchSourceDialog != null) {
                            launchSourceDialog.dismiss();
                        }
                        reportNotificationDialogClick(activity, packageName, versionCodeCopy, detailCode);
                    }
                });

        // Neither back nor a touch outside closes the dialog, so it ends only through a button or
        // an explicit dismiss call.
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setCancelable(false);

        DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                reportNotificationDialogShow(activity, packageName, versionCodeCopy);
            }
        };
        // Each dismissal, whether from a button or from dismissDialog, clears the switch so
        // shouldShowNotificationDialog returns false next time. It also marks the dialog
        // pendingShow and shows the dialog handed to attachDialog, if any.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences preferences = getPermissionPreferences(activity, packageName);
                if (preferences != null) {
                    AppPrefs.setNotiPermissionDialogSwitch(preferences, false);
                }
                NotificationDialog notificationDialog = launcherActivity.getLaunchSource();
                if (notificationDialog != null) {
                    notificationDialog.setPendingShow(true);
                    Dialog showDialog = notificationDialog.getDialog();
                    if (showDialog != null) {
                        showDialog.show();
                    }
                }
            }
        });
        dialogBuilder.setOnShowListener(dialogShowListener);
        // Stored on the activity before show() so that the listeners and the other methods find it
        // through getLaunchSource.
        launcherActivity.setNotificationDialog(dialogBuilder);

        Window window = dialogBuilder.getWindow();
        // With TalkBack on and API 28 or higher, the window title is set to the framework string
        // popup_window_default_title, looked up by name in the android package.
        if (SystemPropertiesUtils.isTalkBackEnabled(activity) && (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            if (window != null) {
                Resources res = activity.getResources();
                int resId = res.getIdentifier("popup_window_default_title", "string", "android");
                window.setTitle(activity.getString(resId));
            }
        }
        dialogBuilder.show();

        // Gravity is applied after show(), using the window fetched before it.
        StatusBarUtils.setDialogGravity(activity, window);
    }


    /**
     * 打开系统 通知设置的页面
     *
     * @param activity    Activity
     * @param packageName 应用packageName
     */
    public void openNotificationSettings(Activity activity, String packageName) {
        if (null == activity) {
            return;
        }
        // Implicit intent limited to systemUiPackage. The extras describe the host app itself (its
        // package, label and uid), not the quick app. packageName is used only to find the
        // preferences that hold the flag.
        Intent intent = new Intent();
        String action = "com.android.systemui.settings.NotificationSettingsActivity";
        intent.setAction(action);
        intent.setPackage(systemUiPackage);
        intent.putExtra("pkg", activity.getPackageName());
        intent.putExtra("label", activity.getString(R.string.hybrid_app_name));
        intent.putExtra("uid", activity.getApplicationInfo().uid);
        // startActivity runs first, so if it throws, the to-system-page flag is not set.
        activity.startActivity(intent);

        SharedPreferences preferences = getPermissionPreferences(activity, packageName);
        if (preferences != null) {
            AppPrefs.setToSysNotiPage(preferences, true);
        }
    }


    /**
     * 设置通知开关
     */
    private void setNotificationEnabled(Activity activity, String packageName, boolean enable) {
        // Asks the Hybrid SDK to store the app's notification switch, with the quick-app package
        // as key and the new state as value. No callback is passed, so the outcome is not observed
        // here.
        Request request = new Request("setNotification");
        request.addParam("key", packageName);
        request.addParam("value", enable);
        Hybrid.execute(activity, request, null);
    }


    /**
     * 打开快应用设置页面
     *
     * @param activity Activity
     * @param packageName 应用packageName
     * @param rpkName  应用名称
     */
    private void openAppSettings(Activity activity, String packageName, String rpkName) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent();
        // Explicit component in the com.vivo.hybrid package. pkg is the quick-app package, pkgName
        // its display name (which may be empty), and sourceFrom is 7. setFlags leaves
        // FLAG_ACTIVITY_NEW_TASK as the only flag.
        ComponentName component = new ComponentName("com.vivo.hybrid", this.settingsActivityName);
        intent.putExtra("pkg", packageName);
        intent.putExtra("pkgName", rpkName);
        intent.putExtra("sourceFrom", 7);

        intent.setComponent(component);
        intent.putExtra("wide_screen_fit_mode", WideScreenHelper.getWideScreenFitMode());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    // 通知权限弹窗显示埋点
    private void reportNotificationDialogShow(Activity activity, String packageName, String versionCode) {
        if (null == activity) {
            return;
        }
        // versionCode is an empty string when the cached manifest could not be read.
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", packageName);
        params.put("rpk_version", versionCode);
        StatisticsReporter.reportTrace(activity.getBaseContext(), 1, "051|005|02|022", params, true);
    }

    // 通知权限弹窗按钮点击埋点
    private void reportNotificationDialogClick(Activity activity, String packageName, String versionCode, int buttonType) {
        if (null == activity) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", packageName);
        params.put("rpk_version", versionCode);
        // One of allowCode, prohibitCode or detailCode.
        params.put("button_type", String.valueOf(buttonType));

        StatisticsReporter.reportTrace(activity.getBaseContext(), 1, "051|005|01|022", params, true);
    }


    /**
     * 获取应用的 SharedPreferences
     */
    private SharedPreferences getPermissionPreferences(Activity activity, String packageName) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            // A new InstalledAppContext is built on each call. Null is returned for a null
            // activity or an empty package, and callers skip their preference work in that case.
            org.brivirel.bridge.InstalledAppContext applicationContext = new org.brivirel.bridge.InstalledAppContext(activity.getApplicationContext(), packageName);
            return applicationContext.preferences();
        }
    }


    /**
     * Holder class, so INSTANCE is created on the first getInstance call, during class
     * initialization.
     */
    private static final class SingletonHolder {
        static final NotificationPermissionManager2 INSTANCE = new NotificationPermissionManager2();
    }

    /**
     * Inner, non-static dialog that also remembers a follow-up dialog to show after it closes, and
     * whether it has been dismissed (pendingShow).
     */
    public class NotificationDialog extends VAlertDialog {
        private Dialog dialog;
        private boolean pendingShow = false;

        public NotificationDialog(Activity activity) {
            super(activity, R.style.Custom_Vigour_VDialog_Alert);
        }

        public Dialog getDialog() {
            return dialog;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public boolean isPendingShow() {
            return pendingShow;
        }

        public void setPendingShow(boolean pendingShow) {
            this.pendingShow = pendingShow;
        }
    }

}
