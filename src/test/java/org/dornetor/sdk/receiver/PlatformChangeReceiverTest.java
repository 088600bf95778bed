package org.dornetor.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformChangeReceiverTest {

    @After
    public void tearDown() {
        PlatformChangeReceiver.setPlatformChangeListener(null);
    }

    /** An app that listens for the platform's upgrade is told of it, 3 s after the broadcast. */
    @Test
    public void platformUpgradeReachesTheListener() {
        AtomicInteger changes = new AtomicInteger();
        PlatformChangeReceiver.setPlatformChangeListener(changes::incrementAndGet);

        new PlatformChangeReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.vivo.hybrid")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(1, changes.get());
    }
}
