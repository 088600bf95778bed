/*
 * Builds a preference screen that runs in one of two modes. In the normal mode it shows the
 * notification and URL privacy switches from XML, followed by a category listing the used,
 * installed quick apps. In notify-settings mode, entered only when the system UI notification page
 * opens it with the notify action, it shows just the app list on the root screen. onResume syncs
 * the notification switch, then starts RefreshListTask, which posts refreshList to the UI thread;
 * refreshList clears and rebuilds the entries from AppListManager. The listener classes hold the
 * activity through weak references. They route switch changes through confirm dialogs and
 * PushClient, then write the outcome back to the switch, DataShareModel and AppPrefs. onDestroy
 * reports the final switch states.
 */
package org.dornetor.vivo.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.brivirel.cache.CacheStorage;
import org.brivirel.common.utils.BitmapUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.datashare.DataShareModel;
import org.dornetor.vivo.main.LaunchDispatcher;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppListManager;
import org.dornetor.vivo.main.apps.OrientedAppItem;
import org.dornetor.vivo.main.notification.NotificationUtils2;
import org.dornetor.vivo.main.view.QuickAppItemPreference;

public class ManageQuickAppSettingActivity extends PreferenceActivityCompat {

    /**
     * Created only in normal mode. In notify-settings mode it stays null, and entries go directly
     * on the root preference screen.
     */
    private PreferenceCategory listContainerPreference;
    /**
     * Decided once in onCreate. It controls whether the privacy switches are initialised, which
     * container receives the app entries, and which detail screen a click opens.
     */
    private boolean isNotifySettingsMode = false;
    /**
     * Shared rounded icon for apps whose cached icon cannot be loaded. It stays null if the
     * resource decode fails, and those entries then get a null icon.
     */
    private Drawable placeholderIcon;
    // 隐私权：通知栏权限
    private VivoCheckBoxPreference notifySwitchPreference;
    // 隐私权:url权限
    private VivoCheckBoxPreference urlSwitchPreference;
    /**
     * Compared with the launching intent's action. Only this action can put the screen into
     * notify-settings mode.
     */
    private final String notifyAction = "com.vivo.hybrid.action.QUICKAPP_NOTIFY_SETTINGS";
    /**
     * On releases newer than S_V2, the notification settings page is expected under a different
     * system package, so the top-activity check compares against that package.
     */
    private final String systemUiPackage =
            Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? "com.vivo.systemuiplugin" : "com.android.systemui";
    /**
     * Matched as a suffix of the top activity's class name, so a fully qualified name matches.
     */
    private final String notifyActivityName = "NotificationSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the app name as the screen title in both modes.
        super.setupTitle(getApplicationContext().getString(R.string.dornetor_app_name));
        // 设置页面资源
        addPreferencesFromResource(R.xml.activity_manage_notify_preference);

        // 判断是否从系统通知设置页面以应用通知管理模式打开
        if (notifyAction.equals(getIntent().getAction())) {
            // Element 0 is compared as the package and element 1 as the class name. Only null is
            // guarded before indexing.
            String[] topActivityName = LaunchDispatcher.getTopActivity(this);
            // 通知栏页面开启
            if (topActivityName != null && systemUiPackage.equals(topActivityName[0])
                    && topActivityName[1].endsWith(notifyActivityName)) {
                // Set only when both the action and the top activity match; otherwise the normal
                // screen is shown.
                isNotifySettingsMode = true;
            }
        }

        // 初始化控件
        if (!isNotifySettingsMode) {
            // 隐私权
            initPreferences();
        }

