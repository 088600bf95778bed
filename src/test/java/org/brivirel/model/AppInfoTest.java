package org.brivirel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /** An app's manifest reads into the info every name family of it sees alike. */
    @Test
    public void readsTheManifest() throws Exception {
        JSONObject manifest = new JSONObject("{\"package\":\"com.example.game\",\"name\":\"Game\","
                + "\"versionName\":\"1.2\",\"versionCode\":12,\"type\":\"game\",\"appId\":\"42\","
                + "\"config\":{\"designWidth\":1080,\"logLevel\":\"debug\"},"
                + "\"router\":{\"entry\":\"Main\",\"pages\":{\"Main\":{}}}}");

        assertFalse(b_2.a(manifest));
        b_2 info = b_2.b(manifest);

        assertTrue(info instanceof AppInfo2);
        assertEquals("com.example.game", info.b());
        assertEquals("Game", info.c());
        assertEquals("1.2", info.d());
        assertEquals(12, info.f());
        assertEquals(12, ((AppInfo2) info).getVersion());
        assertEquals("42", info.j());
        assertTrue(info.isGame());
        assertTrue(((AppInfo2) info).isHybridApp());
        assertEquals(1080, info.m().getDesignWidth());
        assertEquals("debug", info.m().a("logLevel"));
        assertEquals("Main", info.getRouter().getEntry());

        b_2 plain = b_2.b(new JSONObject("{\"package\":\"p\"}"));
        assertTrue(plain.isApp());
        assertEquals(ConfigInfo.DEFAULT_DESIGN_WIDTH, plain.m().getDesignWidth());
        assertTrue(b_2.a(new JSONObject("{\"type\":\"webapp\"}")));
    }
}
