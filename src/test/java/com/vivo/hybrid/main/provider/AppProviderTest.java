package com.vivo.hybrid.main.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vivo.hybrid.main.storage.NotifySettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    /**
     * An app's push switch turned off in its settings goes through the app provider and is
     * read back off, with its other switches left on; an app never set reads the defaults.
     */
    @Test
    public void pushSwitchTurnedOffIsReadBackThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Integer> change = new HashMap<>();
        change.put("notifyPushAllow", 0);
        NotifySettingsModel.updateNotifySettings(context, "org.example.news", change, true);

        Map<String, Integer> stored = NotifySettingsModel.queryNotifySettings(context, "org.example.news");
        assertEquals(Integer.valueOf(0), stored.get("notifyPushAllow"));
        assertEquals(Integer.valueOf(1), stored.get("notifyAllAllow"));
        assertEquals(Integer.valueOf(1), stored.get("notifyConmmonAllow"));

        Map<String, Integer> unset = NotifySettingsModel.queryNotifySettings(context, "org.example.other");
        assertEquals(Integer.valueOf(1), unset.get("notifyPushAllow"));
    }
}
