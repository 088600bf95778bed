package org.brivirel.card.sdk.utils.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.brivirel.vcard.bridge.KeyguardHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {

    /** A host listener the card engine only knows as an Object. */
    public static class HostListener {
        int authenticationRequests;

        public void requestAuthenticationScreen() {
            authenticationRequests++;
        }
    }

    /** On a locked device the engine asks the host's listener, by reflection, to authenticate. */
    @Test
    public void lockedDeviceAsksHostListenerToAuthenticate() {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        Shadows.shadowOf(keyguard).setKeyguardLocked(true);
        HostListener listener = new HostListener();
        KeyguardHelper.getInstance().setEngineStatusListener(listener, "host-1");

        boolean requested = KeyguardHelper.getInstance().openActivityAfterUnlock(
                app, new Intent(Intent.ACTION_VIEW), "host-1", "com.example.card");

        assertTrue(requested);
        assertEquals(1, listener.authenticationRequests);
    }

    /** Once the user unlocks, the app the card asked to open on the locked device starts. */
    @Test
    public void theAppACardOpensOnALockedDeviceStartsOnceUnlocked() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/com.example.card"))
                .setPackage(app.getPackageName());
        KeyguardHelper.getInstance().setEngineStatusListener(new HostListener(), "host-2");

        assertTrue(KeyguardHelper.getInstance().openActivityAfterUnlock(host, open, "host-2", "com.example.card"));
        KeyguardHelper.getInstance().moveToLauncher(0);

        assertNotNull(Shadows.shadowOf(host).getNextStartedActivity());
    }
}
