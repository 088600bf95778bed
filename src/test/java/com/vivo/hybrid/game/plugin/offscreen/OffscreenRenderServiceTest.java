package com.vivo.hybrid.game.plugin.offscreen;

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

import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app binds the offscreen game service of a process slot and talks to it by Messenger;
 * the service answers on the host's reply messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class OffscreenRenderServiceTest {

    @Test
    public void hostBindsGame0AndASecondLaunchIsAnsweredAsFailed() throws Exception {
        ComponentName game0 = new ComponentName(RuntimeEnvironment.getApplication(),
                OffscreenRenderService.Game0.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(game0, 0));

        // the launch installs the game through the platform's distribution service
        IBinder distribution = Robolectric.buildService(GameDistributionService.class).create().get()
                .onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GameDistributionService.class), distribution);
        IBinder binder = Robolectric.buildService(OffscreenRenderService.Game0.class,
                new Intent().setComponent(game0)).create().get().onBind(new Intent().setComponent(game0));
        final List<Message> replies = new ArrayList<>();
        Messenger host = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        Messenger service = new Messenger(binder);
        for (int i = 0; i < 2; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("gamekey", "{\"extra_app_id\":\"com.example.game\"}");
            Message launch = Message.obtain(null, 11, bundle);
            launch.replyTo = host;
            service.send(launch);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Message failed = null;
        for (Message reply : replies) {
            if (reply.what == 3) {
                failed = reply;
            }
        }
        assertNotNull(failed);
        JSONObject answer = new JSONObject(((Bundle) failed.obj).getString("gamekey"));
        assertEquals(-101, answer.getInt("errorCode"));
    }
}
