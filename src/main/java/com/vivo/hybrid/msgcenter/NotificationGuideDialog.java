/*
 * Dialog asking the user to enable system notifications for a package. The constructor sizes and
 * places the window for the device class, wires the OK and close buttons, and applies day or night
 * colours. OK dismisses the dialog, registers a lifecycle callback and opens notification
 * settings. On the next activity resume that callback may clear the stored show-guide flag, then
 * removes itself. Cancel clears the flag outright. Both paths report a click event with package,
 * type and version. While shown, the dialog listens for night-mode changes and recolours itself.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.permission.NotificationPermissionManager2;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.features.vivo.adapter.R;

public class NotificationGuideDialog extends Dialog implements org.brivirel.runtime.ConfigurationListeners.Listener {

    private static final String TAG = "NotificationGuideDialog";

    private final Activity activity;

    /**
     * Reported as "1" or "0". When true, the next resume clears the show-guide flag whatever the
     * system setting is.
     */
    private final boolean notify;

    private final String pkgName;

    /**
     * "rpk" and "app" choose how cp_version is looked up; any other value reports an empty
     * version.
     */
    private final String cpType;

    public NotificationGuideDialog(Activity context, String pkgName, String cpType, boolean notify) {
        super(context);
        this.activity = context;
        this.notify = notify;
        this.pkgName = pkgName;
        this.cpType = cpType;
        setContentView(R.layout.notification_guide_dialog);
        Window mWindow = getWindow();
        setTitle(" ");
        if (mWindow != null) {
            // A ColorDrawable with value 0 is fully transparent, so only the layout's own
            // backgrounds are visible.
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wlp = mWindow.getAttributes();
            // Foldable is checked before tablet, so a device reporting both gets the
            // bottom-anchored foldable layout. With BOTTOM gravity, y is an offset up from the
            // bottom edge. The tablet branch leaves y as it is and centres the window.
            if (SystemPropertiesUtils.isFoldable()) {
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_width);
                wlp.y = activity.getResources().getDimensionPixelSize(R.dimen.dialog_foldable_padding_bottom);
                mWindow.setGravity(Gravity.BOTTOM);
            } else if (SystemPropertiesUtils.isTablet()) {
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_tablet_width);
                mWindow.setGravity(Gravity.CENTER);
            } else {
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_phone_width);
                wlp.y = activity.getResources().getDimensionPixelSize(R.dimen.dialog_phone_padding_bottom);
                mWindow.setGravity(Gravity.BOTTOM);
            }
        }
        findViewById(R.id.ok).setOnClickListener(this::onOkClicked);
        // Close goes through cancel, so it runs onCancelled and is reported as click type "0".
        findViewById(R.id.iv_close_dialog).setOnClickListener(this::onCloseClicked);
        setOnCancelListener(dialog -> onCancelled(activity, dialog));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Reporting the Button class name makes accessibility services announce the OK view as
            // a button.
            findViewById(R.id.ok).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
        }
        initNightMode();
    }

    private void onOkClicked(View view) {
        Logger.info(TAG, "go sys notification setting");
        // Dismissing first also unregisters the configuration listener before leaving for the
        // settings screen.
        dismiss();
        try {
            // The callback is registered before settings open, so the resume on returning reaches
            // onActivityResumed.
            activity.getApplication().registerActivityLifecycleCallbacks(activityCallbacks);
            NotificationPermissionManager2.getInstance().openNotificationSettings(activity, null);
        } catch (Exception e) {
            Logger.error(TAG, "go sys notification error : " + e);
        }
        // Reported as "1" even when opening the settings threw.
        reportClick("1");
    }

    private void onCloseClicked(View view) {
        this.cancel();
    }

    private void onCancelled(Activity activity, DialogInterface dialog) {
        Logger.info(TAG, "onCancel");
        // Cancelling turns the guide off for good, whatever notify is.
        AppPrefs.setNeedShowNotificationGuideDialog(activity, false);
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(activityCallbacks);
        reportClick("0");
    }

    /**
     * Forced darkening is switched off on the whole decor tree first, and the guide image then
     * gets its own mode. Colours therefore come only from applyNightTheme.
     */
    private void initNightMode() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            DialogNightModeUtils.applyNightModeNever(decorView);
            ImageView iv = decorView.findViewById(R.id.iv_notification_guide_image);
            DialogNightModeUtils.applyIconNightMode(iv);
            applyNightTheme(org.brivirel.runtime.NightModes.isNightMode());
        }
    }

    /**
     * Each themed view switches between a day resource and a night resource. The guide image keeps
     * the same drawable in both modes. Every looked-up ID must exist in notification_guide_dialog.
     */
    private void applyNightTheme(boolean night) {
        View decorView = getWindow().getDecorView();

        LinearLayout rootView = decorView.findViewById(R.id.root_view);
        rootView.setBackgroundResource(night ? R.drawable.subscribe_dialog_shape_night : R.drawable.subscribe_dialog_shape);

        ImageView ivClose = decorView.findViewById(R.id.iv_close_dialog);
        ivClose.setImageResource(night ? R.drawable.subscribe_dialog_close_night : R.drawable.subscribe_dialog_close);

        TextView title = decorView.findViewById(R.id.tv_notification_guide_dialog_title);
        title.setTextColor(activity.getResources().getColor(night ? R.color.notification_guide_dialog_title_text_color_night : R.color.notification_guide_dialog_title_text_color));

        RelativeLayout rvImage = decorView.findViewById(R.id.rv_notification_guide_dialog_image_background);
        rvImage.setBackgroundResource(night ? R.color.notification_guide_dialog_image_background_color_night : R.color.notification_guide_dialog_image_background_color);

        ImageView ivImage = decorView.findViewById(R.id.iv_notification_guide_image);
        ivImage.setBackgroundResource(R.drawable.notification_guide_image);

        TextView desc = decorView.findViewById(R.id.tv_notification_guide_dialog_desc);
        desc.setTextColor(activity.getResources().getColor(night ? R.color.notification_guide_dialog_desc_text_color_night : R.color.notification_guide_dialog_desc_text_color));

        TextView ok = decorView.findViewById(R.id.ok);
        ok.setTextColor(activity.getResources().getColor(night ? R.color.notification_guide_dialog_ok_text_color_night : R.color.notification_guide_dialog_ok_text_color));
    }

    @Override
    public void onConfigurationChanged(org.brivirel.runtime.NightModeChange configInfo) {
        // A null config is ignored. Colours are reapplied only when getNewNightMode() and getOldNightMode() differ.
        if (configInfo != null) {
            if (configInfo.getNewNightMode() != configInfo.getOldNightMode()) {
                // The new state is read from isNightMode, not from configInfo.
                applyNightTheme(org.brivirel.runtime.NightModes.isNightMode());
            }
        }
    }

    /**
     * Every register(this) here is paired with unregister(this) in dismiss. Cancel also ends in dismiss, so the
     * pairing holds on every close path.
     */
    @Override
    public void show() {
        org.brivirel.runtime.ConfigurationListeners.getRegistry().register(this);
        super.show();
    }

    @Override
    public void dismiss() {
        org.brivirel.runtime.ConfigurationListeners.getRegistry().unregister(this);
        super.dismiss();
    }

    /**
     * Only onActivityResumed does any work. It fires on the resume of any activity in the
     * application, then unregisters itself, so it runs once per registration.
     */
    private final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.info(TAG,"onActivityCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.info(TAG,"onActivityStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.info(TAG,"onActivityResumed");
            // Example: with notify false and notifications still off, the flag stays set and the
            // guide can show again. With notify false and notifications now on, the flag is
            // cleared.
            if (!notify){
                boolean sysNotify = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                if (sysNotify){
                    AppPrefs.setNeedShowNotificationGuideDialog(activity, false);
                }
            }else{
                AppPrefs.setNeedShowNotificationGuideDialog(activity, false);
            }
            // The outer class is named explicitly because the parameter activity hides the
            // dialog's field.
            NotificationGuideDialog.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.info(TAG,"onActivityPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.info(TAG,"onActivityStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.info(TAG,"onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.info(TAG,"onActivityDestroyed");
        }
    };

    /**
     * clickType is "1" from OK and "0" from cancel. Any exception while building or sending the
     * event is only logged, so the dialog flow carries on.
     */
    private void reportClick(String clickType){
        try{
            final Map<String, String> params = new HashMap<>();
            params.put("notify", notify ? "1":"0");
            params.put("cp_pkg", pkgName);
            params.put("cp_type", cpType);
            params.put("click_type", clickType);
            // Stays empty when cpType matches neither branch or the lookup finds no app info.
            String cpVersion = "";
            if (TextUtils.equals(cpType, "rpk")) {
                org.brivirel.cache.PackageCache cacheManager = org.brivirel.cache.PackageCache.getInstance(activity);
                final org.brivirel.cache.InstalledPackage cacheEntry =  cacheManager.getCachedPackage(pkgName);
                org.brivirel.model.BaseAppInfo appInfo = null;
                // The version is read only when isInstalled(pkgName) is true and a cache entry exists.
                if (cacheManager.isInstalled(pkgName) && cacheEntry != null) {
                    appInfo = cacheEntry.readAppInfo();
                }
                if (appInfo != null){
                    cpVersion = String.valueOf(appInfo.getVersionCode());
                }
            } else if (TextUtils.equals(cpType, "app")) {
                final String appVersionName = NotificationInfoUtils.getAppVersion(activity, pkgName);
                cpVersion = appVersionName;
            }
            params.put("cp_version", cpVersion);
            // cp_pkg and cp_type go in as given, even when null.
            StatisticsReporter.reportVCodeEvent(activity, "A613|5|1|10", params);

        }catch(Exception e){
            Logger.warn(TAG, "report notification guide dialog click error : "+e);
        }
    }
}
