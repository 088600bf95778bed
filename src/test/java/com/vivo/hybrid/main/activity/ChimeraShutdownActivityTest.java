package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * When the config shuts the web engine down, the launch opens ChimeraShutdownActivity, which
 * shows the shut-down notice with its text at the bottom; confirming it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeraShutdownActivityTest {

    @Test
    public void shutdownNoticeShowsAtTheBottomAndConfirmCloses() {
        Activity activity = Robolectric.buildActivity(ChimeraShutdownActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(Gravity.BOTTOM, notice.getWindow().getAttributes().gravity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.cmr_shutdown_message),
                ((TextView) notice.findViewById(R.id.cmr_shutdown_message)).getText().toString());
        assertEquals(activity.getString(R.string.cmr_shutdown_confirm),
                ((TextView) notice.findViewById(R.id.confirm_btn)).getText().toString());

        notice.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(notice.isShowing());
        assertTrue(activity.isFinishing());
    }
}
