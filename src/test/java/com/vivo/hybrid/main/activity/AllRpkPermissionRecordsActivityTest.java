package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceScreen;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.storage.PermissionUsageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the privacy dashboard lists the apps that used a sensitive permission; a tap opens one app's records. */
@RunWith(RobolectricTestRunner.class)
public class AllRpkPermissionRecordsActivityTest {

    @Test
    public void listsAnAppThatUsedAPermissionAndOpensItsRecords() throws Exception {
        PermissionUsageModel.insertPermissionRecords(RuntimeEnvironment.getApplication(), "com.example.rec",
                new String[] {"android.permission.CAMERA"}, true);
        for (int i = 0; i < 50 && PermissionUsageModel.queryAppUsage(RuntimeEnvironment.getApplication(), 30).length() == 0; i++) {
            Thread.sleep(50);
        }
        AllRpkPermissionRecordsActivity activity =
                Robolectric.buildActivity(AllRpkPermissionRecordsActivity.class,
                        SettingsScreens.openedByThePlatform(AllRpkPermissionRecordsActivity.class)).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen2();
        for (int i = 0; i < 50 && screen.getPreferenceCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.getPreferenceCount());

        screen.getPreference(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("RpkPermissionRecordsActivity"));
        assertEquals("com.example.rec", next.getStringExtra("rpk_pkg"));
    }

    /** A tapped permission opens its timeline under the title of the period it was read for. */
    @Test
    public void permissionTimelineOpensWithThePeriodTitle() {
        Intent intent = SettingsScreens.openedByThePlatform(RpkPermissionAccessDetailsActivity.class)
                .putExtra("rpk_pkg", "com.example.rec")
                .putExtra("record_duration", 7)
                .putExtra("perm", "android.permission.CAMERA");
        RpkPermissionAccessDetailsActivity activity =
                Robolectric.buildActivity(RpkPermissionAccessDetailsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.rpk_permission_access_details_list_title1),
                String.valueOf(activity.findPreferenceByKey("list_title").getTitle()));
    }
}
