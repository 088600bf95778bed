/*
 * A PreferenceFragmentCompat whose onCreatePreferences is left empty, so the fragment shows no
 * preference entries.
 */
package com.vivo.hybrid.main.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // No preferences are loaded here.
    }
}
