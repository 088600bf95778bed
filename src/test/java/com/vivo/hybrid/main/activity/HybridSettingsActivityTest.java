package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The top-level settings page shows the service switch, the management entry and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HybridSettingsActivityTest {

    @Test
    public void showsTheSwitchTheManagementEntryAndTheUpdateCheck() {
        HybridSettingsActivity activity = Robolectric.buildActivity(HybridSettingsActivity.class).setup().get();
        assertNotNull(activity.findPreferenceByKey("quick_app_switch"));
        assertNotNull(activity.findPreferenceByKey("quickapp_manage"));
        assertNotNull(activity.findPreferenceByKey("check_update"));
        assertNotNull(activity.findPreferenceByKey("user_experience_improve_play"));
    }
}
