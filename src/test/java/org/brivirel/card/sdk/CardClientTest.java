package org.brivirel.card.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardClientTest {

    /**
     * The card SDK as a host calls it: after init, the platform's card engine is new enough (the
     * manifest's version code), so cloud control is on and an install reaches the platform's card
     * installer, which refuses a package that is no card id with 1005, on the SDK's task thread.
     */
    @Test
    public void hostCallsReachThePlatformsCardEngine() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        CardClient.initWithDefaults(app, "com.example.host", 1);

        CardClient.getInstance().install("com.example.card", "file:///card.rpk", 1,
                (pkg, resultCode) -> results.add(pkg + ":" + resultCode));
        assertEquals("com.example.card:1005", results.poll(5, TimeUnit.SECONDS));
        assertTrue(StatusControl.cloudControlEnabled);

        CardClient.getInstance().destroy();
    }
}
