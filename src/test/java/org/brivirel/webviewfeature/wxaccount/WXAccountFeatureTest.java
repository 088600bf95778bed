package org.brivirel.webviewfeature.wxaccount;

import static org.junit.Assert.assertEquals;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's account and push calls, as its script's calls reach the features: without
 * the WeChat app, service.wxaccount offers no authorize type and refuses to authorize; with no
 * push service, service.push names no provider and refuses a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class WXAccountFeatureTest {

    private static Response2 await(ExtensionManager manager, String feature, String action) throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        manager.invoke(feature, action, "{\"appid\":\"wx1\"}", "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void withoutWeChatOrPushServiceTheCallsAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager manager = new ExtensionManager(null, hybridManager);

        assertEquals("NONE", manager.invoke("service.wxaccount", "getWxAuthorizeType", "{}", "1", -1).getContent());
        Response2 authorize = await(manager, "service.wxaccount", "requestWxAuthorize");
        assertEquals(Response2.CODE_GENERIC_ERROR, authorize.getCode());
        assertEquals("WeChat is not installed", authorize.getContent());

        assertEquals("", manager.invoke("service.push", "getPushProvider", "{}", "1", -1).getContent());
        assertEquals(Response2.CODE_NOT_SUPPORTED_FEATURE, await(manager, "service.push", "subscribePush").getCode());
    }
}
