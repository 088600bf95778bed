package com.vivo.hybrid.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.torviria.widget.button.VButton;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.platform.adapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ErrorPageViewTest {

    /**
     * A page that failed in the app's slot lays its error page over the app, on a phone with an
     * on-screen navigation bar, drawn at 360x800 and at 800x360: the message, refresh, back and
     * help lie on screen, and a finger on refresh retries.
     */
    @Test
    public void aFingerOnRefreshRetriesTheFailedPage() {
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicInteger retries = new AtomicInteger();
            new ErrorPagePresenter(activity, "com.example.failed", "page error")
                    .setPrimaryListener(view -> activity.finish())
                    .setSecondaryListener(view -> retries.incrementAndGet())
                    .show();

            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            for (int id : new int[] {R.id.error_message, R.id.refresh_btn, R.id.back_btn, R.id.help_and_feedback}) {
                View view = window.findViewById(id);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                assertTrue(size + ": " + view + " at " + at[1], view.isShown() && view.getHeight() > 0
                        && view.getWidth() > 0 && at[1] + view.getHeight() <= window.getHeight());
            }
            Finger.tap(window.findViewById(R.id.refresh_btn));
            assertEquals(size, 1, retries.get());
        }
    }

    /** The launcher's code-300 page (its package-incompatible state) shows its update button's word. */
    @Test
    public void thePackageIncompatibleStateShowsItsUpdateButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ErrorPagePresenter(activity, "com.example.old", "network unavailable").setErrorCode(300).show();
        VButton update = activity.getWindow().getDecorView().findViewById(R.id.refresh_btn);
        assertEquals("Update", update.getButtonTextView().getText().toString());
    }
}
