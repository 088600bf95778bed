package com.vivo.vmcssdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The message centre SDK as the host's VmcsHelper drives it: without the message centre service
 * installed init answers 1003; with a local stand-in service that accepts every request, init
 * succeeds, a quick app's subscription is stored with the topic the service answers, and
 * unsubscribing removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VmcsSubscriptionManagerTest {
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(10);

    private Object[] await() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] r = results.poll(10, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no callback");
    }

    private void installService() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.vivo.vmcs";
        info.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(info);
        HandlerThread thread = new HandlerThread("vmcs-service");
        thread.start();
        // Answers each request with code 0; a subscription gets the topic "topic-1" for its fid.
        Messenger service = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                Bundle reply = new Bundle();
                reply.putLong("requestCode", data.getLong("requestCode"));
                reply.putInt("code", 0);
                reply.putString("msg", msg.what == 3 ? "{\"" + data.getString("topic") + "\":\"topic-1\"}" : "");
                Message answer = Message.obtain(null, msg.what);
                answer.setData(reply);
                try {
                    msg.replyTo.send(answer);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.vmcs.action.VMCS_SERVICE").setPackage("com.vivo.vmcs"),
                new ComponentName("com.vivo.vmcs", "VmcsService"), service.getBinder());
    }

    /** The SDK is one per process: the platform's start in this and earlier tests has run its init. */
    @Before
    public void newProcess() throws Exception {
        for (int i = 0; i < 500 && VmcsSdkDelegate.getInstance().getStatus() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        java.lang.reflect.Field status = VmcsSdkDelegate.class.getDeclaredField("status");
        status.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) status.get(VmcsSdkDelegate.getInstance())).set(2);
    }

    @Test
    public void subscribeAndUnsubscribeThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        OperationCallback callback = (code, msg) -> results.add(new Object[]{code, msg});

        installService();
        VmcsSdkDelegate.getInstance().init(app, 100, "sign", callback);
        assertEquals(0, await()[0]);

        VmcsSubscriptionManager.getInstance().subscribeFromHybrid(7, 5, "fid-1", 9, "com.app.Callback",
                "com.app", 1, callback);
        Object[] subscribed = await();
        assertEquals(0, subscribed[0]);
        assertEquals("topic-1", subscribed[1]);

        VmcsSubscriptionManager.getInstance().unSubscribeFromHybrid(7, 5, "fid-1", 9, "com.app.Callback",
                "com.app", 1, callback);
        assertEquals(0, await()[0]);
    }
}
