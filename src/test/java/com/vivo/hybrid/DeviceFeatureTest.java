package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A running app's system.device calls reach the platform's Device through the feature table. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeatureTest {

    private static Response2 invoke(String action) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        new ExtensionManager(null, hybridManager).invoke("system.device", action, "{}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        for (int i = 0; i < 200 && answered.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            answered.await(10, TimeUnit.MILLISECONDS);
        }
        return result.get();
    }

    /** getInfo answers the device's info with the platform's additions: its kind and standard density. */
    @Test
    public void getInfoAnswersDeviceInfoWithThePlatformsFields() throws Exception {
        Response2 response = invoke("getInfo");
        assertEquals(Response2.CODE_SUCCESS, response.getCode());
        JSONObject info = new JSONObject(response.getContent().toString());
        assertEquals("phone", info.getString("deviceType"));
        assertTrue(info.has("screenStandardDensity"));
        assertTrue(info.has("osType"));
        assertTrue(info.has("model"));
    }
}
