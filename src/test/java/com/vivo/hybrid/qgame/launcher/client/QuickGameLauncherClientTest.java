package com.vivo.hybrid.qgame.launcher.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickGameLauncherClientTest {

    /** Only landscape game slots are answered; the portrait ones belong to LauncherActivity's client. */
    @Test
    public void answersLandscapeGameLaunchesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        QuickGameLauncherClient client = QuickGameLauncherClient.getInstance();
        Intent land = new Intent().setClassName(context, client.getClassName(3)).putExtra("EXTRA_APP", "com.example.game");
        Intent portrait = new Intent().setClassName(context, "com.vivo.hybrid.qgame.GameLauncherActivity$Game3");

        assertEquals("com.vivo.hybrid.qgame.GameLauncherActivity$GameLand3", client.getClassName(3));
        assertTrue(client.respond(land));
        assertEquals("com.example.game", client.getPackage(land));
        assertFalse(client.respond(portrait));
        assertFalse(client.respond(new Intent("android.intent.action.VIEW")));
    }
}
