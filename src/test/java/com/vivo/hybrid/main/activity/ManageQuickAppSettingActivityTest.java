package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * On Android P and later the management page has no push switch of its own; its notification
 * entry opens the system's notification settings of this app.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageQuickAppSettingActivityTest {

    @Test
    public void notificationEntryOpensTheSystemSettingsOfThisApp() {
        ManageQuickAppSettingActivity activity =
                Robolectric.buildActivity(ManageQuickAppSettingActivity.class).setup().get();
        assertNull(activity.findPreferenceByKey("system_setting_switch_notify"));

        Preference entry = activity.findPreferenceByKey("system_setting_shortcut");
        entry.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.systemui.settings.NotificationSettingsActivity", next.getAction());
        assertEquals(activity.getPackageName(), next.getStringExtra("pkg"));
    }
}