        // Runs in both modes, because both need the placeholder icon. Only the normal mode adds
        // the category.
        initListContainer();

    }

    /**
     * 初始化页面控件
     */
    public void initPreferences() {
        // One listener serves both switches and dispatches on the preference key.
        NotifySwitchChangeListener onPreferenceChangeListener = new NotifySwitchChangeListener(this);
        // Its checked state is not set here. onResume sets it from the system notification state.
        notifySwitchPreference = (VivoCheckBoxPreference) findPreference("system_setting_switch_notify");
        notifySwitchPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);

        urlSwitchPreference = (VivoCheckBoxPreference) findPreference("system_setting_switch_url");
        // The URL switch starts from the stored AppPrefs value.
        urlSwitchPreference.setChecked(AppPrefs.isUrlServiceSwitch(this));
        urlSwitchPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    /**
     * The positive button is labelled with the platform OK string and the negative with Cancel.
     * The cancel listener covers dismissal by back or an outside tap, so callers can restore the
     * switch on that path too.
     */
    private void showConfirmDialog(String title, String message,
                                   DialogInterface.OnClickListener positiveClickListener,
                                   DialogInterface.OnClickListener nagetiveClickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        final VAlertDialogBuilder builder = new VAlertDialogBuilder(this, R.style.Custom_Vigour_VDialog_Alert);
        builder.setTitle(title).setMessage(message).setPositiveButton(getString(android.R.string.ok),
                        positiveClickListener).setNegativeButton(getString(android.R.string.cancel),
                        nagetiveClickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * In normal mode, the empty category is appended after the XML switches. If no root screen
     * exists, it is logged and the category is left detached.
     */
    private void initListContainer() {
        if (!isNotifySettingsMode) {
            listContainerPreference = new PreferenceCategory(this);
            PreferenceScreen indexPreferenceScreen = getPreferenceScreen();
            if (indexPreferenceScreen != null) {
                indexPreferenceScreen.addPreference(listContainerPreference);
            } else {
                SdkLogger.error(ManageQuickAppSettingActivity.class.getSimpleName(),
                        "indexPreferenceScreen is null when initListPreference");
            }
        }

        // 占位png
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notify_placeholder);
        // decodeResource may return null. placeholderIcon is then left null.
        if (placeholderBitmap != null) {
            placeholderIcon = createRoundedIcon(this, placeholderBitmap);
        }
    }

    /**
     * Posted to the UI thread from RefreshListTask.doInBackground. Existing entries
     * are removed first so repeated resumes do not duplicate them.
     */
    private void refreshList() {
        // Normal mode clears only the category, so the switches survive. Notify-settings mode
        // clears the whole root screen, which holds only app entries.
        if (!isNotifySettingsMode) {
            if (listContainerPreference != null) {
                listContainerPreference.removeAll();
            } else {
                SdkLogger.error(ManageQuickAppSettingActivity.class.getSimpleName(),
                        "mListContainerPreference is null when refreshListPreference");
                // Returns without rebuilding, so the screen keeps whatever it showed before.
                return;
            }
        } else {
            PreferenceScreen indexPreferenceScreen = getPreferenceScreen();
            if (indexPreferenceScreen != null) {
                indexPreferenceScreen.removeAll();
            } else {
                SdkLogger.error(ManageQuickAppSettingActivity.class.getSimpleName(),
                        "indexPreferenceScreen is null when refreshListPreference");
                return;
            }
        }
        // 应用列表
        addQuickAppPreferences();
    }

    /**
     * Builds one QuickAppItemPreference per app from loadSortedQuickApps, in sorted order, with
     * one click listener shared by all of them.
     */
    private void addQuickAppPreferences(){
        QuickAppClickListener onPreferenceClickListener = new QuickAppClickListener(this);
        List<AppItem> list = loadSortedQuickApps();
        for (AppItem appItem : list) {
            QuickAppItemPreference quickAppItemPreference = new QuickAppItemPreference(getApplicationContext());
            quickAppItemPreference.setAppInfo(appItem);
            quickAppItemPreference.setOnPreferenceClickListener(onPreferenceClickListener);
            // 加载图标
            final String packageName = appItem.getPackageName();
            // The icon path comes from the cached app info for each package. A null bitmap from
            // that path falls back to the placeholder.
            String filePath = CacheStorage.getInstance(this).getAppInfo(packageName).getIconPath();
            Bitmap bitmap = BitmapUtils.loadBitmap(this, filePath);
            if (bitmap != null) {
                quickAppItemPreference.setAppIcon(createRoundedIcon(this, bitmap));
            } else {
                quickAppItemPreference.setAppIcon(placeholderIcon);
            }
            // Entries go to the same container that refreshList cleared. If that container is
            // missing, the method returns mid-loop and the remaining apps are not added.
            if (!isNotifySettingsMode) {
                if (listContainerPreference != null) {
                    listContainerPreference.addPreference(quickAppItemPreference);
                } else {
                    SdkLogger.error(ManageQuickAppSettingActivity.class.getSimpleName(),
                            "mListContainerPreference is null when refreshListPreference");
                    return;
                }
            } else {
                PreferenceScreen indexPreferenceScreen = getPreferenceScreen();
                if (indexPreferenceScreen != null) {
                    indexPreferenceScreen.addPreference(quickAppItemPreference);
                } else {
                    SdkLogger.error(ManageQuickAppSettingActivity.class.getSimpleName(),
                            "indexPreferenceScreen is null when refreshListPreference");
                    return;
                }
            }
        }

        // Only notify-settings mode shows an empty-content view, and only when no app qualified.
        // The null check stops later resumes from inflating it again.
        if (isNotifySettingsMode && list.size() == 0 && getListView().getEmptyView() == null) {
                // The layout is inflated with the list's parent as root, and the view returned by
                // inflate is handed to setEmptyView.
                View mEmptyView = View.inflate(this,
                        R.layout.dornetor_not_content_preference, (ViewGroup) getListView().getParent());
                // Attaching the empty view goes through the UI thread.
                runOnUiThread(() -> setListEmptyView(mEmptyView));
        }
    }

    private void setListEmptyView(View mEmptyView) {
        getListView().setEmptyView(mEmptyView);
    }

    /**
     * Wraps the bitmap in a RoundedBitmapDrawable whose corner radius is a quarter of the bitmap's
     * width: a 96 px wide icon gets a 24 px radius.
     */
    private Drawable createRoundedIcon(Context context, Bitmap input) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), input);
        drawable.setCornerRadius(input.getWidth() * 0.25f);
        return drawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // immersiveEnabled picks the source of truth. When set, the switch mirrors the system's
        // notification permission for this app; otherwise it mirrors NotificationUtils2.
        if (immersiveEnabled) {
            // 如果app处于通知栏权限关闭状态，以下获取结果为false
            boolean isNotifyEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
            // The switch is null in notify-settings mode because initPreferences did not run.
            if (null != notifySwitchPreference) {
                notifySwitchPreference.setChecked(isNotifyEnabled);
            }
        } else {
            boolean isSwitchOn = NotificationUtils2.isSystemNotifySwitchOn(this);
            if (null != notifySwitchPreference) {
                notifySwitchPreference.setChecked(isSwitchOn);
            }
        }
        // A new task starts on every resume, and the list is fully rebuilt each time.
        new RefreshListTask(this).execute();
    }

    /**
     * Handles both privacy switches. The weak reference keeps the listener from holding the
     * activity alive. Returning true lets the switch take the new value; returning false leaves it
     * as it was.
     */
    private static class NotifySwitchChangeListener implements Preference.OnPreferenceChangeListener {
        private WeakReference<ManageQuickAppSettingActivity> activityRef;

        public NotifySwitchChangeListener(ManageQuickAppSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            //防止快速点击
            if (MiscUtils.isRapidClick()) {
                // A rapid repeat click is ignored and the switch keeps its current state.
                return false;
            }
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()
                    || !(newValue instanceof Boolean)) {
                // A missing or closing activity, or a non-Boolean value, rejects the change.
                return false;
            }
            boolean state = (Boolean) newValue;
            switch (preference.getKey()) {
                case "system_setting_switch_notify":
                    // In immersive mode, the switch does not change anything itself. It opens the
                    // system notification settings for this package, label and uid, and returns
                    // false so the switch stays unchanged; the next onResume reads the real state.
                    if (activity.immersiveEnabled) {
                        Intent intent = new Intent();
                        intent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                        intent.putExtra("pkg", activity.getPackageName());
                        intent.putExtra("label", activity.getString(R.string.dornetor_app_name));
                        intent.putExtra("uid", activity.getApplicationInfo().uid);
                        activity.startActivity(intent);
                        return false;
                    } else {
                        // Turning on goes straight to the push client. Turning off first asks for
                        // confirmation.
                        if (state == true) {
                            setNotifyEnabled(true);
                        } else {
                            // The method still returns true below, so the switch shows off while
                            // the dialog is up. Cancel and dismissal set it back to on; OK goes on
                            // to turn push off.
                            activity.showConfirmDialog(activity.getString(R.string.dornetor_confirm_close),
                                    activity.getString(R.string.dornetor_noti_close_message),
                                    (dialog, which) -> disableNotify(dialog, which),
                                    (dialog, which) -> restoreNotifySwitch(activity, dialog, which),
                                    dialog -> restoreNotifySwitchOnCancel(activity, dialog));
                        }
                    }
                    break;

                case "system_setting_switch_url":
                    // Enabling URL access is saved at once, without confirmation.
                    if (state == true) {
                        AppPrefs.setUrlServiceSwitch(activity, true);
                    } else {
                        // Same confirm pattern as the notification switch: the switch shows off
                        // while the dialog is open, and Cancel or dismissal restores it to on.
                        activity.showConfirmDialog(activity.getString(R.string.dornetor_confirm_close),
                                activity.getString(R.string.dornetor_url_close_message),
                                (dialog, which) -> disableUrlPermission(activity, dialog, which),
                                (dialog, which) -> restoreUrlSwitch(activity, dialog, which),
                                dialog -> restoreUrlSwitchOnCancel(activity, dialog));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Runs on OK. It stores the disabled URL permission and keeps the switch unchecked.
         */
        private static void disableUrlPermission(ManageQuickAppSettingActivity activity,
                                                 DialogInterface dialog, int which) {
            AppPrefs.setUrlServiceSwitch(activity, false);
            activity.urlSwitchPreference.setChecked(false);
        }

        private static void restoreUrlSwitch(ManageQuickAppSettingActivity activity, DialogInterface dialog, int which) {
            activity.urlSwitchPreference.setChecked(true);
            dialog.dismiss();
        }

        private static void restoreUrlSwitchOnCancel(ManageQuickAppSettingActivity activity, DialogInterface dialog) {
            activity.urlSwitchPreference.setChecked(true);
            dialog.dismiss();
        }

        /**
         * An instance method, unlike its neighbours, because setNotifyEnabled reaches the activity
         * through this listener's weak reference.
         */
        private void disableNotify(DialogInterface dialog, int which) {
            setNotifyEnabled(false);
        }

        private static void restoreNotifySwitch(ManageQuickAppSettingActivity activity, DialogInterface dialog, int which) {
            activity.notifySwitchPreference.setChecked(true);
            dialog.dismiss();
        }

        private static void restoreNotifySwitchOnCancel(ManageQuickAppSettingActivity activity, DialogInterface dialog) {
            activity.notifySwitchPreference.setChecked(true);
            dialog.dismiss();
        }

        /**
         * Shows the loading state, then asks PushClient to turn push on or off. Both callbacks
         * forward the result code and the requested state to onPushStateChanged. If the activity
         * is already gone, nothing is requested.
         */
        private void setNotifyEnabled(final boolean enabled) {
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.notifySwitchPreference.startLoading();
            if (enabled) {
                PushClient.getInstance(activity).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        SdkLogger.debug("ManageQuickAppSettingActivity", "turnOnPush PushClient onStateChanged:" + i);
                        onPushStateChanged(i, enabled);
                    }
                });
            } else {
                PushClient.getInstance(activity).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        SdkLogger.debug("ManageQuickAppSettingActivity", "turnOffPush PushClient onStateChanged:" + i);
                        onPushStateChanged(i, enabled);
                    }
                });
            }
        }

        /**
         * The push callback may arrive off the UI thread, so all preference changes are posted
         * with runOnUiThread.
         */
        private void onPushStateChanged(final int code, final boolean enabled) {
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.notifySwitchPreference.startLoading();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-zero code means the switch failed, so every store records the opposite
                    // of the request. Example: a failed turn-off saves "true" under the key,
                    // re-checks the switch and keeps the app push flag on.
                    if (code != 0) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dornetor_error_toast), Toast.LENGTH_SHORT).show();
                        DataShareModel.saveData(activity.getApplicationContext(), "system_notify_swich", String.valueOf(!enabled));
                        activity.notifySwitchPreference.setChecked(!enabled);
                        AppPrefs.setHybridAppPushNotifyEnabled(activity, !enabled);
                    } else {
                        // code为0表示推送开关切换成功
                        DataShareModel.saveData(activity.getApplicationContext(), "system_notify_swich", String.valueOf(enabled));
                        activity.notifySwitchPreference.setChecked(enabled);
                        AppPrefs.setHybridAppPushNotifyEnabled(activity, enabled);
                    }
                    // The loading state ends on both the success and failure paths.
                    activity.notifySwitchPreference.endLoading();
                }
            });
        }
    }

    /**
     * Its background step does no work of its own; it only hands refreshList to the UI thread. The
     * weak reference lets the activity be collected while a task is pending.
     */
    private static class RefreshListTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ManageQuickAppSettingActivity> activityRef;

        public RefreshListTask(ManageQuickAppSettingActivity activity) {
            activityRef = new WeakReference<ManageQuickAppSettingActivity>(activity);
        }

        /**
         * Posts refreshList to the UI thread. A finished or destroyed activity is skipped.
         */
        @Override
        protected Void doInBackground(Void... params) {
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            activity.runOnUiThread(activity::refreshList);
            return null;
        }
    }

    /**
     * Opens a per-app detail screen when a list entry is tapped. It holds the activity weakly,
     * like the other listeners.
     */
    private static class QuickAppClickListener implements Preference.OnPreferenceClickListener {

        private WeakReference<ManageQuickAppSettingActivity> activityRef;

        public QuickAppClickListener(ManageQuickAppSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            //防止快速点击
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            //Weak reference
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }

            // Every preference given this listener is a QuickAppItemPreference, so the cast holds.
            // An entry without app info opens nothing.
            AppItem quickAppInfo = ((QuickAppItemPreference) preference).getAppInfo();
            if (quickAppInfo != null) {
                // Notify-settings mode opens the notification page with sourceFrom 5. Normal mode
                // opens the general app settings with sourceFrom 1.
                if (activity.isNotifySettingsMode){
                    activity.startActivity(buildDetailIntent(activity,
                            NotificationSettingsActivity.class, quickAppInfo.getPackageName(),
                            quickAppInfo.getLabel(), 5));
                } else {
                    activity.startActivity(buildDetailIntent(activity,
                            QuickAppSettingActivity.class, quickAppInfo.getPackageName(),
                            quickAppInfo.getLabel(), 1));
                }
            }
            // The method returns false on every path.
            return false;
        }

        /**
         * The "pkg" extra carries the package name, while the extra named "pkgName" carries the
         * app's display label.
         */
        private Intent buildDetailIntent(Context context, Class<?> clazz,
                                         String pkg, String pkgName, int sourceFrom) {
            return new Intent(context, clazz)
                    .putExtra("pkg", pkg)
                    .putExtra("pkgName", pkgName)
                    .putExtra("sourceFrom", sourceFrom);
        }
    }

    /**
     * Keeps only non-null, non-oriented, installed apps with some recorded use, excluding the
     * quick game package. The comparator puts the center package first and orders the rest by most
     * recent use. Example: A used at 200, B at 100 and the center app at 50 sort as center, A, B.
     */
    private List<AppItem> loadSortedQuickApps() {
        List<AppItem> all = AppListManager.getInstance().getApps();
        List<AppItem> list = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            AppItem appinfo = all.get(i);
            //过滤orientedAppItem、快游戏底座、没有使用数据和已经卸载的快应用
            if (appinfo != null && !(appinfo instanceof OrientedAppItem) 
                    && !"com.vivo.quickgamecenter".equals(appinfo.getPackageName())
                    && appinfo.getLastUseTime() > 0 && appinfo.isInstalled()) {
                list.add(all.get(i));
            }
        }
        Collections.sort(list, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {

                if ("com.quickapp.center".equals(lhs.getPackageName())) {
                    return -1; // 将 "com.quickapp.center" 排序到前面
                } else if ("com.quickapp.center".equals(rhs.getPackageName())) {
                    return 1; // 将 "com.quickapp.center" 排序到前面
                } else {
                    return Long.compare(rhs.getLastUseTime(), lhs.getLastUseTime());
                }
            }
        });
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Before teardown, reports notification acceptance and URL permission as "1" for on and "2"
     * for off. The notification value comes from NotificationUtils2 in both modes.
     */
    @Override
    protected void onDestroy() {
        HashMap<String, String> params = new HashMap<>();
        String systemNotify = (NotificationUtils2.isSystemNotifySwitchOn(this) ? "1" : "2");
        String isUrl = (AppPrefs.isUrlServiceSwitch(this) ? "1" : "2");
        params.put("notice_acceptance",systemNotify);
        params.put("url_permission", isUrl);
        StatisticsReporter.reportTrace(getApplicationContext(), 1, "007|002|30|022", params, true);
        super.onDestroy();
    }
}
