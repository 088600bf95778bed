/*
 * Shows the quick-app management settings screen: a block of general switches and shortcuts, then
 * a list of installed quick apps that have been used, each row opening that app's own settings
 * page. onCreate first decides whether the screen was opened from the system UI's notification
 * settings. In that mode the general block is never wired up, and the app rows replace the whole
 * preference screen instead of filling a category of their own. Each onResume rebuilds the list
 * and starts a background task that reads the system notification permission and updates the
 * summary or switch. onStop compares a bit-packed switch state with the last one and reports when
 * it changed. Below Android P, a checkbox turns push on or off through the push client, with a
 * confirmation dialog before turning it off.
 */
package com.vivo.hybrid.main.activity;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.torviria.widget.dialog.AlertDialogBuilder;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.game.main.setting.GameNotificationSettingsActivity;
import com.vivo.hybrid.game.main.setting.GameSystemSettingActivity;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.view.PreferenceCategoryCompat;
import com.vivo.hybrid.main.view.QuickAppItemPreference;
import com.vivo.hybrid.ui.RoundedIconUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.IconLoader;

public class ManageQuickAppSettingActivity extends PreferenceActivityCompat {
    private static final String TAG = "ManageQuickAppSettingActivity";
    /**
     * Used as the secondary summary while notifications are allowed, so the extra hint line is
     * cleared.
     */
    public static final CharSequence EMPTY_SUMMARY = "";
    /**
     * Category appended to the screen that holds the app rows; it stays null when the screen was
     * opened from notification settings.
     */
    private PreferenceCategory listContainer;
    /**
     * Last value reported from computeSwitchState. It starts at 0 for each new instance, so the
     * first onStop reports whenever either switch is on.
     */
    private int lastSwitchState;
    private String pageName;
    private CheckBoxPreference notifySwitch;
    private VivoPreference systemSettingShortcut;
    private Drawable placeholderIcon;

    private PreferenceScreen jumpSettingsPreference;
    private PreferenceScreen behaviourRecordsPreference;

    /**
     * Set only in onCreate. It selects the layout, the container for the rows and the pages that
     * rows open.
     */
    private boolean fromNotifySettings = false;
    /**
     * elapsedRealtime taken at onResume; onPause reports the time since then as the visit
     * duration.
     */
    private long resumeTime;

