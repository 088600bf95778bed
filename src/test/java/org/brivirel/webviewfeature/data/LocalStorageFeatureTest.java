package org.brivirel.webviewfeature.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's system.storage, as its script's sync calls reach the feature: a value set under
 * a key is read back, removed, and a call without a key is refused with 202.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageFeatureTest {

    @Test
    public void setGetAndRemoveAKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager extensions = new ExtensionManager(null, hybridManager);

        assertEquals(Response2.CODE_SUCCESS, extensions.invoke("system.storage", "setStorageSync",
                "{\"0\":\"city\",\"1\":\"Lyon\"}", "1", -1).getCode());
        assertEquals("Lyon", extensions.invoke("system.storage", "getStorageSync",
                "{\"0\":\"city\"}", "2", -1).getContent());
        extensions.invoke("system.storage", "removeStorageSync", "{\"0\":\"city\"}", "3", -1);
        assertEquals(null, extensions.invoke("system.storage", "getStorageSync",
                "{\"0\":\"city\"}", "4", -1).getContent());
        assertEquals(202, extensions.invoke("system.storage", "getStorageSync", "{}", "5", -1)
                .getCode());
    }

    /** In a launched web-view app each call answers once: an async getStorage, a sync call without its key. */
    @Test
    public void eachCallAnswersOnce() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        calls.call("system.storage", "setStorageSync", "{\"0\":\"city\",\"1\":\"Lyon\"}");
        BlockingQueue<Response2> answers = calls.listen("system.storage", "getStorage", "{\"key\":\"city\"}");
        assertEquals("{\"data\":\"Lyon\"}", String.valueOf(calls.next(answers).getContent()));
        Thread.sleep(200);
        assertEquals(0, answers.size());
        answers = calls.listen("system.storage", "setStorageSync", "{}");
        Thread.sleep(200);
        assertEquals(1, answers.size());
        assertEquals(202, answers.poll().getCode());
    }
}
