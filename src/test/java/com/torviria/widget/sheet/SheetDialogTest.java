package com.torviria.widget.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bottom sheet as the share chooser builds it (VSheetDialog: title, content, build, show): it shows its
 * title and content, and its close button hides the sheet and then closes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetDialogTest {

    @Test
    public void sheetShowsTitleAndContentAndCloseButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VSheetDialog sheet = new VSheetDialog(activity);
        sheet.setTitle("Share to", 3);
        TextView content = new TextView(activity);
        content.setText("targets");
        sheet.setContentView(content);
        sheet.build();
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sheet.isShowing());
        assertEquals("Share to", sheet.getTitleTextView().getText().toString());
        assertTrue(content.isAttachedToWindow());

        sheet.getCloseBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(VBottomSheetBehavior.STATE_HIDDEN, sheet.getBehavior().getState());
        assertFalse(sheet.isShowing());
    }
}
