package org.brivirel.vcard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /** The manifest's background features pass only where the card's feature registry declares them. */
    @Test
    public void keepsOnlyFeaturesTheRegistryDeclares() throws Exception {
        JSONObject json = new JSONObject("{\"designWidth\":1080,\"background\":{\"features\":"
                + "[\"system.fetch\",\"system.canvas\",\"system.nosuch\",\"system.router\",\"\"]}}");

        AppConfig config = AppConfig.fromJson(json);

        assertEquals(1080, config.getDesignWidth());
        assertTrue(config.hasFeature("system.fetch"));
        // an extension counts as an extra feature
        assertTrue(config.hasFeature("system.canvas"));
        assertFalse(config.hasFeature("system.nosuch"));
        // modules are no features
        assertFalse(config.hasFeature("system.router"));
        assertEquals(2, config.getFeatures().size());
    }
}
