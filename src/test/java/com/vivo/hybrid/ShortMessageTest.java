package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's system.sms readSafely, as its script's call reaches the platform's feature: a negative
 * timeout is refused with 202, and an app whose signature the platform does not know (no app hash
 * to match the message against) fails with 200 before any permission is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortMessageTest {

    @Test
    public void readSafelyRefusesANegativeTimeoutAndAnAppWithoutHash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager extensions = new ExtensionManager(null, hybridManager);

        assertEquals(202, readSafely(extensions, "{\"timeout\":-1}").getCode());
        assertEquals(200, readSafely(extensions, "{\"timeout\":0}").getCode());
    }

    private static Response2 readSafely(ExtensionManager extensions, String params)
            throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        assertNull(extensions.invoke("system.sms", "readSafely", params, "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                }));
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return result.get();
    }
}
