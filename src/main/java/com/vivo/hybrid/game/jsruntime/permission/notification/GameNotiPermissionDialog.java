/*
 * Asks the player whether the game may post notifications, using a landscape or portrait layout
 * chosen by mIsLand. The layout shows the game icon from CacheStorage and a title built from
 * mName. show briefly marks the window not focusable around super.show, then sends a report with
 * the game package and its start source. Each of the three buttons does one of three things:
 * writes the per-game allow flag through NotifySettingsMMKV, opens the system notification screen,
 * or starts a notification settings activity. The choice depends on whether the system setting is
 * on and on the enableNotificationPermission config. Every click and every back press ends in
 * dismiss.
 */
package com.vivo.hybrid.game.jsruntime.permission.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.config.GameConfigManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.log.base.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GameNotiPermissionDialog extends AbstractGameDialog implements View.OnClickListener {

    private static final String TAG = "GameNotiPermissionDialog";

    private static final String VIVO_HYBRID_PACKAGE = "com.vivo.hybrid";
    private static final String NOTIFICATION_SETTINGS_ACTIVITY =
            "com.vivo.hybrid.game.main.setting.GameNotificationSettingsActivity";
    // 上报source
    public static final int REPORT_SOURCE_NOTIFICATION_DIAGLOG = 6;
    // 通知设置activity传递的参数
    public static final String EXTRA_PKG = "pkg";
    public static final String EXTRA_PKG_NAME = "pkgName";
    public static final String EXTRA_SOURCE_FROM = "sourceFrom";

    /**
     * 游戏包名
     */
    private String mName;

    public GameNotiPermissionDialog(Activity activity, String landscape, String appName, String src) {
        super(activity, landscape, appName);
        // mName comes from the src argument. It fills the title format and is also sent as the
        // pkgName extra.
        mName = src;

    }

    @Override
    protected void onInflate() {
        // Outside touch and cancel are off. The back key is handled by onBackPressed, which only
        // dismisses and changes no setting.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_notification_permission_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_notification_permission_dialog, null);
        }
    }

    @Override
    protected void initView() {
        Button allow = mView.findViewById(R.id.notification_allow);
        Button prohibit = mView.findViewById(R.id.notification_prohibit);
        Button setting = mView.findViewById(R.id.notification_detail_setting);
        TextView title = mView.findViewById(R.id.font_75s_title);
        title.setText(mActivity.getString(R.string.notification_dialog_title, mName));
        SimpleDraweeView iconImg = mView.findViewById(R.id.game_icon);
        TextView messageTV = mView.findViewById(R.id.notification_msg);
        FontSizeUtils.limitFontSize(mActivity, allow, 3);
        FontSizeUtils.limitFontSize(mActivity, prohibit, 3);
        FontSizeUtils.limitFontSize(mActivity, setting, 3);
        FontSizeUtils.limitFontSize(mActivity,title,3);
        FontSizeUtils.limitFontSize(mActivity,messageTV,3);

        // The icon is looked up by the base class's mPkgName. When the cache has no icon URI, the
        // layout's own image stays.
        Uri iconUri = CacheStorage.getInstance(mActivity).getCache(mPkgName).getIconUri();

        if (null != iconUri) {
            iconImg.setImageURI(iconUri);
        }

        allow.setOnClickListener(this);
        prohibit.setOnClickListener(this);
        setting.setOnClickListener(this);
    }

    @Override
    public void show() {
        LogUtils.debug(TAG, "show");
        Window window = getWindow();
        // Without a window, nothing is shown and no report is sent.
        if (null == window) {
            return;
        }
        // FLAG_NOT_FOCUSABLE is set only while super.show adds the window, so it is added without
        // taking focus. The flag is cleared right after, so the buttons can take focus once the
        // dialog is up.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        reportNotiPermissionDialog();
    }

    // 游戏通知权限弹框上报
    private void reportNotiPermissionDialog() {
        Activity activity = GameRuntime.getInstance().getActivity();
        String pkgName = GameRuntime.getInstance().getAppId();
        // The report is skipped when the runtime has no live activity or no app id; the dialog
        // itself stays shown.
        if (null == activity || activity.isDestroyed()
                ||  activity.isFinishing()|| TextUtils.isEmpty(pkgName)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);

        Source startSource = GameRuntime.getInstance().getStartSource();
        // The source fields are added only when the runtime knows how the game was started.
        if (startSource != null) {
            params.put("source_pkg", startSource.getPackageName());
            params.put("source_type", startSource.getType());
        }
        GameReportHelper.reportSingle(activity, "00261|068", params, false);

    }

    @Override
    public void onClick(View view) {
        boolean checkBoxEnable = NotificationUtils.isSystemSettingsChecked(mActivity);
        // The default of 2 applies when the config key is missing, so the branches below treat a
        // missing key like an explicit 2.
        int configEnable = GameConfigManager.getInstance().getInt("enableNotificationPermission", 2);
        if (view.getId() == R.id.notification_allow) {
            // Allow: if the system setting is already on, store game_notify_all_allow as 1;
            // otherwise send the user to the system notification screen.
            if (checkBoxEnable) {
                updateNotificationConfig(mActivity, mPkgName, true);
            } else {
                NotificationUtils.intentToSysNotificationActivity(mActivity, mPkgName);
            }
        } else if (view.getId() == R.id.notification_prohibit) {
            // Prohibit: only when the config is 2 and the system setting is on does the user go to
            // the system screen. For example, config 1 with the setting on, or any config with it
            // off, stores 0 instead.
            if (configEnable == 2
                    && checkBoxEnable) {
                NotificationUtils.intentToSysNotificationActivity(mActivity, mPkgName);
            } else {
                updateNotificationConfig(mActivity, mPkgName, false);
            }

        } else if (view.getId() == R.id.notification_detail_setting) {
            // Detail settings: a config of 2 or a system setting that is off leads to the system
            // screen. For example, config 1 with the setting on starts the in-app settings
            // activity with the package, mName and source 6.
            if (configEnable == 2
                    || !checkBoxEnable) {
                NotificationUtils.intentToSysNotificationActivity(mActivity, mPkgName);
            } else {
                startNotificationSettingsActivity(mActivity, mPkgName, mName);
            }

        }

        // This runs after every click, including an id that matches none of the branches, so the
        // dialog never stays open after a button press.
        dismiss();
    }

    // 游戏通道设置“允许通知权限”设置
    private void updateNotificationConfig(Activity activity, String pkg, boolean isAllow) {
        Map<String, Integer> map = new HashMap<>();
        // Allow stores 1 and prohibit stores 0, under the single key game_notify_all_allow for
        // this package.
        map.put("game_notify_all_allow", isAllow ? 1 : 0);
        NotifySettingsMMKV.updateStettingByPkg(activity, pkg, map, true);
    }

    private void startNotificationSettingsActivity(Activity activity, String pkg, String pkgName) {
        if (null == activity) {
            return;
        }

        try {
            Intent intent = new Intent();
            ComponentName compName = new ComponentName(VIVO_HYBRID_PACKAGE, NOTIFICATION_SETTINGS_ACTIVITY);
            intent.setComponent(compName);
            intent.setPackage(activity.getPackageName());
            intent.putExtra(EXTRA_PKG, pkg);
            intent.putExtra(EXTRA_PKG_NAME, pkgName);
            //  数据源上报：游戏通道上报通知对话框
            intent.putExtra(EXTRA_SOURCE_FROM, REPORT_SOURCE_NOTIFICATION_DIAGLOG);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        } catch (Exception e) {
            // If the activity cannot be started, the error is only logged; onClick still dismisses
            // the dialog afterwards.
            LogUtils.error(TAG, "startNotificationSettingsActivity failed", e);
        }
    }


    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
