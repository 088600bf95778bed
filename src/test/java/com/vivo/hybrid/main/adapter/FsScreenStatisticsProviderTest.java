package com.vivo.hybrid.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.ScreenStatisticsProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-screen statistics of a launch, as the runtime reaches them: by the name the platform
 * registers the provider under, through the interface the runtime casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class FsScreenStatisticsProviderTest {

    @After
    public void tearDown() {
        ProviderManager.getDefault().removeProvider("fs_screen_statistics");
    }

    private static Map<String, String> values(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void firstPageTimingsAreReportedAndFrozenAfterTheFirstPage() {
        ProviderManager.getDefault().addProvider("fs_screen_statistics", new FsScreenStatisticsProvider());
        ScreenStatisticsProvider provider =
                ProviderManager.getDefault().getProvider("fs_screen_statistics");

        provider.putValues(values("pkg", "com.example.app"));
        provider.putValues(values("param_fs_create_page_start", "1000",
                "param_fs_create_page_end", "1250"));
        provider.putValues(values("param_fs_create_finished", "1"));
        // a later page changes nothing
        provider.putValues(values("param_fs_create_page_start", "5000",
                "param_fs_create_page_end", "9000", "pkg", "com.example.other"));

        Map<String, String> report = provider.getValues("com.example.app");
        assertEquals("250", report.get("create_page_time"));
        assertEquals("0", report.get("is_precreate"));
        assertEquals("false", report.get("is_splash_ad"));
        assertFalse(report.containsKey("dom_parse_time"));
        assertEquals("com.example.app", provider.getValue("pkg"));
    }
}
