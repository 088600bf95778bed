package com.vivo.hybrid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J02: a quick app's deep link reaches the dispatcher, whose launch chain hands the app and its page
 * to a launcher slot and closes the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherLaunchTest {

    @Test
    public void deepLinkIsHandedOnByTheLaunchChain() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/com.example.demo/page"));
        Activity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, link).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().startsWith("com.vivo.hybrid.LauncherActivity$Launcher"));
        assertEquals("com.example.demo", next.getStringExtra("EXTRA_APP"));
        assertEquals("/page", next.getStringExtra("EXTRA_PATH"));
        assertTrue(dispatcher.isFinishing());
    }
}
