package org.brivirel.vcard.common.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutReceiverTest {

    private final List<Boolean> results = new ArrayList<>();

    private boolean install(Application app, String appId) {
        return ShortcutResultHandler.getInstance().install(app, appId, "Demo",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + appId)),
                success -> results.add(success));
    }

    /**
     * A pinned shortcut's confirmation, broadcast by the launcher to the receiver of the manifest,
     * answers the waiting caller once; a confirmation for another app answers nobody.
     */
    @Test
    public void launcherConfirmationAnswersTheWaitingCallerOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(install(app, "com.example.demo"));
        assertEquals("com.example.demo",
                app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());

        new ShortcutReceiver().onReceive(app,
                new Intent().putExtra(ShortcutReceiver.KEY_APP_ID, "com.example.other"));
        assertTrue(results.isEmpty());

        ShortcutReceiver.buildPendingIntent(app, "com.example.demo").send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShortcutReceiver.buildPendingIntent(app, "com.example.demo").send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
    }

    /** A launcher that takes no pin request refuses at once and keeps no caller waiting. */
    @Test
    public void launcherWithoutPinSupportRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        assertFalse(install(app, "com.example.nopin"));
        new ShortcutReceiver().onReceive(app, new Intent().putExtra(ShortcutReceiver.KEY_APP_ID, "com.example.nopin"));
        assertTrue(results.isEmpty());
    }

    /** Two apps wait for their pins at once: the second's confirmation names the second app. */
    @Test
    public void eachWaitingAppsConfirmationNamesItsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutReceiver.buildPendingIntent(app, "com.example.first");
        ShortcutReceiver.buildPendingIntent(app, "com.example.second").send();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.example.second",
                sent.get(sent.size() - 1).getStringExtra(ShortcutReceiver.KEY_APP_ID));
    }
}
