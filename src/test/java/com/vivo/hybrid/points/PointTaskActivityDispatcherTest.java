package com.vivo.hybrid.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.pointsdk.core.business.outermedia.PointTaskActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointTaskActivityDispatcherTest {

    private static void setProcessName(String name) throws Exception {
        Field field = ProcessUtils2.class.getDeclaredField("sProcessName");
        field.setAccessible(true);
        field.set(null, name);
    }

    @After
    public void tearDown() throws Exception {
        setProcessName(null);
        org.brivirel.d.LauncherClients.unregister(PointTaskActivityDispatcher.getLauncherClient());
    }

    /**
     * The points task page opened in launcher slot 2 runs in that slot's task activity, with its url and title,
     * under its own bar at the top and no window bar.
     */
    @Test
    public void taskPageOpensInTheLauncherSlotsActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setProcessName(activity.getPackageName() + ":Launcher2");
        org.brivirel.d.LauncherClients.register(PointTaskActivityDispatcher.getLauncherClient());
        PointTaskActivity.start(activity, "https://points.example/task", "Tasks");
        Intent intent = shadowOf(activity).getNextStartedActivity();

        assertTrue(new PointTaskActivityDispatcher().intercept(activity, intent));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointTaskActivityDispatcher.VVPointTaskActivity2.class.getName(),
                started.getComponent().getClassName());
        assertEquals("https://points.example/task", started.getStringExtra("openUrl"));
        assertEquals("Tasks", started.getStringExtra("title"));
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Activity page = Robolectric.buildActivity(PointTaskActivityDispatcher.VVPointTaskActivity2.class, started)
                    .setup().visible().get();
            assertNull(qualifiers, page.getActionBar());
            VToolbar toolbar = page.findViewById(com.vivo.pointsdk.R.id.toolbar);
            int[] at = new int[2];
            toolbar.getLocationInWindow(at);
            assertEquals(qualifiers, 0, at[1]);
        }
    }
}
