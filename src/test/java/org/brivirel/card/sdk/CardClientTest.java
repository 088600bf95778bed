package org.brivirel.card.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import org.brivirel.card.support.CardInstallerProxy;
import org.brivirel.card.support.impl.CardEngineTest;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.runtime.HapEngine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardEngineTest.ShadowFifoPipe.class)
public class CardClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /**
     * A host installs a signed card package through the SDK. The engine binds the service the
     * manifest declares for its install intent (PlatformInstallService), streams the rpk to it, and
     * the service unpacks the card; the host hears 0 and the card is in place under its host.
     */
    @Test
    public void hostInstallsACardPackageThroughThePlatformInstallService() throws Exception {
        assertEquals(CARD + ":0", hostInstalls(1));
        CardCache cache = (CardCache) CacheManager2.getInstance(RuntimeEnvironment.getApplication())
                .getCache(CARD);
        assertTrue(new File(cache.getResourceDir(), "index.js").exists());
        assertEquals(1, HapEngine.getInstance("com.example.host", "com.example.card", "/card1")
                .getCardInfo().getVersionCode());
    }

    /** The install service refuses a package whose version is not the one the host asked for. */
    @Test
    public void aCardPackageOfAnotherVersionIsRefused() throws Exception {
        assertEquals(CARD + ":114", hostInstalls(2));
    }

    /**
     * While the platform's install service cannot be bound, each install still gets its answer
     * (1001) once the binds are given up, the later one too.
     */
    @Test
    public void installsAreAnsweredWhileTheInstallServiceCannotBeBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.vivo.hybrid.action.card.INSTALL");
        // The installer outlives a test: the unbind it schedules once idle lets an earlier bind go.
        CardInstallerProxy.getInstance().unbind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        CardClient.initWithDefaults(app, "com.example.host", 1);
        for (int n = 0; n < 2; n++) {
            CardClient.getInstance().install("com.example.card:/card2", "file:///card.rpk", 1,
                    (pkg, resultCode) -> results.add(pkg + ":" + resultCode));
            // The binds are retried 0, 200 and 400 ms apart on the main looper's clock.
            assertEquals(CARD.replace("card1", "card2") + ":1001",
                    answer(results, Duration.ofMillis(100)));
        }
        CardClient.getInstance().destroy();
    }

    /**
     * An engine update ends the task thread while a host's call holds the client's lock, past its
     * check of the thread: the thread stays set until that call is done, and is cleared after it.
     */
    @Test
    public void anUpdateClearsTheTaskThreadOnlyOutsideAHostsCall() throws InterruptedException {
        CardClient.initWithDefaults(RuntimeEnvironment.getApplication(), "com.example.host", 1);
        CardClient.getInstance().destroyForUpdate(null);
        Thread thread = ReflectionHelpers.getStaticField(CardClient.class, "taskThread");
        synchronized (ReflectionHelpers.<Object>getStaticField(CardClient.class, "lock")) {
            // the update runs 3 s after it was asked for, on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            thread.join(2000);
            assertNotNull(ReflectionHelpers.getStaticField(CardClient.class, "taskThread"));
        }
        thread.join(5000);
        assertNull(ReflectionHelpers.getStaticField(CardClient.class, "taskThread"));
    }

    private static final String CARD = "com.example.card_vivo_card_com.example.host:/card1";

    /** The host's answer to installing the signed card package (version 1) as versionCode. */
    private String hostInstalls(int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent installIntent = new Intent("com.vivo.hybrid.action.card.INSTALL")
                .setPackage("com.vivo.hybrid").addCategory(Intent.CATEGORY_DEFAULT);
        ServiceInfo declared = app.getPackageManager().resolveService(installIntent, 0).serviceInfo;
        Service service = Robolectric.buildService(
                Class.forName(declared.name).asSubclass(Service.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(installIntent,
                new ComponentName(app, declared.name), service.onBind(installIntent));
        File rpk = CardEngineTest.signedCardPackage(folder.getRoot(),
                CardEngineTest.unsignedCardPackage(folder.getRoot()));

        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        CardClient.initWithDefaults(app, "com.example.host", 1);
        CardClient.getInstance().install("com.example.card:/card1", Uri.fromFile(rpk).toString(),
                versionCode, (pkg, resultCode) -> results.add(pkg + ":" + resultCode));
        String result = answer(results, Duration.ZERO);
        CardClient.getInstance().destroy();
        return result;
    }

    private static String answer(BlockingQueue<String> results, Duration step)
            throws InterruptedException {
        String result = null;
        for (int i = 0; i < 1000 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            result = results.poll(10, TimeUnit.MILLISECONDS);
        }
        return result;
    }
}
