package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.QuickAppSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A launch blocked by the service switch asks to turn it on; confirming opens the app. */
@RunWith(RobolectricTestRunner.class)
public class QuickAppSwitchOpenActivityTest {

    @Test
    public void confirmTurnsTheServiceOnAndStartsTheBlockedLaunch() {
        SettingsScreens.allowNextClick();
        QuickAppSwitch.getInstance(RuntimeEnvironment.getApplication()).setEnabled(false);
        Intent realIntent = new Intent(RuntimeEnvironment.getApplication(), DispatcherActivity.class)
                .setData(Uri.parse("hap://app/com.example.demo"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickAppSwitchOpenActivity.class)
                .putExtra("realIntent", realIntent);
        QuickAppSwitchOpenActivity activity =
                Robolectric.buildActivity(QuickAppSwitchOpenActivity.class, intent).setup().get();
        // Only the dialog shows: no window bar under it.
        assertNull(activity.getActionBar());

        ((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();

        assertTrue(QuickAppSwitch.getInstance(activity).isEnabled());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("hap://app/com.example.demo", next.getDataString());
        assertEquals(DispatcherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
