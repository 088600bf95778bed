package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;

import com.vivo.hybrid.common.ConfigManager2;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * J16: one app's settings page shows its switches; turning its link jumps off stores the app in
 * the shared black list that the launch blockers read.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAppSettingActivityTest {

    /** The config is one a process: the tests that follow read their own. */
    @After
    public void forgetTheConfig() {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
    }

    @Test
    public void jumpSwitchOffPutsTheAppInTheSharedBlackList() throws Exception {
        // the config of this process, observing this test's data provider
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        Intent intent = SettingsScreens.openedByThePlatform(QuickAppSettingActivity.class)
                .putExtra("pkg", "com.example.settings").putExtra("pkgName", "Demo");
        QuickAppSettingActivity activity =
                Robolectric.buildActivity(QuickAppSettingActivity.class, intent).setup().get();
        assertNotNull(activity.findPreferenceByKey("ad_recomm_switch"));
        assertNotNull(activity.findPreferenceByKey("notify_category"));
        CheckBoxPreference jump = (CheckBoxPreference) activity.findPreferenceByKey("jump_all_swich");
        assertTrue(jump.isChecked());

        jump.performClick();

        JSONArray blackList = null;
        for (int i = 0; i < 50 && (blackList == null || !blackList.toString().contains("com.example.settings")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            blackList = ConfigManager2.getInstance(activity).getJSONArray("local_url_black_List");
        }
        assertFalse(jump.isChecked());
        assertTrue(String.valueOf(blackList), blackList != null && blackList.toString().contains("com.example.settings"));
    }
}
