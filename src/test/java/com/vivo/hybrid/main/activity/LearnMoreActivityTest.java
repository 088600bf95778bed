package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.QuickAppSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The explanation page's button turns the quick-app service off after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreActivityTest {

    /** The switch is one a process: the service is on again for the tests that follow. */
    @After
    public void turnTheServiceBackOn() {
        QuickAppSwitch.getInstance(RuntimeEnvironment.getApplication()).setEnabled(true);
    }

    @Test
    public void turnOffButtonConfirmedSwitchesTheServiceOff() {
        SettingsScreens.allowNextClick();
        QuickAppSwitch.getInstance(RuntimeEnvironment.getApplication()).setEnabled(true);
        LearnMoreActivity activity = Robolectric.buildActivity(LearnMoreActivity.class).setup().get();
        VButton button = activity.findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.quickapp_close), button.getButtonTextView().getText().toString());

        button.performClick();
        SettingsScreens.allowNextClick();
        ((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();

        assertFalse(QuickAppSwitch.getInstance(activity).isEnabled());
        assertTrue(activity.isFinishing());
    }
}
