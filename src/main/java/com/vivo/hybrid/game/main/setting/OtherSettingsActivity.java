/*
 * Shows one check box per title-bar menu switch for a single game package and saves each toggle as
 * soon as it happens. The package comes from the "pkg" extra in onCreate. On every onResume a
 * background task reads the switch states through TitlebarSettingHelper and then rebuilds the list
 * on the main thread. A weak reference lets that task drop its result if the page has been
 * finished or destroyed in the meantime.
 */
package com.vivo.hybrid.game.main.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.text.TextUtils;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.menusetting.TitlebarSettingHelper;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Setting page of additional switches in title bar menu.
 */
public class OtherSettingsActivity extends PreferenceActivityCompat implements HybridConstants.MarketConstants {

    private static final String TAG = "OtherSettingsActivity";

    /**
     * Game package from the "pkg" extra; when it is null or empty onResume loads nothing, and it
     * prefixes every preference key.
     */
    private String packageName;
    /**
     * Title bar label from the "pkgName" extra; it may be null.
     */
    private String title;
    /**
     * Container found by key "other_setting_list"; it stays null if the screen is missing, and
     * addSettingPreferences then does nothing.
     */
    private PreferenceScreen settingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from setup is logged rather than thrown, leaving the page in whatever
        // state it had reached.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent != null) {
                packageName = intent.getStringExtra("pkg");
                title = intent.getStringExtra("pkgName");
            }
            // The base class may call finish() here, but initPreferences still runs afterwards.
            super.setupTitleBar(title);
            initPreferences();
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "onCreate get error");
        }
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.game_other_setting_management);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            settingList = (PreferenceScreen) screen.findPreference("other_setting_list");
        } else {
            LogUtils.logWtf(TAG, "PreferenceScreen is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(packageName)) {
            // Runs on every resume, so returning to the page rebuilds the list from the stored
            // states.
            new OtherSettingsActivity.LoadSettingsTask(this).execute();
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    private void addSettingPreferences(Map<String, Boolean> settings) {
        // An empty map leaves the existing rows untouched instead of clearing them.
        if (settingList != null && settings.size() > 0) {
            // Clearing first stops repeated resumes from stacking duplicate rows.
            settingList.removeAll();
            for (Map.Entry<String, Boolean> entry : settings.entrySet()) {
                entry.getKey();
                VivoCheckBoxPreference preference = new VivoCheckBoxPreference(this);
                settingList.addPreference(preference);
                // The key is the package name joined directly to the switch name, so package "a.b"
                // and switch "x" give "a.bx".
                preference.setKey(packageName + entry.getKey());
                preference.setTitle(TitlebarSettingHelper.getSwitchTitleRes(entry.getKey()));
                // The hint text depends on the current on/off value, so it is chosen per entry.
                preference.setSummary(TitlebarSettingHelper.getSwitchHintRes(entry.getKey(), entry.getValue()));
                preference.setChecked(entry.getValue());
                // framework check box layout resource
                preference.setLayoutResource(50528257);
                // The lambda captures this entry so the handler knows which switch changed; the
                // entry's own value is not updated afterwards.
                preference.setOnPreferenceChangeListener(
                    (p, v) -> onSettingChanged(entry, p, v));
            }
        } else {
            LogUtils.logWarning(TAG, "permission not change");
        }
    }

    /**
     * Persists the new value for the captured switch and refreshes the summary to match. Returning
     * true lets the check box take the new state.
     */
    private boolean onSettingChanged(Map.Entry<String, Boolean> entry, Preference p, Object v) {
        TitlebarSettingHelper.setSwitchValue(this, packageName, entry.getKey(), (Boolean) v);
        p.setSummary(TitlebarSettingHelper.getSwitchHintRes(entry.getKey(), (Boolean) v));
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the switch states off the main thread and hands them to the activity when done.
     */
    private static class LoadSettingsTask extends AsyncTask<Void, Void, Map<String, Boolean>> {

        /**
         * Weak, so a pending task does not keep a closed activity alive.
         */
        private WeakReference<OtherSettingsActivity> activityRef;

        public LoadSettingsTask(OtherSettingsActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Boolean> doInBackground(Void... params) {
            OtherSettingsActivity activity = activityRef.get();
            // Returning null here makes applySettings skip the update.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                LogUtils.logWtf(TAG, "LoadTask activity has released: ");
                return null;
            }
            return TitlebarSettingHelper.getSwitchStates(activity, activity.packageName);
        }

        @Override
        protected void onPostExecute(Map<String, Boolean> settings) {
            applySettings(settings);
        }

        /**
         * Runs on the main thread and checks the activity again, because it may have finished
         * while the query ran.
         */
        protected void applySettings(Map<String, Boolean> settings) {
            OtherSettingsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed() || settings == null) {
                return;
            }
            activity.addSettingPreferences(settings);
        }
    }
}
