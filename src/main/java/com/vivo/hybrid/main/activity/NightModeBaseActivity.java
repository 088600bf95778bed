/*
 * Decides day or night rendering before the activity is created. onCreate reads a night-mode type
 * from the launching intent or the runtime default, converts it to a flag, and passes it to
 * applyNightMode. applyNightMode rewrites the resources' night bit when needed and sets the
 * matching theme through the applyTheme hooks; only then does super.onCreate run. Subclasses
 * change the theme choice by overriding applyTheme or shouldUseTranslucentBackground.
 */
package com.vivo.hybrid.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.torviria.core.shape.RomVersionUtils;
import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;

import org.brivirel.common.utils.NightModeSettings;
import org.brivirel.runtime.NightModes;

public class NightModeBaseActivity extends CompatVivoBaseActivity {
    /**
     * The initial value comes from NightModeSettings, but onCreate always overwrites it from
     * NightModes before use.
     */
    private int nightModeType = NightModeSettings.getNightModeType();
    protected boolean isNightMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "night_mode_type" extra, when present, overrides the default from NightModes.getNightModeType().
        nightModeType = NightModes.getNightModeType();
        if (getIntent() != null) {
            Intent intent = getIntent();
            try {
                nightModeType = intent.getIntExtra("night_mode_type", NightModes.getNightModeType());
            } catch (Exception e) {
                Logger.info("NightModeBaseActivity", "onCreate error params");
            }
        }
        int nightModeValue = NightModes.toNightModeFlag(nightModeType);
        // This runs before super.onCreate because setTheme must come before any views are
        // inflated.
        isNightMode = applyNightMode(nightModeValue);
        super.onCreate(savedInstanceState);
    }

    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * callSuperOnCreate under the name the foldable screens override.
     */
    public void initialize(Bundle savedInstanceState) {
        callSuperOnCreate(savedInstanceState);
    }

    /**
     * Night handling applies from P when the translucent background is used, and from Q otherwise;
     * below that version the result is always day. A value of -1 copies the system night bit, 2
     * forces night, and any other value leaves UI_MODE_NIGHT_NO. For example, 0 on Q with the
     * system in dark mode rewrites the resources to day.
     */
    public boolean applyNightMode(int nightMode) {
        int checkVersion = shouldUseTranslucentBackground() ? Build.VERSION_CODES.P : Build.VERSION_CODES.Q;
        int night_mode_value = Configuration.UI_MODE_NIGHT_NO;
        if (Build.VERSION.SDK_INT >= checkVersion) {
            Configuration configuration = new Configuration(getApplicationContext().getResources().getConfiguration());
            // -1 follows the system setting, 2 forces night mode
            if (nightMode == -1) {
                night_mode_value = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            } else if (nightMode == 2) {
                night_mode_value = Configuration.UI_MODE_NIGHT_YES;
            }
            // The resources are updated only when the current night bit differs from the chosen
            // one.
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != night_mode_value) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night_mode_value;
                getResources().updateConfiguration(configuration, dm);
            }
            isNightMode = (night_mode_value == Configuration.UI_MODE_NIGHT_YES);
            applyTheme();
            if (shouldUseTranslucentBackground()) {
                // On ROM 15 and later, the status and navigation bars are painted with the card
                // background colour.
                if (RomVersionUtils.getRomVersion(this) >= 15.0f) {
                    int backgroundColor = getColor(R.color.preference_card_background_rom15_0);
                    getWindow().setStatusBarColor(backgroundColor);
                    getWindow().setNavigationBarColor(backgroundColor);
                }
            }
        } else {
            isNightMode = false;
            applyTheme();
        }

        // The local value shadows the field and matches it on both branches, since
        // night_mode_value stays NO below the version check.
        boolean isNightMode = (night_mode_value == Configuration.UI_MODE_NIGHT_YES);

        return isNightMode;
    }

    /**
     * Sets the theme of the mode applyNightMode resolved; a screen with one theme for both modes
     * overrides this.
     */
    protected void applyTheme() {
        if (isNightMode) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
    }

    protected void applyNightTheme() {
        if (shouldUseTranslucentBackground()) {
            setTheme(R.style.SettingsNightTheme);
        } else {
            setTheme(R.style.PublicWidgetNightTheme);
        }
    }

    protected void applyDayTheme() {
        if (shouldUseTranslucentBackground()) {
            setTheme(R.style.SettingsTheme);
        } else {
            setTheme(R.style.PublicWidgetTheme);
        }
    }
}
