package com.vivo.vmcssdk.penetrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.hybrid.main.storage.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre hands a pass-through message to the service the manifest names. The
 * service binds only on the vendor's platform, answers only the system uid, acknowledges with
 * 1000, and the program's message listener posts it as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PenetrateServiceTest {

    /** The notification switches are read from the app's database: opened afresh for this test's app. */
    @Before
    public void openTheStore() {
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "sInstance", null);
    }

    @Test
    public void systemMessageIsAcknowledgedAndNotified() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PenetrateService.class);

        ShadowBuild.setManufacturer("Google");
        PenetrateService service = Robolectric.buildService(PenetrateService.class, intent).create().get();
        assertNull(service.onBind(intent));

        ShadowBuild.setManufacturer("vivo");
        IBinder binder = service.onBind(intent);
        assertNotNull(binder);

        final List<Integer> codes = new ArrayList<>();
        Messenger reply = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.getData().getInt("code"));
            }
        });
        Messenger service2 = new Messenger(binder);

        ShadowBinder.setCallingUid(10123);
        service2.send(message(reply));
        ShadowBinder.setCallingUid(1000);
        service2.send(message(reply));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && (codes.isEmpty() || manager.getActiveNotifications().length == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[1000]", codes.toString());
        assertTrue(shadowOf(manager).getAllNotifications().size() > 0);
    }

    private static Message message(Messenger reply) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("penetrateMsg", "{\"title\":\"Order shipped\",\"content\":\"Your parcel is on its way\","
                + "\"skipClientType\":\"0\",\"skipContent\":\"hap://app/com.example.shop/order\","
                + "\"channelImportant\":\"3\",\"templateId\":\"t1\"}");
        message.setData(data);
        message.replyTo = reply;
        return message;
    }
}
