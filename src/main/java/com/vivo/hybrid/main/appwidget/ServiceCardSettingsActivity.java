/*
 * Settings screen with one checkbox that turns hybrid cards on or off. The checkbox starts from
 * AppPrefs. Each change writes the preference, reports the click and sends an update broadcast for
 * both widget types 1 and 2, carrying the added cards when the switch is on. Page views are
 * reported on every resume.
 */
package com.vivo.hybrid.main.appwidget;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.PreferenceActivityCompat;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import java.util.HashMap;

import org.json.JSONObject;

public class ServiceCardSettingsActivity extends PreferenceActivityCompat {
    private CheckBoxPreference switchPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the toolbar, the fragment or the checkbox is logged, and the
        // rest of onCreate is skipped.
        try {
            super.onCreate(savedInstanceState);
            super.setupToolbar((CharSequence) getApplicationContext().getString(R.string.card_setting_activity_title));
            super.addPreferenceFragment(savedInstanceState != null, "ServiceCardSettingsActivity",
                    R.xml.service_card_setting_preference);
            setupBlurScroll();
        } catch (Exception e) {
            Logger.error("ServiceCardSettingsActivity", "onCreate get error");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportPageShow();
    }

    // set up the settings items
    private void setupBlurScroll() {
        switchPreference = (CheckBoxPreference) findPreferenceByKey("hybrid_card_switch");
        boolean enableBlurScroll = AppPrefs.isEnableHybridCard(this);
        switchPreference.setChecked(enableBlurScroll);
        switchPreference.setOnPreferenceChangeListener(this::onSwitchChanged);
    }

    private boolean onSwitchChanged(Preference preference, Object o) {
        // The listener sets the new state itself from the current one: checked becomes unchecked
        // and unchecked becomes checked, with AppPrefs and the report kept in step.
        if (switchPreference.isChecked()) {
            switchPreference.setChecked(false);
            AppPrefs.setEnableHybridCard(this, false);
            reportSwitchClick(false);
        } else {
            switchPreference.setChecked(true);
            AppPrefs.setEnableHybridCard(this, true);
            reportSwitchClick(true);
        }

        // Read back after the toggle, so it holds the new state; each of the two widget sizes gets
        // its own broadcast.
        boolean hybridCardOpen = switchPreference.isChecked();
        sendCardUpdateBroadcast(hybridCardOpen, 1);
        sendCardUpdateBroadcast(hybridCardOpen, 2);
        return true;
    }

    private void sendCardUpdateBroadcast(boolean hybridCardOpen, int widgetType) {
        Intent intent = new Intent();
        intent.putExtra("type", widgetType);
        intent.setAction("android.appwidget.action.HYBRID_CARD_UPDATE");
        // Card data is attached only when the switch turns on and the store returns a non-null
        // object; turning it off sends only the type and the false flag.
        if (hybridCardOpen) {
            JSONObject cards = AtomicCardStore.queryAddedCards(this, widgetType, false);
            if (cards != null) {
                intent.putExtra("data", cards.toString());
            }
        }
        intent.putExtra("hybrid_card_type", hybridCardOpen);
        sendBroadcast(intent);
    }

    private void reportPageShow() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_pkg", "com.evmerel.launcher2");
        params.put("source_type", "atomic_widget");
        StatisticsReporter.reportTrace(this, 1,
                "068|002|02|022", params, true);
    }

    private void reportSwitchClick(boolean isOpen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source_pkg", "com.evmerel.launcher2");
        params.put("source_type", "atomic_widget");
        // The result is sent as the string "true" or "false".
        params.put("setting_click_result", isOpen + "");
        StatisticsReporter.reportTrace(this, 1,
                "068|003|01|022", params, true);
    }
}
