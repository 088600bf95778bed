package org.brivirel.webviewapp.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's back key goes first to the back-press listener an ad playing over it set (the
 * rewarded video's), and the debug switch of the debug preferences puts the app in debug mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHybridManagerBackPressTest {

    @Test
    public void backPressListenerConsumesTheBackKeyUntilRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebHybridManager manager = new WebHybridManager(activity, "com.example.webapp");
        final AtomicBoolean asked = new AtomicBoolean();
        manager.setBackKeyListener(() -> {
            asked.set(true);
            return true;
        });
        assertTrue(manager.onBackPressedInternal());
        assertTrue(asked.get());
        manager.setBackKeyListener((BackPressHybridManager.BackKeyListener) null);
        asked.set(false);
        manager.onBackPressedInternal();
        assertFalse(asked.get());
    }

    @Test
    public void debugSwitchPutsTheAppInDebugMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebHybridManager manager = new WebHybridManager(activity, "com.example.webapp");
        assertFalse(manager.isDebug());
        manager.setDebugMode(true);
        assertTrue(manager.isDebug());
    }
}
