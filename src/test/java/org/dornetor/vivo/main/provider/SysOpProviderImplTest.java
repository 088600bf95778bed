package org.dornetor.vivo.main.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.main.activity.QuickAppSettingActivity;

import java.util.List;

import org.brivirel.model.AppInfo2;
import org.brivirel.model.MenubarItemData;
import org.brivirel.model.b_2;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.sysop.SysopProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web-view app's menu bar (PageView) takes "sysop" as a SysopProvider: the host's entries, and
 * what a click on each does.
 */
@RunWith(RobolectricTestRunner.class)
public class SysOpProviderImplTest {

    /** The SDK's worker thread is one per process; an earlier test may have ended it. */
    @Before
    public void newProcess() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
    }

    private SysopProvider registeredProvider() {
        // As QuickAppMockApplication, the embedding SDK's process, registers it.
        ProviderManager.getDefault().addProvider("sysop", new SysOpProviderImpl());
        return (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
    }

    private AppInfo2 appInfo() throws Exception {
        return (AppInfo2) b_2.b(new JSONObject("{\"package\":\"com.example.app\",\"name\":\"Example\",\"versionCode\":3}"));
    }

    @Test
    public void menuEntriesAndTheSettingsEntryOpenTheAppsSettingsUnconsumed() throws Exception {
        SysopProvider provider = registeredProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo2 appInfo = appInfo();

        List<MenubarItemData> items = provider.getMenuBarData(appInfo, activity, activity, null);
        assertEquals(3, items.size());
        assertEquals("Quick app center", items.get(0).getTitle());
        assertEquals("Help and feedback", items.get(1).getTitle());
        MenubarItemData settings = items.get(2);
        assertEquals("Settings", settings.getTitle());

        boolean consumed = provider.onMenuBarItemClick(activity, -1, settings.getTitle(), settings, appInfo,
                null, null, null);

        // Unconsumed: the runtime goes on with its own handling of the click.
        assertFalse(consumed);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickAppSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.app", started.getStringExtra("pkg"));
        assertEquals("Example", started.getStringExtra("pkgName"));
        assertEquals(3, started.getIntExtra("sourceFrom", 0));
    }

    @Test
    public void quickCenterEntryOpensTheCenterConsumedAndTellsTheCallback() throws Exception {
        SysopProvider provider = registeredProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] told = new String[1];

        boolean consumed = provider.onMenuBarItemClick(activity, -1, "Quick app center", null, appInfo(),
                null, null, (code, text, item, meta) -> told[0] = text);

        assertTrue(consumed);
        assertEquals("Quick app center", told[0]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("hap", started.getData().getScheme());
        assertEquals(4, started.getIntExtra("EXTRA_MODE", 0));
    }

    @Test
    public void unknownOrEmptyEntryIsLeftToTheRuntime() throws Exception {
        SysopProvider provider = registeredProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(provider.onMenuBarItemClick(activity, -1, "", null, appInfo(), null, null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
