package org.dornetor.vivo.main.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.statistics.ParamsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceStatsTest {

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * First-screen timings give the report's durations; nothing is taken once the app is created;
     * clear drops them all but the SDK init pair.
     */
    @Test
    public void firstScreenTimingsAreReportedAndClearedAsTheQuickAppViewUsesThem() {
        ParamsStore store = new PerformanceStats();
        store.putParams(params("param_fs_sdk_start", "100", "param_fs_sdk_end", "160"));
        store.putParams(params("param_fs_create_app_start", "200", "param_fs_create_app_end", "450"));
        store.putParams(params("param_fs_create_finished", "1", "param_fs_page_name", "late"));
        store.putParams(params("param_fs_app_size", "2048"));

        Map<String, String> report = store.getParams("org.example.demo");
        assertEquals("org.example.demo", report.get("pkg"));
        assertEquals("60", report.get("app_sdk_init"));
        assertEquals("250", report.get("create_app_time"));
        assertFalse(report.containsKey("page_name"));
        assertFalse(report.containsKey("app_js_size"));

        store.clear();
        report = store.getParams("org.example.demo");
        assertEquals("60", report.get("app_sdk_init"));
        assertFalse(report.containsKey("create_app_time"));
        store.putParams(params("param_fs_app_size", "2048"));
        assertEquals("2048", store.getParams("org.example.demo").get("app_js_size"));
    }
}
