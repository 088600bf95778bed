/*
 * Decides whether a game should be offered a notification permission dialog, then shows it.
 * tryShowNotiPermissionDialog checks a system feature and the stored MMKV settings on a background
 * executor. showNotiPermissionDialog then posts the dialog to the UI thread and immediately
 * records, for that app, that notifications are not allowed and that the dialog was shown. The
 * single instance holds the current dialog, and the field is cleared when that dialog's activity
 * is destroyed. updateNotiPermissionConfig separately asks NotifySettingsMMKV to update its
 * once-permission day when a stored key and the remote config permit it.
 */
package com.vivo.hybrid.game.jsruntime.permission.notification;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.dialog.GameNotificationPermissionDialog;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationPermissionManager {
    /**
     * System feature flag. If the device lacks this feature, isNeedShowNotiPermissionDialog
     * returns false and updateNotiPermissionConfig skips its update.
     */
    public static final String FEATURE_NEW_NOTIFICATION_WHITE_LIST = "vivo.software.new.notification.whitelist";
    /**
     * The dialog currently owned by this manager, read and written on the UI thread. It prevents a
     * second dialog from stacking and is cleared when its activity is destroyed.
     */
    GameNotificationPermissionDialog mGameNotiPermissionDialog;
    private static final String TAG = "NotificationPermissionManager";

    /**
     * The checks are repeated here because the activity may have finished while the background
     * check was running.
     */
    void showNotiPermissionDialog(Activity context, String appId) {
        if (context != null && !context.isFinishing() && !context.isDestroyed() && !TextUtils.isEmpty(appId)) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skip if the dialog is already on screen
                    if (NotificationPermissionManager.this.mGameNotiPermissionDialog != null && NotificationPermissionManager.this.mGameNotiPermissionDialog.getDialog() != null && NotificationPermissionManager.this.mGameNotiPermissionDialog.getDialog().isShowing()) {
                        LogUtils.logInfo(NotificationPermissionManager.TAG, "notification permission dialog have shown.");
                        return;
                    }
                    // The app name comes from the cached app info and falls back to "" when that
                    // info is null.
                    AppInfo appInfo = CacheStorage.getInstance(context).getCache(appId).getAppInfo();
                    if (appInfo != null) {
                        appInfo.getDeviceOrientation();
                    }
                    String appName = appInfo != null ? appInfo.getName() : "";
                    final GameNotificationPermissionDialog dialog = new GameNotificationPermissionDialog(context, appId, appName);
                    NotificationPermissionManager.this.mGameNotiPermissionDialog = dialog;
                    NotificationPermissionManager.this.mGameNotiPermissionDialog.show();
                    // The listener is registered on the Application, and it removes itself once
                    // the activity that showed the dialog is destroyed.
                    final Application app = context.getApplication();
                    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            // Only destruction of the activity that showed this dialog matters;
                            // all other activities are ignored.
                            if (activity == context) {
                                // The field is cleared only if no newer dialog has replaced it, so
                                // a later dialog is not lost.
                                if (NotificationPermissionManager.this.mGameNotiPermissionDialog == dialog) {
                                    NotificationPermissionManager.this.mGameNotiPermissionDialog = null;
                                }
                                app.unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
                }
            });
            // Runs on the calling thread without waiting for the posted task. The settings are
            // therefore written even when that task returns early because a dialog is already
            // showing.
            updateNotificationConfig(context, appId, false);
        }
    }

    /**
     * isAllow true maps to 1 and false maps to 0 under game_notify_all_allow. The dialog-shown
     * flag is set to true whatever isAllow is.
     */
    void updateNotificationConfig(Activity context, String pkg, boolean isAllow) {
        Map<String, Integer> values = new HashMap<>();
        int value = 1;
        if (!isAllow) {
            value = 0;
        }
        values.put("game_notify_all_allow", Integer.valueOf(value));
        NotifySettingsMMKV.updateStettingByPkg(context, pkg, values, true);
        NotifySettingsMMKV.updatePermissionDialogShowConfig(context, pkg, true);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static final class Holder {
        static final NotificationPermissionManager INSTANCE = new NotificationPermissionManager();

        private Holder() {
        }
    }

    public static NotificationPermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    private NotificationPermissionManager() {
    }

    /**
     * Returns at once. The feature and MMKV checks run on ExecutorThread, and the dialog path is
     * entered from that worker thread only if every check passes.
     */
    public void tryShowNotiPermissionDialog(final Activity context, final String appId) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = context;
                if (activity != null && !activity.isDestroyed() && !context.isFinishing() && !TextUtils.isEmpty(appId) && NotificationPermissionManager.this.isNeedShowNotiPermissionDialog(context, appId)) {
                    NotificationPermissionManager.this.showNotiPermissionDialog(context, appId);
                }
            }
        });
    }

    public void updateNotiPermissionConfig() {
        // Requires both a stored game_notify_sys_dialog_once key and enableNotificationPermission
        // equal to 2. The value 2 is also the default when the config lacks that entry.
        if (MMKVUtils.getDefaultMMKV().contains("game_notify_sys_dialog_once") && GameConfig.getInstance().getInt("enableNotificationPermission", 2) == 2) {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    // The feature lookup runs on the executor, like the one reached from
                    // tryShowNotiPermissionDialog.
                    if (SystemPropertiesUtils.isFeatureSupported(NotificationPermissionManager.FEATURE_NEW_NOTIFICATION_WHITE_LIST)) {
                        NotifySettingsMMKV.updateOncePermissionDay();
                    }
                }
            });
        }
    }

    public boolean isNeedShowNotiPermissionDialog(Activity context, String appId) {
        // Without the feature the answer is false, so tryShowNotiPermissionDialog never goes on to
        // show the dialog.
        if (SystemPropertiesUtils.isFeatureSupported(FEATURE_NEW_NOTIFICATION_WHITE_LIST)) {
            return NotifySettingsMMKV.needPermissionDialogShow(context, appId);
        }
        return false;
    }
}
