package com.vivo.hybrid.main.adapter;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.statistics.StatisticsProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Router events as the runtime files them: through the provider the platform registers as
 * "statistics".
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsProviderImplTest {

    @After
    public void tearDown() {
        ProviderManager.getDefault().removeProvider("statistics");
    }

    @Test
    public void routerEventsWithoutTheirFromEntryAreStillReported() {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        ProviderManager.getDefault().addProvider("statistics", new StatisticsProviderImpl());
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");

        Map<String, String> dialog = new HashMap<>();
        provider.reportEventParams("com.example.app", "app", "routerDialogShow", dialog);
        assertEquals("com.example.app", dialog.get("package"));

        Map<String, String> rpk = new HashMap<>();
        rpk.put("routerRpkResult", "success");
        provider.reportEventParams("com.example.app", "app", "routerRpk", rpk);
        assertEquals("com.example.app", rpk.get("package"));
    }
}
