package org.brivirel.webviewfeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.dornetor.common.utils.ShortcutUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An app's system.shortcut hasInstalled, as its script's call reaches the feature the
 * registry names: answered by the feature (the app has no shortcut yet), not as an unknown action.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutFeatureTest {

    @Test
    public void hasInstalledIsServedAndAnswersNoShortcutYet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        new ExtensionManager(null, hybridManager).invoke("system.shortcut", "hasInstalled", "{}",
                "1", -1, new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        for (int i = 0; i < 200 && answered.getCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(answered.await(1, TimeUnit.SECONDS));
        assertEquals(Response2.CODE_SUCCESS, result.get().getCode());
        assertEquals(Boolean.FALSE, result.get().getContent());
    }

    /** The app's systemPromptEnabled attribute: on until the app turns the platform's prompts off. */
    @Test
    public void systemPromptEnabledIsTheAppsSwitch() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        assertEquals(Boolean.TRUE, calls.call("system.shortcut", "__getSystemPromptEnabled", "{}").getContent());
        assertEquals(Response2.CODE_SUCCESS,
                calls.call("system.shortcut", "__setSystemPromptEnabled", "{\"value\":false}").getCode());
        assertEquals(Boolean.FALSE, calls.call("system.shortcut", "__getSystemPromptEnabled", "{}").getContent());
        assertFalse(ShortcutUtils.isShortcutEnabledByApp("com.example.app"));
    }
}
