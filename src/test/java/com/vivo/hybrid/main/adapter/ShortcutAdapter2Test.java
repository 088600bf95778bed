package com.vivo.hybrid.main.adapter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu dialog's "add shortcut" (the "menuDialogProvider" the runtime registers): with no
 * shortcut yet, the accepted prompt reaches the statistics provider with the menubar as its scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAdapter2Test {

    @After
    public void tearDown() {
        ProviderManager.getDefault().removeProvider("statistics");
    }

    @Test
    public void addShortcutReportsAcceptedPrompt() {
        List<Object[]> events = new ArrayList<>();
        StatisticsProvider provider = (StatisticsProvider) Proxy.newProxyInstance(
                StatisticsProvider.class.getClassLoader(), new Class<?>[] {StatisticsProvider.class},
                (proxy, method, args) -> {
                    if ("reportEventParams".equals(method.getName())) {
                        events.add(args);
                    }
                    return null;
                });
        ProviderManager.getDefault().addProvider("statistics", provider);

        new ShortcutAdapter2().check(RuntimeEnvironment.getApplication(), "com.example.app", null);

        assertEquals(1, events.size());
        assertEquals("com.example.app", events.get(0)[0]);
        assertEquals("shortcutPromptAccept", events.get(0)[2]);
        assertEquals("menubar", ((Map<?, ?>) events.get(0)[3]).get("sourceFrom"));
    }
}
