package org.brivirel.card.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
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
     * The card SDK as a host calls it: after init, the platform's card engine is older than the
     * SDK needs (this build carries no version code), so cloud control stays off; an install is
     * refused with 997 and a card request fails with code 0, each on the SDK's task thread.
     */
    @Test
    public void hostCallsAreRefusedWhileTheEngineIsNotSupported() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        CardClient.initWithDefaults(app, "com.example.host", 1);

        CardClient.getInstance().install("com.example.card", "file:///card.rpk", 1,
                (pkg, resultCode) -> results.add(pkg + ":" + resultCode));
        assertEquals("com.example.card:997", results.poll(5, TimeUnit.SECONDS));

        CardClient.getInstance().createCard("{}", "/card", "com.example.card", new CardListener() {
            @Override
            public void onCreated(Card card) {
                results.add("created");
            }

            @Override
            public boolean onUpdate() {
                return false;
            }

            @Override
            public void onFailed(int code) {
                results.add("failed:" + code);
            }

            @Override
            public void onReloadStart() {
            }

            @Override
            public void onReloadEnd() {
            }
        });
        assertEquals("failed:0", results.poll(5, TimeUnit.SECONDS));
        assertTrue(!StatusControl.cloudControlEnabled);
        CardClient.getInstance().destroy();
    }
}
