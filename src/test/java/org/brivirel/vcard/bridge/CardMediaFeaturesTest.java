package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card's media calls through the card runtime's dispatcher reach the platform's player. */
@RunWith(RobolectricTestRunner.class)
public class CardMediaFeaturesTest {

    @Test
    public void audioAttributesAndMuteAreThePlayersOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationDelegate.getInstance().attachContext(context);
        RecordingJsThread jsThread = new RecordingJsThread(context);
        ExtensionManager extensions = new ExtensionManager(jsThread, context);
        extensions.invoke("system.audio", "__setLoop", "{\"value\":true}", "a1", -1);
        extensions.invoke("system.audio", "__setVolume", "{\"value\":\"0.5\"}", "a2", -1);
        // the player takes the volume on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        extensions.invoke("system.audio", "__setMuted", "{\"value\":true}", "a3", -1);
        // and the muted volume before getPlayState reads it on the feature's worker
        shadowOf(Looper.getMainLooper()).idle();
        extensions.invoke("system.audio", "getPlayState", "{}", "a4", -1);
        CallbackInfo callback = null;
        for (int i = 0; i < 500 && callback == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            callback = jsThread.callbacks.poll(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("a4", callback.callbackId);
        JSONObject state = ((JSONObject) callback.params[0]).getJSONObject("content");
        assertTrue(state.getBooleanValue("loop"));
        assertTrue(state.getBooleanValue("muted"));
        assertEquals(0f, state.getFloatValue("volume"), 0f);
        // unmuting gives the player back the volume it had
        extensions.invoke("system.audio", "__setMuted", "{\"value\":false}", "a5", -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, ((Number) extensions.invoke(
                "system.audio", "__getVolume", "{}", "a6", -1).getContent()).floatValue(), 0.01f);
    }
}
