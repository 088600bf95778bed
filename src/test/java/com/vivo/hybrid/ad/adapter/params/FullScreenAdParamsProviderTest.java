package com.vivo.hybrid.ad.adapter.params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The full-screen ad's request settings, as FullScreenAdParamsProvider builds them from the
 * platform's ad builder.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdParamsProviderTest {

    /** The request names the ad slot the builder was given. */
    @Test
    public void theRequestNamesTheBuildersAdSlot() {
        AdParamsProvider.Builder builder = new AdParamsProvider.Builder().setPackageName("com.example.game")
                .setPosId("fullscreen-slot-1").setFromId("com.example.launcher").setFromType("shortcut");
        assertEquals("fullscreen-slot-1", new FullScreenAdParamsProvider(builder).buildParams().getPositionId());
    }
}
