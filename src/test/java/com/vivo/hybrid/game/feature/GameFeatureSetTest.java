package com.vivo.hybrid.game.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vivo.hybrid.game.bridge.Extension;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feature table the game hands to the script: each feature is found by its name, with the
 * class that serves it and the methods (and their modes) the script may call.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFeatureSetTest {

    @Test
    public void localScopeFeatureRegistersTheMethodItServes() throws Exception {
        GameFeature local = GameFeatureSet.getInstance().getFeature("game.local");
        assertEquals(Extension.Mode.SYNC, local.getMethod("getDeviceRotation").getMode());
        JSONArray methods = local.toJSON().getJSONArray("methods");
        assertEquals(1, methods.length());
        assertEquals("getDeviceRotation", methods.getJSONObject(0).getString("name"));
        assertEquals("LOCAL", local.toJSON().getString("scope"));
    }

    @Test
    public void browserAdFeaturesAreRegisteredUnderTheNamesTheyAnswerTo() throws Exception {
        String[][] features = {
                {"game.browserbanneradfactory", "GameBannerAdFactoryFeature", "createBannerAd"},
                {"game.browserbannerad", "GameBannerAdFeature", "show"},
                {"game.browserinterstitialadfactory", "GameInterstitialFactoryFeature",
                        "createInterstitialAd"},
                {"game.browserinterstitialad", "GameInterstitialAdFeature", "load"},
                {"game.browsernativeAdFactory", "GameNativeAdFactoryFeature", "createNativeAd"},
                {"game.browsernativead", "GameNativeAdFeature", "reportAdShow"},
                {"game.browserrewardedAdFactory", "GameRewardedAdFactoryFeature",
                        "createRewardedVideoAd"},
                {"game.browserrewardedVideoAd", "GameRewardedAdFeature", "onFinish"}};
        for (String[] feature : features) {
            GameFeature entry = GameFeatureSet.getInstance().getFeature(feature[0]);
            assertNotNull(feature[0], entry);
            assertEquals("com.vivo.hybrid.game.feature.browserad." + feature[1],
                    entry.getModule());
            assertNotNull(feature[0] + "." + feature[2], entry.getMethod(feature[2]));
            JSONObject json = entry.toJSON();
            assertEquals(feature[0], json.getString("name"));
            assertTrue(json.getJSONArray("methods").length() > 0);
        }
    }
}
