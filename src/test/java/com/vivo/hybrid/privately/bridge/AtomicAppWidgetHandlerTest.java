package com.vivo.hybrid.privately.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.brivirel.card.sdk.CardClient;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cards a page adds to the atomic widget. */
@RunWith(RobolectricTestRunner.class)
public class AtomicAppWidgetHandlerTest {

    /**
     * A card not yet on the device is installed before it goes to the widget: here its package
     * cannot be fetched, so the user is told the add failed and nothing reaches the widget.
     */
    @Test
    public void aCardNotInstalledIsInstalledFirst() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject card = new JSONObject().put("rpkCardPath", "/card1").put("versionCode", 1)
                .put("cardSize", 1).put("cardUrl", "file:///nothing/card.rpk");

        AtomicAppWidgetHandler.addCardToAtomicWidget(page, card, "com.example.app");
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(page.getString(R.string.add_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
        assertEquals(0, shadowOf(page.getApplication()).getBroadcastIntents().size());
    }

    @After
    public void tearDown() throws Exception {
        CardClient.getInstance().destroy();
        // the card client keeps the first host it was given for the process: let later tests set theirs
        ReflectionHelpers.setStaticField(CardClient.class, "engineState",
                Class.forName(CardClient.class.getName() + "$InitState").getEnumConstants()[0]);
    }
}
