package com.vivo.hybrid.game.runtime.distribution;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install source GameDistributionManager keeps for a game while it installs. */
@RunWith(RobolectricTestRunner.class)
public class GameDistributionManagerTest {

    /** An install scheduled with no source (LoadingActivity's source may not parse) keeps none. */
    @Test
    public void anInstallWithNoSourceKeepsNone() {
        GameDistributionManager.getInstance().setInstallSource("com.example.nosourcegame", null);
        assertNull(GameDistributionManager.getInstance().getInstallSource("com.example.nosourcegame"));
    }
}