    private static final String quickAppNotifyAction = "com.vivo.hybrid.action.QUICKAPP_NOTIFY_SETTINGS";
    private static final String notifySettingsActivityName = "NotificationSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup is inside one try block: any exception is only logged, and the screen is left
        // as far as it got.
        try {
            super.onCreate(savedInstanceState);
            Context appContext = getApplicationContext();
            pageName = appContext.getString(R.string.quick_apps_manage);
            super.setupToolbar(pageName);
            super.addPreferenceFragment(savedInstanceState != null, TAG, R.xml.activity_manage_notify_preference);
            Intent intent = getIntent();
            // The flag is set only when the launch used this action, the detected top entry
            // belongs to the system UI package, and its class name ends with
            // NotificationSettingsActivity. A null result from the lookup leaves the flag false.
            if (quickAppNotifyAction.equals(intent.getAction())) {
                String[] topActivityInfo = getTopActivityInfo(this);
                if (topActivityInfo != null && systemUiPackage.equals(topActivityInfo[0])) {
                    if (topActivityInfo[1].endsWith(notifySettingsActivityName)) {
                        fromNotifySettings = true;
                    }
                }
            }
            if (!fromNotifySettings) {
                setupBlurScroll();
            }
            // Must run after the flag is decided, because it reads fromNotifySettings to decide
            // whether to create the category.
            initListContainer();
        } catch (Exception e) {
            Logger.error(TAG, "onCreate get error");
        }
    }

    /**
     * Wires the general block. Every key looked up here comes from
     * activity_manage_notify_preference and is cast and used directly.
     */
    public void setupBlurScroll() {
        NotifySwitchChangeListener switchChangeListener = new NotifySwitchChangeListener(this);
        PreferenceCategory notifySettingsCategory = (PreferenceCategory) findPreferenceByKey("notitfication_settings");
        systemSettingShortcut = (VivoPreference) findPreferenceByKey("system_setting_shortcut");
        notifySwitch = (CheckBoxPreference) findPreferenceByKey("system_setting_switch_notify");
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // On P and later, notification control moves to the system UI page: the checkbox is
        // removed, and the shortcut opens that page with this package's name, label and uid.
        // Earlier versions remove the shortcut and keep the checkbox with the change listener.
        if (apiVersion >= Build.VERSION_CODES.P) {
            notifySettingsCategory.setTitle(R.string.general);
            notifySettingsCategory.removePreference(notifySwitch);
            OnPreferenceClickListener clickListener = new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    Intent intent = new Intent();
                    intent.setPackage(systemUiPackage);
                    intent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                    intent.putExtra("pkg", getPackageName());
                    intent.putExtra("label", getString(R.string.app_name));
                    intent.putExtra("uid", getApplicationInfo().uid);
                    ManageQuickAppSettingActivity.this.startActivity(intent);
                    reportEvent("054|001|01|022", preference.getTitle(), -1);
                    // Returning false does not mark the click as handled, so the preference's
                    // default click handling still runs after the intent is started.
                    return false;
                }
            };
            systemSettingShortcut.setOnPreferenceClickListener(clickListener);
        } else {
            notifySettingsCategory.removePreference(systemSettingShortcut);
            notifySwitch.setOnPreferenceChangeListener(switchChangeListener);
        }

        jumpSettingsPreference = (PreferenceScreen) findPreferenceByKey("system_setting_switch_jump_settings");
        jumpSettingsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                reportPreferenceClick(preference, -1);
                Intent intent = new Intent(ManageQuickAppSettingActivity.this, JumpSwichSettingsActivity.class);
                startActivity(intent);
                return false;
            }
        });

        behaviourRecordsPreference = (PreferenceScreen) findPreferenceByKey("quickapp_behaviour_records");
        // The behaviour-records row opens its page only on M and later; older versions remove the
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            behaviourRecordsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    reportPreferenceClick(preference, -1);
                    Intent intent = new Intent(ManageQuickAppSettingActivity.this, AllRpkPermissionRecordsActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        } else {
            notifySettingsCategory.removePreference(behaviourRecordsPreference);
        }

    }

    /**
     * Both click helpers end in reportEvent with the same fixed click event id; sw is -1 for a
     * plain click.
     */
    private void reportPreferenceClick(Preference preference, int sw) {
        reportTitleClick(preference.getTitle(), sw);
    }

    private void reportTitleClick(final CharSequence title, final int sw) {
        reportEvent("077|001|01|022", title, sw);
    }

    /**
     * Builds the trace parameters: the class name, the page title, sw (-1 for a plain click, 1 or
     * 0 for a switch turned on or off) and the item title. The report is sent as a delayed trace.
     */
    private void reportEvent(String eventId, CharSequence title, int sw) {
        Map<String, String> params = new HashMap<>();
        params.put("class_name", ManageQuickAppSettingActivity.class.getName());
        params.put("page", pageName);
        params.put("sw_ck", String.valueOf(sw));
        params.put("sw_name", String.valueOf(title));
        ReportHelper2.reportTraceDelay(eventId, 1, params);
    }

    /**
     * Three callbacks cover the OK button, the Cancel button and a dismissal by back or outside
     * touch.
     */
    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener onConfirm,
                                   DialogInterface.OnClickListener onCancel,
                                   DialogInterface.OnCancelListener onCancelClose) {
        new AlertDialogBuilder(this, R.style.Custom_Vigour_VDialog_Alert).setTitle(title).setMessage(message).setPositiveButton(getString(android.R.string.ok), onConfirm).setNegativeButton(getString(android.R.string.cancel), onCancel).setOnCancelListener(onCancelClose).create().show();
    }

    private void initListContainer() {
        if (!fromNotifySettings) {
            // The anonymous category makes its header row a single accessibility node: all
            // children are hidden from accessibility and the holder is marked important, so a
            // screen reader reads the header as one item.
            listContainer = new PreferenceCategoryCompat(this) {
                @Override
                protected void onBindVivoHolder(View holder) {
                    super.onBindVivoHolder(holder);
                    ViewGroup parent = (ViewGroup) holder;
                    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                        parent.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    holder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            };
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                preferenceScreen.addPreference(listContainer);
            } else {
                Logger.error(TAG, "indexPreferenceScreen is null when initListPreference");
            }
        }

        // The placeholder is decoded and rounded once per creation. If decoding returns null,
        // placeholderIcon stays null, and rows without a readable icon get a null drawable.
        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notify_placeholder);
        if (defaultIcon != null) {
            placeholderIcon = RoundedIconUtils.createRoundedIcon(this, defaultIcon);
        }
    }

    /**
     * Clears whichever container holds the rows and then repopulates it. If that container is
     * missing, it logs and returns without adding rows.
     */
    private void refreshListPreference() {
        if (!fromNotifySettings) {
            if (listContainer != null) {
                listContainer.removeAll();
            } else {
                Logger.error(TAG, "mListContainerPreference is null when refreshListPreference");
                return;
            }
        } else {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (preferenceScreen != null) {
                preferenceScreen.removeAll();
            } else {
                Logger.error(TAG, "indexPreferenceScreen is null when refreshListPreference");
                return;
            }
        }
        populateQuickAppList();
    }

    private void populateQuickAppList() {
        // One listener instance is shared by every row; it finds the row's app through the clicked
        // preference.
        OnPreferenceClickListener clickListener = new QuickAppClickListener(this);
        List<AppItem> appItemList = getQuickAppList();
        for (AppItem app : appItemList) {
            QuickAppItemPreference appItemPreference = new QuickAppItemPreference(this);
            appItemPreference.setApp(app);
            appItemPreference.setOnPreferenceClickListener(clickListener);

            final String iconUri = app.getPackageName();
            // The cached package entry for the package name supplies the icon URI. When IconLoader
            // returns no bitmap, the row falls back to the rounded placeholder.
            Bitmap bitmap = IconLoader.readIcon(this, PackageCache.getInstance(this).getCachedPackage(iconUri).readIconUri());
            if (bitmap != null) {
                Drawable drawable = RoundedIconUtils.createRoundedIcon(this, bitmap);
                appItemPreference.setIconDrawable(drawable);
            } else {
                appItemPreference.setIconDrawable(placeholderIcon);
            }

            // A missing container returns from the whole method, so rows already added stay and
            // the empty-state check below is skipped.
            if (!fromNotifySettings) {
                if (listContainer != null) {
                    listContainer.addPreference(appItemPreference);
                } else {
                    Logger.error(TAG, "mListContainerPreference is null when refreshListPreference");
                    return;
                }
            } else {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.addPreference(appItemPreference);
                } else {
                    Logger.error(TAG, "indexPreferenceScreen is null when refreshListPreference");
                    return;
                }
            }
        }

        // Only notification-settings mode shows an empty-state view. In normal mode,
        // NotifyStatusTask retitles the category instead when the list is empty.
        if (fromNotifySettings && appItemList.size() == 0) {
            showNotContentView(getString(R.string.no_content), true, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: the timestamp is taken first for onPause, then the list is rebuilt,
        // then the asynchronous permission check starts, so the summary is refreshed on every
        // return to the screen.
        resumeTime = SystemClock.elapsedRealtime();
        refreshListPreference();
        new NotifyStatusTask(this).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Map<String, String> params = new HashMap<>();
        params.put("class_name", ManageQuickAppSettingActivity.class.getName());
        params.put("page", pageName);
        params.put("from", String.valueOf(1));
        // For example, a resume at 10000 ms and a pause at 25000 ms of elapsed time report a
        // duration of "15000".
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTime));
        ReportHelper2.reportTraceDelay("077|001|02|022", 1, params);
    }

    /**
     * Keeps non-null items that are installed and have a positive last-use time.
     */
    private List<AppItem> getQuickAppList() {
        List<AppItem> appItemList = AppManager.getInstance().getAppItemList();
        List<AppItem> qaList = new ArrayList<>();
        for (int i = 0; i < appItemList.size(); i++) {
            AppItem appItem = appItemList.get(i);
            if (appItem != null && appItem.getLastUseTime() > 0 && appItem.isInstalled()) {
                qaList.add(appItem);
            }
        }
        // The comparator puts the com.quickapp.center package first, then sorts the rest by most
        // recent use. For example, last-use times 500 and 900 compare as Long.compare(900, 500) >
        // 0 when 500 is lhs, so the item at 900 comes first.
        Collections.sort(qaList, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                if ("com.quickapp.center".equals(lhs.getPackageName())) {
                    return -1;
                }
                if ("com.quickapp.center".equals(rhs.getPackageName())) {
                    return 1;
                }
                return Long.compare(rhs.getLastUseTime(), lhs.getLastUseTime());
            }
        });
        return qaList;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A change report is sent only when the packed state differs from the last reported value.
        // reportSwitchStates runs on every stop.
        int state = computeSwitchState();
        if (lastSwitchState != state) {
            lastSwitchState = state;
            reportSwitchState();
        } else {
            Logger.error(TAG, "switch no change.");
        }
        reportSwitchStates();
    }

    // bit 0: notifications enabled, bit 1: URL jump switch enabled
    private int computeSwitchState() {
        // For example, notifications on and URL jump off give 1 + 0 = 1, and both on give 1 + 2 =
        // 3.
        int notifyBit = isNotifyEnabled() ? 1 : 0;
        int urlServiceBit = AppPrefs.isUrlServiceSwitch(this) ? 1 : 0;
        return (notifyBit << 0) + (urlServiceBit << 1);
    }

    private void reportSwitchState() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Both values use "1" for on and "2" for off.
        String notifyStaus = isNotifyEnabled() ? "1" : "2";
        String jumpAllStaus = AppPrefs.isUrlServiceSwitch(this) ? "1" : "2";
        Logger.info("ManageQuickAppSettingActivity", "report: notifyStaus: " + notifyStaus + ", jumpAllStaus: " + jumpAllStaus);
        params.put("notice_acceptance", notifyStaus);
        params.put("url_permission", jumpAllStaus);
        ReportHelper2.reportTraceDelay("007|002|30|022", 1, params);
    }

    /**
     * Sends only the notification state, under a separate single-event id, on every stop.
     */
    private void reportSwitchStates() {
        HashMap<String, String> params = new HashMap<String, String>();
        String notifyStaus = isNotifyEnabled() ? "1" : "2";
        params.put("switch_states", notifyStaus);
        ReportHelper2.reportSingleDelay("00128|022", params);
    }

    /**
     * On P and later, this uses the platform's per-app notification setting through
     * NotificationManagerCompat; earlier versions ask NotificationUtils2.
     */
    @SuppressWarnings("deprecation")
    private boolean isNotifyEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        } else {
            return NotificationUtils2.areSystemNotificationsAllowed(this);
        }
    }

    /**
     * Holds the activity weakly and ignores rapid repeat clicks and clicks after the activity is
     * finishing or destroyed. It always returns false, so the click is not marked as handled.
     */
    private static class QuickAppClickListener implements OnPreferenceClickListener {
        private WeakReference<ManageQuickAppSettingActivity> activityRef;

        public QuickAppClickListener(ManageQuickAppSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            QuickAppItemPreference quickApp = (QuickAppItemPreference) preference;
            AppItem app = quickApp.getApp();
            if (app != null) {
                activity.reportTitleClick(app.getInitialTitle(), -1);
                // In normal mode, games open GameSystemSettingActivity and other apps open
                // QuickAppSettingActivity, both with sourceFrom 1. In notification-settings mode,
                // games open GameNotificationSettingsActivity and other apps open
                // QuickAppSettingActivity, both with sourceFrom 5.
                Intent launchIntent = activity.fromNotifySettings ? createLaunchIntent(activity, app.isGame() ? GameNotificationSettingsActivity.class : QuickAppSettingActivity.class, app.getPackageName(), app.getInitialTitle(), 5) : createLaunchIntent(activity, app.isGame() ? GameSystemSettingActivity.class : QuickAppSettingActivity.class, app.getPackageName(), app.getInitialTitle(), 1);
                activity.startActivity(launchIntent);
            }
            return false;
        }

        private Intent createLaunchIntent(Context context, Class<?> cls, String pkg, String title, int from) {
            // The "pkg" extra carries the package name, "pkgName" carries the app's initial title,
            // and "sourceFrom" carries the entry code.
            return new Intent(context, cls).putExtra("pkg", pkg).putExtra("pkgName", title).putExtra("sourceFrom", from);
        }
    }

    /**
     * Attached only below P, to the notification checkbox. It holds the activity weakly, like the
     * click listener.
     */
    private static class NotifySwitchChangeListener implements OnPreferenceChangeListener {
        private WeakReference<ManageQuickAppSettingActivity> activityRef;

        public NotifySwitchChangeListener(ManageQuickAppSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            // Returning false for a rapid click, a dead activity or a non-Boolean value keeps the
            // checkbox at its old value.
            if (!(newValue instanceof Boolean)) {
                return false;
            }
            switch (preference.getKey()) {
                case "system_setting_switch_notify":
                    Boolean enable = (Boolean) newValue;
                    activity.reportPreferenceClick(preference, enable ? 1 : 0);
                    // Turning on goes straight to push. Turning off first asks for confirmation,
                    // and because true is returned the box already shows unchecked, so both cancel
                    // paths set it back to checked.
                    if (enable) {
                        togglePush(true);
                    } else {
                        activity.showConfirmDialog(activity.getString(R.string.confirm_close), activity.getString(R.string.noti_close_message), (dialog, which) -> onConfirmClose(dialog, which), (dialog, which) -> onCancelCloseWithUi(activity, dialog, which), dialog -> onCancelClose(activity, dialog));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        private void onConfirmClose(DialogInterface dialog, int which) {
            togglePush(false);
        }

        private static void onCancelCloseWithUi(ManageQuickAppSettingActivity activity, DialogInterface dialog, int which) {
            activity.notifySwitch.setChecked(true);
            dialog.dismiss();
        }

        private static void onCancelClose(ManageQuickAppSettingActivity activity, DialogInterface dialog) {
            activity.notifySwitch.setChecked(true);
            dialog.dismiss();
        }

        /**
         * The switch is disabled before the push call, and only onPushStateChanged re-enables it,
         * so the user cannot toggle again while a request is pending.
         */
        private void togglePush(final boolean enable) {
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.notifySwitch.setEnabled(false); // the served switch has no loading state: it waits disabled
            if (enable) {
                PushClient.getInstance(activity).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        Logger.debug(TAG, "turnOnPush PushClient onStateChanged:" + state);
                        onPushStateChanged(state, enable);
                    }
                });
            } else {
                PushClient.getInstance(activity).turnOffPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        Logger.debug(TAG, "turnOffPush PushClient onStateChanged:" + state);
                        onPushStateChanged(state, enable);
                    }
                });
            }
        }

        /**
         * A state of 0 counts as success and stores enable in the shared data key, the checkbox
         * and AppPrefs. Any other state shows an error toast and stores the opposite. For example,
         * turning off (enable false) with state 1 leaves all three at true.
         */
        private void onPushStateChanged(final int state, final boolean enable) {
            final ManageQuickAppSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.notifySwitch.setEnabled(false); // the served switch has no loading state: it waits disabled
            // The views and preferences are updated inside runOnUiThread, and the switch is
            // re-enabled last on both paths.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != 0) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
                        DataShareModel.saveData(activity.getApplicationContext(), "system_notify_swich", String.valueOf(!enable));
                        activity.notifySwitch.setChecked(!enable);
                        AppPrefs.setHybridAppPushNotifyEnabled(activity, !enable);
                    } else {
                        DataShareModel.saveData(activity.getApplicationContext(), "system_notify_swich", String.valueOf(enable));
                        activity.notifySwitch.setChecked(enable);
                        AppPrefs.setHybridAppPushNotifyEnabled(activity, enable);
                    }
                    activity.notifySwitch.setEnabled(true);
                }
            });
        }
    }

    /**
     * Reads the notification permission in the background and applies it to the views in
     * onPostExecute. A null result means the activity was finishing or destroyed, and nothing is
     * updated.
     */
    private static class NotifyStatusTask extends AsyncTask<Boolean, Void, Boolean> {
        private ManageQuickAppSettingActivity activity;

        public NotifyStatusTask(ManageQuickAppSettingActivity activity) {
            WeakReference<ManageQuickAppSettingActivity> activityRef = new WeakReference<>(
                    activity);
            this.activity = activityRef.get();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return queryNotifyEnabled(params);
        }

        protected Boolean queryNotifyEnabled(Boolean... params) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return NotificationManagerCompat.from(activity).areNotificationsEnabled();
            }
            return NotificationUtils2.areSystemNotificationsAllowed(activity);
        }

        @Override
        protected void onPostExecute(Boolean enabled) {
            updateSummary(enabled);
        }

        protected void updateSummary(Boolean enabled) {
            super.onPostExecute(enabled);
            if (enabled == null) {
                return;
            }

            // Nothing is updated in notification-settings mode. On P and later, the shortcut shows
            // allow or close, with the extra hint only when notifications are off, and the
            // category title depends on whether the list is empty. Below P, the checkbox simply
            // mirrors the system permission.
            if (!activity.fromNotifySettings) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (activity.systemSettingShortcut != null) {
                        activity.systemSettingShortcut.setSummary(enabled ? R.string.allow : R.string.close);
                        activity.systemSettingShortcut.setSummaryEx(enabled ? EMPTY_SUMMARY : activity.getString(R.string.notification_summary_ex));
                    }
                    if (activity.listContainer != null) {
                        activity.listContainer.setTitle(activity.getQuickAppList().isEmpty() ? R.string.place_holder : R.string.manage_individual_quick_app);
                    }
                } else {
                    if (activity.notifySwitch == null) {
                        return;
                    }

                    if (activity.notifySwitch != null) {
                        activity.notifySwitch.setChecked(enabled);
                    }
                }
            }
        }
    }

    /**
     * Returns {package, class name} of the detected top entry, or null. Before Lollipop, it reads
     * the top activity of the most recent running task. Later versions scan usage events from the
     * last 10 seconds (now - 10000 ms), skip this host's own package, and keep the last
     * move-to-foreground or move-to-background event. The result is therefore the latest such
     * event from another package, not necessarily the current foreground activity.
     */
    private static String[] getTopActivityInfo(Context context) {
        String[] topActivity = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                topActivity = new String[]{runningTasks.get(0).topActivity.getPackageName(), runningTasks.get(0).topActivity.getClassName()};
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents usageEvents = usageStatsManager.queryEvents(now - 1000 * 10, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (!"com.vivo.hybrid".equals(event.getPackageName())) {
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND || event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        topActivity = new String[]{event.getPackageName(), event.getClassName()};
                    }
                }
            }
        }
        Logger.info(TAG, "stack info: " + Arrays.toString(topActivity));
        return topActivity;
    }
}
