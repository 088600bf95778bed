package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.TimeUnit;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeInvokerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingJsThread jsThread = new RecordingJsThread(context);
    private final BridgeInvoker invoker =
            new BridgeInvoker(new ExtensionManager(jsThread, context));

    /** A card's call reaches the feature MetaDataSetImpl names and is answered through its callback. */
    @Test
    public void featureCallAnswersThroughItsCallback() throws Exception {
        // getIconColors is an ASYNC member of vivo.ui: the call itself answers at once
        BridgeResponse response = invoker.invoke("vivo.ui", "getIconColors", "{}", "cb1", -1);
        assertEquals(BridgeResponse.CODE_SUCCESS, response.getCode());

        CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.SECONDS);
        assertNotNull(callback);
        assertEquals("cb1", callback.callbackId);
        JSONObject answer = (JSONObject) callback.params[0];
        assertEquals(BridgeResponse.CODE_SUCCESS, answer.getIntValue("code"));
        // no theme icon service here: the feature answers the failure colours
        assertEquals(-1, answer.getJSONObject("content").getIntValue("ColorMode"));
        assertEquals("#ffffffff", answer.getJSONObject("content").getString("IconBackColor"));
    }

    /** A failure a feature answers with instead of its callback still reaches the script. */
    @Test
    public void failureOfAnAsyncCallAnswersThroughItsCallback() throws Exception {
        // monitorIconColor needs the card's host, and this card is shown in no view
        BridgeResponse response = invoker.invoke("vivo.ui", "monitorIconColor", "{}", "cb4", -1);
        assertEquals(BridgeResponse.CODE_SUCCESS, response.getCode());

        CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.SECONDS);
        assertNotNull(callback);
        assertEquals("cb4", callback.callbackId);
        assertEquals(BridgeResponse.CODE_GENERIC_ERROR,
                ((JSONObject) callback.params[0]).getIntValue("code"));
    }

    /** Calls the registry does not declare are answered at once, without reaching a feature. */
    @Test
    public void answersCallsTheRegistryDoesNotDeclare() {
        BridgeResponse unknownFeature =
                invoker.invoke("system.nosuch", "get", "{}", "cb2", -1);
        assertEquals(BridgeResponse.CODE_NO_ACTION, unknownFeature.getCode());
        BridgeResponse unknownAction =
                invoker.invoke("vivo.ui", "setIconColors", "{}", "cb3", -1);
        assertEquals(BridgeResponse.CODE_NO_ACTION, unknownAction.getCode());
        assertTrue(String.valueOf(unknownAction.getContent()).contains("setIconColors"));
        assertTrue(jsThread.callbacks.isEmpty());
    }
}
