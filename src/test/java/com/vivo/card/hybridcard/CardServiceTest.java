package com.vivo.card.hybridcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {
    private Application app;
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void bindPlatformCardService() {
        app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(CardService.class).create().get()
                .onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CardService.class), binder);
    }

    @After
    public void releaseManager() {
        HybridCardManager.getInstance(app).release();
    }

    private void send(String action, String method, long timeoutMillis) throws InterruptedException {
        CardMessage message = new CardMessage.CardMessageBuilder()
                .setAction(action)
                .setPackageName("com.example.card")
                .setMethod(method)
                .setTimeoutMillis(timeoutMillis)
                .build();
        CardSender.send(app, message, (code, body) -> answers.add(code + ":" + body));
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A card host binds the platform's card service and asks whether a card may read the
     * location; with no grant stored for the card, the service answers through the binder that the
     * user denied it.
     */
    @Test
    public void permissionOfACardIsAnsweredThroughTheBoundService() throws InterruptedException {
        send(MessageTask.ACTION_PERMISSION, "getLocation", 30000);
        assertEquals(1, answers.size());
        CardResult result = CardResult.fromJson(answers.get(0).substring(2));
        assertEquals("0:", answers.get(0).substring(0, 2));
        assertEquals(1, result.getCode());
        assertEquals("user denied", result.getMessage());
    }

    /** An action that no card service takes is answered as failed, not left waiting. */
    @Test
    public void unknownActionIsAnsweredAsFailed() throws InterruptedException {
        send("Unknown", "anything", 30000);
        assertEquals("[-1:action not support: Unknown]", answers.toString());
    }
}
