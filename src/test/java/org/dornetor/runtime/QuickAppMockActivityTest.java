package org.dornetor.runtime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickAppMockActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("runtime.session");
    }

    /**
     * The activity a quick app runs in inside a host keeps the launch's session; a launch
     * without one joins the session this process runs.
     */
    @Test
    public void embeddedLaunchKeepsItsSessionElseTheProcessOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SESSION", "launch-session");
        QuickAppMockActivity activity = new QuickAppMockActivity(host, host, intent);

        assertEquals("launch-session", activity.resolveSession(intent.getExtras()));
        System.setProperty("runtime.session", "process-session");
        assertEquals("process-session", activity.resolveSession(new Bundle()));
    }

    /** The launch's source, which the host's intent carries, is the one the activity records. */
    @Test
    public void embeddedLaunchRecordsTheIntentsSource() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SOURCE", "{\"packageName\":\"com.example.host\",\"type\":\"shortcut\"}");
        QuickAppMockActivity activity = new QuickAppMockActivity(host, host, intent);

        String source = ReflectionHelpers.getField(activity, "source");
        assertEquals("shortcut", new JSONObject(source).getString("type"));
    }
}
