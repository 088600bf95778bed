package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.traffic.ueip.UserExperienceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user-experience plan page stores its switch and links to the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityTest {

    @Test
    public void switchIsStoredAndTheLinkOpensThePolicy() throws Exception {
        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class,
                SettingsScreens.openedByThePlatform(UserExperienceActivity.class)).setup().get();
        CheckBoxPreference plan = (CheckBoxPreference) activity.findPreferenceByKey("user_experience_improve_play_switch");
        boolean before = plan.isChecked();

        plan.performClick();
        // AppPrefs writes on a pool thread.
        for (int i = 0; i < 500 && AppPrefs.isPreUeipSwitchV3(activity) == before; i++) {
            Thread.sleep(10);
        }
        assertEquals(!before, AppPrefs.isPreUeipSwitchV3(activity));
        SettingsScreens.allowNextClick();

        activity.findPreferenceByKey("user_experience_improve_play").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL", next.getAction());
        assertTrue(next.getComponent().getClassName().endsWith("privacy.PrivacyDetailActivity"));
    }
}
