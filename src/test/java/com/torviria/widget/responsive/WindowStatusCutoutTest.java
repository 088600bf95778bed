package com.torviria.widget.responsive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.WindowManager;

import com.vivo.hybrid.ui.StatusBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's screens draw into the display cutout only when they fill the screen: a full-screen
 * window reads as such, a split-screen one keeps the default cutout mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowStatusCutoutTest {

    @Test
    public void fullScreenWindowUsesCutoutSplitWindowDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusBarUtils.adaptDisplayCutout(activity, activity.getWindow());
        assertEquals(8, WindowStatusUtils.getWindowStatus(activity).windowStatus);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        shadowOf(activity).setInMultiWindowMode(true);
        StatusBarUtils.adaptDisplayCutout(activity, activity.getWindow());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
