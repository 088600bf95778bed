package org.brivirel.statistics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.render.RootView;
import org.brivirel.render.VDomChangeAction;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeStatisticsTest {

    private final List<String> keys = new ArrayList<>();
    private final List<Map<String, String>> reported = new ArrayList<>();

    @After
    public void tearDown() {
        ProviderManager.getDefault().removeProvider("statistics");
    }

    private void registerProvider() {
        ProviderManager.getDefault().addProvider("statistics", new StatisticsProvider() {
            @Override
            public void reportEvent(String appPackage, String category, String key) {
            }

            @Override
            public void reportEventParams(String appPackage, String category, String key, Map<String, String> params) {
                keys.add(appPackage + "/" + category + "/" + key);
                reported.add(params);
            }

            @Override
            public void reportDuration(String appPackage, String category, String key, long value, Map<String, String> params) {
            }

            @Override
            public void reportTypedEvent(String appPackage, String category, String key, String value, Map<String, String> params) {
            }

            @Override
            public void reportRootView(RootView rootView, String eventId, JSONObject data) {
            }
        });
    }

    @Test
    public void eventsReachTheRegisteredStatisticsProvider() {
        registerProvider();
        RuntimeStatistics.getInstance().recordStoragePermission("com.example.app", true, false, false, true);
        RuntimeStatistics.getInstance().reportNightMode("com.example.app", "1.0", "dark", "auto");

        assertEquals(2, keys.size());
        assertEquals("null/null/storagepermission", keys.get(0));
        assertEquals("1", reported.get(0).get("read_state"));
        assertEquals("2", reported.get(0).get("write_state"));
        assertEquals("2", reported.get(0).get("read_closed"));
        assertEquals("1", reported.get(0).get("write_closed"));
        assertEquals("com.example.app/app/nightMode", keys.get(1));
        assertEquals("dark", reported.get(1).get("rpk_night_mode"));
    }

    @Test
    public void emptyNovelInfoIsNotReported() {
        registerProvider();
        RuntimeStatistics.getInstance().recordNovelInfo(new HashMap<String, String>());
        assertEquals(0, keys.size());
    }

    @Test
    public void styleActionMatchesTheConfiguredClassAndRemembersValuelessNodes() throws Exception {
        JSONObject config = new JSONObject().put("page_path", "/detail").put("style_list", "{\"title\":\"book-title\"}");
        Map<Integer, String> pageClasses = new HashMap<>();
        Map<String, String> attributes = new HashMap<>();

        VDomChangeAction valueless = new VDomChangeAction();
        valueless.action = 1;
        valueless.vId = 7;
        valueless.attributes.put("class", "book-title");
        assertEquals(null, StatisticsHelper.matchStyleAction(config, valueless, pageClasses, attributes));
        assertEquals("book-title", pageClasses.get(7));

        VDomChangeAction titled = new VDomChangeAction();
        titled.action = 1;
        titled.vId = 8;
        titled.attributes.put("class", "book-title");
        titled.attributes.put("value", "Chapter 1");
        assertEquals("/detail", StatisticsHelper.matchStyleAction(config, titled, pageClasses, attributes));
        assertEquals("Chapter 1", attributes.get("title"));
    }
}
