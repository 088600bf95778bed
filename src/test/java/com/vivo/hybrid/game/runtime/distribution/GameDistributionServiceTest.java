package com.vivo.hybrid.game.runtime.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.hybrid.common.util.DeviceInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game process registers its messenger with the distribution service and is told how far
 * its game's package is: a game not installed yet is reported as loading.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDistributionServiceTest {

    /**
     * The game's reports read the device ids without the phone permission, and DeviceInfo keeps
     * what it read for the process: forgotten, so later tests read their own.
     */
    @After
    public void forgetTheDeviceIds() throws Exception {
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    @Test
    public void aRegisteredGameProcessHearsItsInstallStatus() throws Exception {
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // the game process's distribution manager binds the same service
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GameDistributionService.class), binder);
        Messenger toService = new Messenger(binder);
        final Message[] reply = new Message[1];
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("app", "com.example.game");
        Message register = Message.obtain(null, 1, bundle);
        register.replyTo = client;
        toService.send(register);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(reply[0]);
        assertEquals(1, reply[0].what);
        Bundle status = (Bundle) reply[0].obj;
        assertEquals("com.example.game", status.getString("app"));
        assertEquals(1, status.getInt("statusCode"));
    }
}
