package org.brivirel.card.sdk.utils.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import org.brivirel.vcard.bridge.KeyguardHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
