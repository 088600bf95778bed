package com.vivo.mobilead.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VivoAdManagerTest {

    /**
     * Starting the SDK keeps the host's context, and with a source id tells the init callback it
     * finished, with no ad strategy stored yet.
     */
    @Test
    public void initWithSourceIdReportsFinishWithoutStrategy() {
        Application app = RuntimeEnvironment.getApplication();
        noNetwork(app);
        // the SDK starts once a process: an earlier test's start (a drama page's) put back
        ReflectionHelpers.setField(VivoAdManager.getInstance(), "isInit", false);
        ReflectionHelpers.setField(VivoAdManager.getInstance(), "isRequestStrategy", false);
        final List<String> calls = new ArrayList<>();
        VivoAdManager.getInstance().setInitCallback(new VInitCallback() {
            @Override
            public void onFinish(int type, boolean result) {
                calls.add(type + " " + result);
            }
        });
        VivoAdManager.getInstance().init(app, "source-1");

        assertSame(app, VivoAdManager.getInstance().getContext());
        assertSame(app, AppContextHolder.getAppContext());
        assertEquals("source-1", GlobalConfig2.getInstance().getSourceId());
        assertEquals(1, calls.size());
        assertEquals("1 false", calls.get(0));
    }

    /**
     * The strategy request, answered by no server (no network), ends in the config's error path:
     * no strategy, status 2.
     */
    @Test
    public void strategyRequestWithoutNetworkFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        noNetwork(app);

        assertNull(new AdRequestTasks.SplashConfigTask(GlobalConfig2.getInstance()).call());
        assertEquals(2, GlobalConfig2.getInstance().getStrategyStatus());
        assertNull(AdManagerHolder.getInstance().getLastRequestData());
    }

    private static void noNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
