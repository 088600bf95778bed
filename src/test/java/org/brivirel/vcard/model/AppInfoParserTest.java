package org.brivirel.vcard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoParserTest {

    /** A card package's manifest parses into its cards, found by their paths. */
    @Test
    public void manifestParsesIntoCardInfo() {
        AppInfoParser appInfo = AppInfoParser.parse("{\"package\":\"com.example.card\","
                + "\"name\":\"Weather\",\"versionCode\":7,\"minPlatformVersion\":1100,"
                + "\"config\":{\"background\":{\"features\":[\"system.fetch\"]}},"
                + "\"router\":{\"cards\":{\"Today\":{\"path\":\"/today\"},"
                + "\"Week\":{\"minPlatformVersion\":1200}}}}");

        assertEquals("com.example.card", appInfo.getPackage());
        assertTrue(appInfo.getConfig().hasFeature("system.fetch"));
        CardInfo today = appInfo.getRouterInfo().getCardInfo("today");
        assertEquals("Today", today.getName());
        assertEquals(7, today.getVersionCode());
        assertEquals(1100, today.getMinPlatformVersion());
        CardInfo week = appInfo.getRouterInfo().getCardInfo("/Week");
        assertEquals(1200, week.getMinPlatformVersion());
        assertNull(appInfo.getRouterInfo().getCardInfo("/Month"));
        assertNull(AppInfoParser.parse("not json"));
    }
}
