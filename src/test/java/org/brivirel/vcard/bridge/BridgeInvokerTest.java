package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.JsThread;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeInvokerTest {

    /** A card's call through the bridge is checked against the members MetaDataSetImpl declares. */
    @Test
    public void answersCallsTheRegistryDoesNotDeclare() {
        Context context = RuntimeEnvironment.getApplication();
        BridgeInvoker invoker = new BridgeInvoker(
                new ExtensionManager(new TestJsThread(context), context));

        BridgeResponse unknownFeature =
                invoker.invoke("system.nosuch", "get", "{}", "cb1", -1);
        assertEquals(BridgeResponse.CODE_NO_ACTION, unknownFeature.getCode());
        // "vivo.ui" is declared, with getIconColors but without setIconColors
        BridgeResponse unknownAction =
                invoker.invoke("vivo.ui", "setIconColors", "{}", "cb2", -1);
        assertEquals(BridgeResponse.CODE_NO_ACTION, unknownAction.getCode());
        assertTrue(String.valueOf(unknownAction.getContent()).contains("setIconColors"));
    }

    private static class TestJsThread extends JsThread {
        TestJsThread(Context context) {
            super(context, false);
        }

        @Override
        public void postFireCallback(CallbackInfo callback) {
        }

        @Override
        public ExtensionManager getBridgeManager() {
            return null;
        }
    }
}
