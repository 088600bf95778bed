package com.vivo.hybrid.main.remote.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.aidl.IHybridServer;

import org.brivirel.runtime.Runtime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PromtDlgStatisticsResponseTest {

    /** An app started with no launch source shows the prompt dialog: its report still reaches the platform. */
    @Test
    public void dialogReportWithoutALaunchSourceReachesThePlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
        System.clearProperty("runtime.source");
        // The SDK keeps one connection per process; another test of this sandbox may have left it
        // bound to nothing.
        ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
        List<String> forwarded = new CopyOnWriteArrayList<>();
        IHybridServer.Stub platform = new IHybridServer.Stub() {
            @Override
            public void forwardMessage(String name, String message) {
                forwarded.add(message);
            }

            @Override
            public void registerClient(String name, IHybridClient client, int code) {
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.remote.HybridService"), platform);

        PromtDlgStatisticsResponse.requestReport("org.example.notes", "shortCut", PromtDlgStatisticsResponse.TYPE_SHOW, null);
        for (int i = 0; i < 100 && forwarded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue("nothing reached the platform", !forwarded.isEmpty());
        JSONObject request = new JSONObject(forwarded.get(0));
        assertEquals("PromtDlgStatistics", request.getString("Request_mRequestKey"));
        assertTrue(forwarded.get(0).contains("org.example.notes"));
    }
}
