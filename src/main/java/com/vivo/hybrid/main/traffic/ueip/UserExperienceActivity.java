/*
 * Shows the user-experience improvement settings screen: a checkbox that stores the
 * improvement-program switch, and a row that opens the privacy detail screen. onCreate must build
 * the preference fragment before either preference can be looked up by key. Changes to the switch
 * go through SwitchChangeListener, which reports the new state, saves it through AppPrefs and
 * broadcasts it via VivoUEIPManager so the manager's cached state follows. onResume and onPause
 * work as a pair to report how long the page stayed in the foreground.
 */
package com.vivo.hybrid.main.traffic.ueip;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.main.activity.PreferenceActivityCompat;
import com.vivo.hybrid.main.activity.privacy.PrivacyDetailActivity;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户体验改进计划(UEIP)页面
 */
public class UserExperienceActivity extends PreferenceActivityCompat implements HybridConstants.MarketConstants {
    private CheckBoxPreference improvePlaySwitch;
    private Preference improvePlayPreference;
    private String pageName;
    private long resumeTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = getString(R.string.quickapp_privacy_policy_setting);
        super.setupToolbar(pageName);
        // The key lookups below depend on the fragment built here from the XML resource; the flag
        // says whether a saved state exists.
        super.addPreferenceFragment(savedInstanceState != null, "UserExperienceActivity", R.xml.activity_user_experience);

        improvePlaySwitch = (CheckBoxPreference) findPreferenceByKey("user_experience_improve_play_switch");
        // Once privacy is agreed the initial state comes from the default-on getter, otherwise
        // from the plain stored switch; both read AppPrefs.
        if (HybridUtils.isPrivacyAgreed(this)) {
            improvePlaySwitch.setChecked(AppPrefs.isPreUeipSwitchV3DefaultOn(this));
        } else {
            improvePlaySwitch.setChecked(AppPrefs.isPreUeipSwitchV3(this));
        }
        improvePlaySwitch.setOnPreferenceChangeListener(new SwitchChangeListener(this));

        improvePlayPreference = findPreferenceByKey("user_experience_improve_play");
        improvePlayPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false drops a rapid repeat click, so one quick double tap cannot open
                // the detail screen twice.
                if (MiscUtils.isRapidClick()) {
                    return false;
                }
                Map<String, String> params = new HashMap<>();
                params.put("class_name", UserExperienceActivity.class.getName());
                params.put("page", pageName);
                params.put("", String.valueOf(-1));
                params.put("sw_name", String.valueOf(preference.getTitle()));
                ReportHelper2.reportTraceImmediate("", 1, params);

                // Opens the privacy detail screen with an explicit action and this class's simple
                // name as the source extra.
                Intent intent = new Intent(UserExperienceActivity.this, PrivacyDetailActivity.class);
                intent.setAction("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL");
                intent.putExtra("source", UserExperienceActivity.class.getSimpleName());
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The monotonic elapsed-realtime clock is used so the duration reported in onPause is
        // unaffected by wall-clock changes.
        resumeTimestamp = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Map<String, String> params = new HashMap<>();
        params.put("class_name", UserExperienceActivity.class.getName());
        params.put("page", pageName);
        params.put("from", String.valueOf(1));
        // Time since the last onResume: for example, resumed at 10,000 ms and paused at 13,500 ms
        // reports 3500.
        params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - resumeTimestamp));
        ReportHelper2.reportTraceImmediate("", 1, params);
    }

    /**
     * Holds the activity only weakly and rejects the change (returns false, so the checkbox keeps
     * its old state) if the click is too rapid, the activity is gone or finishing, or the new
     * value is not a Boolean.
     */
    private class SwitchChangeListener implements Preference.OnPreferenceChangeListener {
        private WeakReference<UserExperienceActivity> activityRef;

        public SwitchChangeListener(UserExperienceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            UserExperienceActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing() || !(newValue instanceof Boolean)) {
                return false;
            }

            String key = preference.getKey();
            switch (key) {
                case "user_experience_improve_play_switch":
                    HashMap<String, String> params = new HashMap<>();
                    boolean isSwitchChecked = (boolean) newValue;
                    // button_status uses 1 for on and 2 for off, unlike the 1/0 value put in the
                    // entry below.
                    params.put("button_status", String.valueOf(isSwitchChecked ? 1 : 2));
                    params.put("class_name", UserExperienceActivity.class.getName());
                    params.put("page", pageName);
                    params.put("", String.valueOf(isSwitchChecked ? 1 : 0));
                    params.put("sw_name", String.valueOf(preference.getTitle()));
                    ReportHelper2.reportTraceImmediate("", 1, params);
                    // Saves first, then broadcasts; the manager's receiver also writes the switch
                    // and shown state and updates its cached fields, so networkReport sees the new
                    // choice.
                    AppPrefs.setPreUeipSwitchV3(activity, isSwitchChecked);
                    VivoUEIPManager.getInstance().sendBroadcast(isSwitchChecked, VivoUEIPManager.NAVIGATION_PAGE_SHOW_TYPE_SHOWN, VivoUEIPManager.ACTION_UPDATE_UEIP_SWITCH);
                    break;
                default:
                    break;
            }
            // Turning the switch on also records the navigation page as shown; turning it off
            // leaves the stored show state unchanged.
            if ((Boolean) newValue) {
                AppPrefs.setShowUeipV3(activity, VivoUEIPManager.NAVIGATION_PAGE_SHOW_TYPE_SHOWN);
            }
            return true;
        }
    }
}
