/*
 * Asks whether a game may post notifications, with allow, prohibit and detail-settings buttons.
 * Each button's action depends on two values read once when the dialog is built: whether the
 * system notification setting is on, and the configured enableNotificationPermission mode (default
 * 2). Depending on those values, a button either writes a per-game allow flag through
 * NotifySettingsMMKV, opens the system notification page, or opens the in-app notification
 * settings activity. show() sends an exposure report before displaying.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotifySettingsMMKV;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IconUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知权限弹窗
 */
public class GameNotificationPermissionDialog extends AbstractGameOsBuilder {

    private final String appId;
    private final String appName;
    private final Activity activity;

    public GameNotificationPermissionDialog(Activity activity, String appId, String appName) {
        super(activity);
        this.appId = appId;
        this.appName = appName;
        this.activity = activity;
        initDialog();
    }

    private void initDialog() {
        // Touching outside the dialog does not dismiss it.
        mIsOutsideDismiss = false;

        // The icon is set only when the cached app info has an icon URI.
        Uri icon = CacheStorage.getInstance(getContext()).getCache(appId).getIconUri();
        if (icon != null) {
            setIcon(IconUtils.getIconDrawable(getContext(), icon));
        }
        setTitle(getContext().getString(R.string.notification_dialog_title, appName));
        setVigourDescriptionMessage(R.string.game_notification_dialog_message_default);

        // Both values are captured at build time. If the system setting changes while the dialog
        // is open, the buttons still act on the old values.
        final boolean systemChecked = NotificationUtils.isSystemSettingsChecked(getContext());
        final int notifyPermissionMode = GameConfig.getInstance().getInt("enableNotificationPermission", 2);

        setPositiveButton(R.string.notification_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the system setting is on, only the per-game flag is written. Otherwise the
                // user is sent to the system notification page.
                if (systemChecked) {
                    updateNotifySetting(activity, appId, true);
                } else {
                    NotificationUtils.intentToSysNotificationActivity(activity, appId);
                }
            }
        });
        setNeutralButton(R.string.notification_prohibit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes to the system page only when the mode is 2 and the system setting is on.
                // Every other case writes the deny flag; for example, mode 1 with the system
                // setting on writes 0.
                if (!(notifyPermissionMode == 2 && systemChecked)) {
                    updateNotifySetting(activity, appId, false);
                } else {
                    NotificationUtils.intentToSysNotificationActivity(activity, appId);
                }
            }
        });
        setNegativeButton(R.string.notification_detail_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the in-app settings only when the mode is not 2 and the system setting is
                // on. All other cases open the system page.
                if (notifyPermissionMode != 2 && systemChecked) {
                    openNotificationSettings(activity, appId, appName);
                } else {
                    NotificationUtils.intentToSysNotificationActivity(activity, appId);
                }
            }
        });
    }

    @Override
    public VAlertDialog show() {
        // Reported before super.show(), so the event is sent even if no dialog is returned.
        reportShow();
        return super.show();
    }

    private void reportShow() {
        // Reads the activity and app id from GameRuntime rather than the fields, and skips
        // reporting when that activity is finishing or destroyed or the id is empty.
        Activity activty = GameRuntime.getInstance().getActivity();
        String appId = GameRuntime.getInstance().getAppId();
        if (activty == null || activty.isDestroyed() || activty.isFinishing() || TextUtils.isEmpty(appId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("package", appId);
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(activty, "00261|068", params, false);
    }

    private void updateNotifySetting(Activity activity, String pkg, boolean isOpen) {
        Map<String, Integer> map = new HashMap<>();
        // Stored as 1 for allow and 0 for deny under a single key.
        map.put("game_notify_all_allow", isOpen ? 1 : 0);
        NotifySettingsMMKV.updateStettingByPkg(activity, pkg, map, true);
    }

    private void openNotificationSettings(Activity activity, String appId, String appName) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.hybrid",
                    "com.vivo.hybrid.game.main.setting.GameNotificationSettingsActivity"));
            // Targets an explicit component while also restricting the package to the host's own
            // package. NEW_TASK is set because the activity is started from a dialog callback.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("pkg", appId);
            intent.putExtra("pkgName", appName);
            intent.putExtra("sourceFrom", 6);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is logged and leaves the dialog as it is.
            LogUtils.logError("GameNotiPermissionDialog", "startNotificationSettingsActivity failed", e);
        }
    }
}
