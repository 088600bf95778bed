package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.torviria.widget.dialog.VAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.RuntimeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /**
     * Two readSafely calls of one app, both granted: the first waits (timeout 1000 ms), the second
     * reads at once (timeout 0) and finds no message. When the first wait ends, its timeout
     * answer (204) goes to the first call, and the second call keeps its single answer.
     */
    @Test
    public void aWaitingReadSafelyIsAnsweredOnItsOwnCall() throws Exception {
        Activity activity = Robolectric.buildActivity(RuntimeActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        final HybridManager[] manager = new HybridManager[1];
        HybridView view = (HybridView) Proxy.newProxyInstance(HybridView.class.getClassLoader(),
                new Class<?>[] {HybridView.class}, (proxy, method, args) ->
                        "getHybridManager".equals(method.getName()) ? manager[0] : null);
        manager[0] = new HybridManager(activity, view);
        manager[0].setApplicationContext(new ApplicationContext(activity, "com.example.sms"));
        ExtensionManager extensions = new ExtensionManager(null, manager[0]);
        // the app's signature, which its hash is made from, where this test's cache reads it
        ReflectionHelpers.setStaticField(org.brivirel.cache.PackageCache.class, "sInstance", null);
        try (FileOutputStream out = new FileOutputStream(
                new File(activity.getDir("signature", Context.MODE_PRIVATE), "com.example.sms"))) {
            out.write(new byte[] {1, 2, 3, 4});
        }

        List<Response2> first = readSafelyGranted(extensions, "{\"timeout\":1000}");
        List<Response2> second = readSafelyGranted(extensions, "{\"timeout\":0}");
        assertEquals(0, first.size());
        assertEquals(1, second.size());
        assertEquals(200, second.get(0).getCode());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, first.size());
        assertEquals(204, first.get(0).getCode());
        assertEquals(1, second.size());
    }

    /** Calls readSafely and accepts both permission dialogs it shows. */
    private static List<Response2> readSafelyGranted(ExtensionManager extensions, String params)
            throws InterruptedException {
        final List<Response2> answers = new CopyOnWriteArrayList<>();
        Dialog previous = ShadowDialog.getLatestDialog();
        extensions.invoke("system.sms", "readSafely", params, "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answers.add(response);
                    }
                });
        for (int accepted = 0, i = 0; accepted < 2 && i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                ((VAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                previous = dialog;
                accepted++;
            } else {
                Thread.sleep(20);
            }
        }
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answers;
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
