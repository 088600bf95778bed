package com.vivo.hybrid.main.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModuleSourceTest {

    private static String type(String normalized) throws Exception {
        return new JSONObject(normalized).getString("type");
    }

    private static String source(String pkg, String type, String channel) {
        return "{\"packageName\":\"" + pkg + "\",\"type\":\"" + type + "\","
                + (channel == null ? "" : "\"internal\":{\"channel\":\"" + channel + "\"},")
                + "\"extra\":{\"define_pkg\":\"x\",\"k\":\"v\"}}";
    }

    /**
     * The source an app reads: unknown types take the channel (or "other"), web deep links become
     * "deeplink", the app center is "quickApp", ad types stay, and the define_pkg mark is dropped.
     */
    @Test
    public void sourceTypesAreNormalizedInBranchOrder() throws Exception {
        ApplicationModule module = new ApplicationModule();
        assertEquals("url", type(module.normalizeSource(source("com.a", "unknown", "url"))));
        assertEquals("other", type(module.normalizeSource(source("com.a", "unknown", ""))));
        assertEquals("deeplink", type(module.normalizeSource(source("com.a", "wk_h5_x", null))));
        assertEquals("push", type(module.normalizeSource(source("com.quickapp.center", "push", "x"))));
        assertEquals("quickApp", type(module.normalizeSource(source("com.quickapp.center", "menu", "x"))));
        assertEquals("card", type(module.normalizeSource(source("com.vivo.hiboard", "hiboard_card", "c"))));
        assertEquals("mine", type(module.normalizeSource(source("com.a", "custom", "mine"))));
        JSONObject extra = new JSONObject(module.normalizeSource(source("com.a", "url", null)))
                .getJSONObject("extra");
        assertFalse(extra.has("define_pkg"));
        assertEquals("v", extra.getString("k"));
        assertEquals("not json", module.normalizeSource("not json"));
    }
}
