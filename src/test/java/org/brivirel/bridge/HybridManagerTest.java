package org.brivirel.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.brivirel.render.jsruntime.a.g;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HybridManagerTest {

    /** Listeners hear the host's events in order; instances made for the host die with it. */
    @Test
    public void lifecycleReachesListenersAndReleasesInstances() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager manager = new HybridManager(activity, null);
        final List<String> events = new ArrayList<>();
        manager.getHost().addActivityResultListener(new ActivityResultListener() {
            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onDestroy() {
                events.add("destroy");
            }
        });
        Object ad = new Object();
        g result = InstanceManager.getInstance().createInstance(manager, ad);
        int id = result.b("instId");
        assertSame(ad, InstanceManager.getInstance().getInstance(id));
        assertSame(ad, InstanceManager.a().a(String.valueOf(id)));
        assertNull(InstanceManager.a().a("x"));

        manager.onResume();
        assertEquals(true, manager.isForeground());
        manager.onPause();
        manager.onDestroy();

        assertEquals("[resume, pause, destroy]", events.toString());
        assertNull(InstanceManager.getInstance().getInstance(id));
        assertNotNull(manager.getHost().getActivity());
    }
}
