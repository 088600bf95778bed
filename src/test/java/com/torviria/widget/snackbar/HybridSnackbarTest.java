package com.torviria.widget.snackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.common.view.HybridSnackbar;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L14 (widget library): the platform's snackbar shows its message in the screen and acts once. */
@RunWith(RobolectricTestRunner.class)
public class HybridSnackbarTest {

    @Test
    public void showsInTheContentFrameAndTheActionDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View anchor = new View(activity);
        content.addView(anchor);
        AtomicInteger clicks = new AtomicInteger();

        HybridSnackbar snackbar = HybridSnackbar.make(activity, anchor, "Added to desktop", "Undo",
                v -> clicks.incrementAndGet());
        snackbar.show();

        TextView message = content.findViewById(R.id.vsnackbar_text);
        assertNotNull(message);
        assertEquals("Added to desktop", message.getText().toString());
        View action = content.findViewById(R.id.vsnackbar_action);
        assertTrue(action.getVisibility() == View.VISIBLE);

        action.performClick();
        assertEquals(1, clicks.get());
        assertNull(content.findViewById(R.id.vsnackbar_text));
    }
}
