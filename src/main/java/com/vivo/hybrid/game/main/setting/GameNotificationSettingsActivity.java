/*
 * Shows per-game notification switches for the game named by the "pkg" extra. These are a master
 * switch and, beneath it, common and push switches that appear only while the master is on. On
 * each resume a background task reads the system notification state and the stored 1/0 flags for
 * the game, then copies them into the allowed fields and updates the switches. The change listener
 * keeps those fields current as the user toggles, and onPause writes them back. Loading and
 * toggling both report the three switch states under the same analytics event.
 */
package com.vivo.hybrid.game.main.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.VivoCheckBoxPreference;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotifySettingsMMKV;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GameNotificationSettingsActivity extends PreferenceActivityCompat {
    private static final String TAG = "GameNotificationSettingsActivity";

    /**
     * The snackbar is created the first time the system switch is found off and reused after that.
     */
    private HybridSnackbar tipDialog = null;

    /**
     * This category holds the two sub switches while the master switch is on and is emptied
     * otherwise.
     */
    private PreferenceCategory notiCategory;

    private VivoCheckBoxPreference allSwitch;
    private VivoCheckBoxPreference commonSwitch;
    private VivoCheckBoxPreference pushSwitch;

    /**
     * This is the storage key for the game. It is empty or null when the extra is missing, and
     * then onResume and onPause skip their work.
     */
    private String pkg = "";
    private String pkgName = "";

    /**
     * The load task writes this on its background thread before its result is applied.
     */
    private boolean systemNotifyEnabled;
    /**
     * These flags are set from storage on load and by the change listener; onPause saves these
     * values.
     */
    private boolean allAllowed;
    private boolean commonAllowed;
    private boolean pushAllowed;
    /**
     * This stays false until the first load result is applied, so a pause before then does not
     * overwrite stored settings with the default false flags.
     */
    private boolean settingsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure during setup is logged and swallowed; the activity is not finished.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent != null) {
                pkg = intent.getStringExtra("pkg");
                pkgName = intent.getStringExtra("pkgName");
            }
            // The title shows the game name from "pkgName"; pkg is used only as the storage key.
            super.setupTitleBar(pkgName);
            addPreferences();
        } catch (Exception e) {
            LogUtils.logError(TAG, "onCreate get error", e);
        }
    }

    public void addPreferences() {
        // initPreferences looks up "switch_all" and "noti_list", so this XML must be loaded first.
        addPreferencesFromResource(R.xml.game_noti_management);
        initPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings reload on every resume, so a change made in system notification settings opened
        // from the tip is picked up on return.
        if (!TextUtils.isEmpty(pkg)) {
            new LoadSettingsTask(this).execute();
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once the stored settings have loaded, the current flags are saved as 1/0 on every pause,
        // whether or not anything changed.
        if (!settingsLoaded) {
            return;
        }
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, Integer> settings = new HashMap<>();
            settings.put("game_notify_all_allow", allAllowed ? 1 : 0);
            settings.put("game_notify_common_allow", commonAllowed ? 1 : 0);
            settings.put("game_notify_push_allow", pushAllowed ? 1 : 0);
            NotifySettingsMMKV.updateStettingByPkg(this, pkg, settings, true);
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    /**
     * The activity is held weakly so a pending load does not keep a closed screen alive.
     * doInBackground does the queries and onPostExecute applies them.
     */
    private static class LoadSettingsTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        private WeakReference<GameNotificationSettingsActivity> activityRef;

        public LoadSettingsTask(GameNotificationSettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... args) {
            GameNotificationSettingsActivity activity = activityRef.get();
            // A null result makes applyResult log and stop, which leaves settingsLoaded false.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
            activity.systemNotifyEnabled = NotificationUtils.isSystemSettingsChecked(activity);
            return NotifySettingsMMKV.querySettingsByPkg(activity, activity.pkg);
        }

        @Override
        protected void onPostExecute(Map<String, Integer> settings) {
            applyResult(settings);
        }

        protected void applyResult(Map<String, Integer> settings) {
            GameNotificationSettingsActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing() || settings == null) {
                LogUtils.logWarning(TAG, "can not get data cause illegal state");
                return;
            }
            // Only a stored value of exactly 1 counts as allowed; a missing key or any other
            // number gives false. For example, {all=1, common=0} yields all true, common false and
            // push false.
            activity.allAllowed = Integer.valueOf(1).equals(settings.get("game_notify_all_allow"));
            activity.commonAllowed = Integer.valueOf(1).equals(settings.get("game_notify_common_allow"));
            activity.pushAllowed = Integer.valueOf(1).equals(settings.get("game_notify_push_allow"));
            activity.settingsLoaded = true;
            // The master checkbox and the sub switch visibility depend on both flags. The sub
            // checkboxes are then set from storage even while hidden.
            switchVisible(activity, activity.allAllowed, activity.systemNotifyEnabled);
            activity.commonSwitch.setChecked(activity.commonAllowed);
            activity.pushSwitch.setChecked(activity.pushAllowed);

            Map<String, String> params = new HashMap<>();
            params.put("package", activity.pkg);
            params.put("name", activity.pkgName);
            params.put("all_btn_status", activity.allAllowed ? "1" : "0");
            params.put("push_btn_status", activity.pushAllowed ? "1" : "0");
            params.put("normal_btn_status", activity.commonAllowed ? "1" : "0");
            GameReportHelper.reportSingle(activity, "00671|068", params, false);
        }

        /**
         * The parameter named switchVisible carries the stored master flag, not a visibility
         * request.
         */
        private void switchVisible(GameNotificationSettingsActivity activity,
            boolean switchVisible, boolean systemNotify) {
            // 关闭|打开小程序总开关在系统通知开关打开的前提下
            if (switchVisible && systemNotify) {
                // case 1: 小程序总开关打开且系统开关打开
                activity.setSubSwitchesVisible(true);
                activity.allSwitch.setEnabled(true);
                activity.allSwitch.setChecked(switchVisible);
            } else if (!switchVisible && systemNotify) {
                // case 2: 小程序总开关关闭且系统开关打开
                activity.setSubSwitchesVisible(false);
                activity.allSwitch.setEnabled(true);
                activity.allSwitch.setChecked(switchVisible);
            } else {
                // 系统开关关闭
                activity.setSubSwitchesVisible(false);
                activity.allSwitch.setEnabled(false);
                // Only the checkbox is cleared here. allAllowed keeps its stored value, so onPause
                // still saves it.
                activity.allSwitch.setChecked(false);

                Intent intent = new Intent();
                // The inherited statusBarTransparent flag picks the target. It is either a
                // systemui settings action carrying this app's package, label and uid, or an
                // action limited to this app's own package.
                if (activity.statusBarTransparent) {
                    intent.setAction("com.android.systemui.settings.NotificationSettingsActivity");
                    intent.putExtra("pkg", activity.getPackageName());
                    intent.putExtra("label", activity.getString(R.string.app_name));
                    intent.putExtra("uid", activity.getApplicationInfo().uid);
                } else {
                    intent.setAction("com.vivo.hybrid.action.QUICKAPP_NOTIFY_SETTINGS");
                    intent.setPackage(activity.getPackageName());
                }
                showOpenSettingsTip(activity, intent);
            }
        }

        private void showOpenSettingsTip(GameNotificationSettingsActivity activity, Intent intent) {
            // The snackbar is built once per activity; later calls rebind the action to the new
            // intent and show it again.
            if (activity.tipDialog == null) {
                activity.tipDialog = HybridSnackbar.make(activity, activity.getListView(),
                        activity.getString(R.string.game_open_noti_switch_msg));
            }
            activity.tipDialog.setAction(activity.getString(R.string.open_msg),
                    v -> openSystemSettings(activity, intent, v));
            activity.tipDialog.show();
        }

        private static void openSystemSettings(GameNotificationSettingsActivity activity,
            Intent intent, View view) {
            try {
                // A failure to start, for example when no activity handles the intent, is logged
                // and otherwise ignored.
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "can not startActivity");
            }
        }
    }

    /**
     * One instance serves all three switches and tells them apart by preference key.
     */
    private static class NotificationChangeListener implements Preference.OnPreferenceChangeListener {
        private WeakReference<GameNotificationSettingsActivity> activityRef;
        private String pkg;

        public NotificationChangeListener(String pkg, GameNotificationSettingsActivity activity) {
            this.pkg = pkg;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false rejects the change, so the checkbox keeps its old state and no flag
            // changes.
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            GameNotificationSettingsActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            switch (preference.getKey()) {
                // Toggling the master switch sets both sub flags and checkboxes to the same value
                // and shows or hides the sub switches. For example, turning it off clears common
                // and push even if they were on.
                case "switch_all":
                    activity.allAllowed = (Boolean) newValue;
                    activity.setSubSwitchesVisible(activity.allAllowed);
                    activity.commonAllowed = activity.allAllowed;
                    activity.pushAllowed = activity.allAllowed;
                    activity.commonSwitch.setChecked(activity.allAllowed);
                    activity.pushSwitch.setChecked(activity.allAllowed);
                    break;
                case "switch_common":
                    activity.commonAllowed = (Boolean) newValue;
                    break;
                case "switch_push":
                    activity.pushAllowed = (Boolean) newValue;
                    break;
                default:
                    break;
            }

            // The event carries all three flags after this change, using the same params as the
            // load report.
            Map<String, String> params = new HashMap<>();
            params.put("package", activity.pkg);
            params.put("name", activity.pkgName);
            params.put("all_btn_status", activity.allAllowed ? "1" : "0");
            params.put("push_btn_status", activity.pushAllowed ? "1" : "0");
            params.put("normal_btn_status", activity.commonAllowed ? "1" : "0");
            GameReportHelper.reportSingle(activity, "00671|068", params, false);
            // Returning true lets the preference take the new checked value.
            return true;
        }
    }

    /**
     * removeAll drops every preference in the category. The sub switches live on in the fields, so
     * a later call can add them back.
     */
    private void setSubSwitchesVisible(boolean visible) {
        if (visible) {
            notiCategory.addPreference(commonSwitch);
            notiCategory.addPreference(pushSwitch);
        } else {
            notiCategory.removeAll();
        }
    }

    private void initPreferences() {
        // A single listener is shared by all switches; it reads and writes this activity's fields.
        NotificationChangeListener listener = new NotificationChangeListener(pkg, this);
        allSwitch = (VivoCheckBoxPreference) findPreference("switch_all");
        allSwitch.setOnPreferenceChangeListener(listener);

        notiCategory = (PreferenceCategory) findPreference("noti_list");
        // The sub switches are built in code rather than from XML and are added to no category
        // here; setSubSwitchesVisible(true) adds them.
        commonSwitch = new VivoCheckBoxPreference(this);
        pushSwitch = new VivoCheckBoxPreference(this);
        commonSwitch.setOnPreferenceChangeListener(listener);
        commonSwitch.setKey("switch_common");
        commonSwitch.setTitle(getString(R.string.noti_common));
        commonSwitch.setDefaultValue(true);
        pushSwitch.setOnPreferenceChangeListener(listener);
        pushSwitch.setKey("switch_push");
        pushSwitch.setTitle(getString(R.string.noti_push));
        pushSwitch.setDefaultValue(true);
    }
}
