package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import org.brivirel.card.support.CardView;
import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A card's calls through the card runtime's dispatcher reach the features its table names, which
 * answer from the platform's features and the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFeatureTableTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingJsThread jsThread = new RecordingJsThread(context);
    private final ExtensionManager extensions = new ExtensionManager(jsThread, context);

    @Before
    public void setUp() {
        // as the card process's application does
        ApplicationDelegate.getInstance().attachContext(context);
    }

    /** The answer the call's callback gets, running the main thread's tasks while it waits. */
    private JSONObject answer(String callbackId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.MILLISECONDS);
            if (callback != null) {
                assertEquals(callbackId, callback.callbackId);
                return (JSONObject) callback.params[0];
            }
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    @Test
    public void storageKeepsTheCardsPairsInThePlatformsStore() throws Exception {
        extensions.invoke("system.storage", "set", "{\"key\":\"k\",\"value\":\"v1\"}", "s1", -1);
        assertEquals(0, answer("s1").getIntValue("code"));
        extensions.invoke("system.storage", "get", "{\"key\":\"k\"}", "s2", -1);
        assertEquals("v1", answer("s2").getString("content"));
        assertEquals(1, extensions.invoke("system.storage", "__getLength", "{}", "s3", -1)
                .getContent());
    }

    @Test
    public void networkTypeIsThePlatformFeaturesReading() throws Exception {
        extensions.invoke("system.network", "getType", "{}", "n1", -1);
        JSONObject answer = answer("n1");
        assertEquals(0, answer.getIntValue("code"));
        // Robolectric's active network is a connected mobile EDGE link
        assertEquals("2g", answer.getJSONObject("content").getString("type"));
    }

    @Test
    public void deviceAnswersInfoAndFactsOfTheDevice() throws Exception {
        extensions.invoke("system.device", "getInfo", "{}", "d1", -1);
        assertEquals(android.os.Build.MODEL,
                answer("d1").getJSONObject("content").getString("model"));
        // the platform attribute is SYNC: its answer is the call's own
        org.json.JSONObject platform = (org.json.JSONObject) extensions.invoke(
                "system.device", "__getPlatform", "{}", "d2", -1).getContent();
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                .versionCode, platform.getInt("versionCode"));
    }

    @Test
    public void promptShowsOverTheCardsHostActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardView card = new CardView(activity);
        card.initialize(activity, null);
        extensions.attach(card, null, null);
        BridgeResponse response = extensions.invoke("system.prompt", "showToast",
                "{\"message\":\"hello card\"}", "p1", -1);
        assertEquals(BridgeResponse.CODE_SUCCESS, response.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordAnswersItsStartWithTheRecordingWhenStopped() throws Exception {
        extensions.invoke("system.record", "start", "{}", "r0", -1);
        // start runs on a worker: a stop that comes first answers its own call with an error
        for (int i = 1; i < 50; i++) {
            extensions.invoke("system.record", "stop", "{}", "r" + i, -1);
            CallbackInfo callback = jsThread.callbacks.poll(1, TimeUnit.SECONDS);
            assertNotNull(callback);
            if ("r0".equals(callback.callbackId)) {
                JSONObject answer = (JSONObject) callback.params[0];
                assertEquals(0, answer.getIntValue("code"));
                assertTrue(answer.getJSONObject("content").getString("uri")
                        .startsWith("internal://"));
                return;
            }
        }
        throw new AssertionError("start not answered");
    }
}
