package com.torviria.widget.components.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With callback type 1 (the game menu's settings), setting the state from code does not call the
 * listener back, a tap by the user does; with type 0 both do.
 */
@RunWith(RobolectricTestRunner.class)
public class VLoadingMoveBoolButtonTest {

    @Test
    public void callbackTypeDecidesWhoIsCalledBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VLoadingMoveBoolButton button = new VLoadingMoveBoolButton(activity);
        final int[] calls = new int[1];
        button.setCompatCheckedChangedListener((b, checked) -> calls[0]++);

        button.setCallbackType(1);
        button.setChecked(true);
        assertEquals(0, calls[0]);
        ((Switch) button.getChildAt(0)).performClick();
        assertEquals(1, calls[0]);
        assertTrue(!button.isChecked());

        button.setCallbackType(0);
        button.setChecked(true);
        assertEquals(2, calls[0]);
    }
}
