package org.dornetor.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickAppConfigManagerTest {

    /**
     * An app installed for a host runs in it only when the platform plugin on the device is
     * as new as the one its manifest aims at, and its manifest is usable.
     */
    @Test
    public void pluginRunsOnlyAppsItIsNewEnoughFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QuickAppConfigManager manager = QuickAppConfigManager.getInstance();

        AppInfo plain = (AppInfo) BaseAppInfo.fromManifest(new JSONObject(
                "{\"package\":\"com.example.news\",\"features\":[{\"name\":\"system.fetch\"}]}"));
        assertTrue(manager.isSupportPlugin(context, plain));

        AppInfo tooNew = (AppInfo) BaseAppInfo.fromManifest(new JSONObject(
                "{\"package\":\"com.example.news\",\"aimPluginVersionCode\":" + Integer.MAX_VALUE + "}"));
        assertFalse(manager.isSupportPlugin(context, tooNew));

        AppInfo noPackage = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"name\":\"News\"}"));
        assertFalse(manager.isSupportPlugin(context, noPackage));
    }
}
