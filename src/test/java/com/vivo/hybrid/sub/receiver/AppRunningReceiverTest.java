package com.vivo.hybrid.sub.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.aidl.IHybridServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J26: a quick app's launch broadcast reaches the manifest's AppRunningReceiver, which reports the
 * launch to the platform through the SDK's bound service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunningReceiverTest {

    @Test
    public void launchBroadcastIsReportedToThePlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK keeps one connection per process; another test of this sandbox may have left it
        // bound to nothing.
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<String> forwarded = new CopyOnWriteArrayList<>();
        // The platform's end of the binding, in another process on a device.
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

        app.sendBroadcast(new Intent("local.action.BROADCAST_RUNNING_APP")
                .setPackage(app.getPackageName()).putExtra("app", "org.example.notes"));
        for (int i = 0; i < 100 && forwarded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue("nothing reached the platform", !forwarded.isEmpty());
        JSONObject request = new JSONObject(forwarded.get(0));
        assertEquals("onHybridAppLaunched", request.getString("Request_mRequestKey"));
        assertTrue(forwarded.get(0).contains("org.example.notes"));
    }
}
