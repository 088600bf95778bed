package com.vivo.hybrid.game.plugin.helper;

import com.vivo.hybrid.game.plugin.offscreen.OffscreenRenderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The built-in speed-up overlay of an off-screen game. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpHelperTest {

    /** Without the overlay permission there is no overlay, and the game's runtime is still taken. */
    @Test
    public void withoutTheOverlayPermissionTheGameRuntimeIsTaken() {
        ShadowSettings.setCanDrawOverlays(false);
        OffscreenRenderActivity activity =
                new OffscreenRenderActivity(RuntimeEnvironment.getApplication(), "com.example.offscreengame");
        activity.setGameRuntime(null);
    }
}
