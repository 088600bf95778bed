package org.brivirel.features.service.account;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.webviewaccount getUserInfo reads the code its script passed (the request's
 * serialized params): a code is taken (its answer is the app's id lookup's, which finds none
 * here), an empty one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewAccountTest {

    /** The SDK the app's id lookup goes through is a process singleton: each test has a new one. */
    @Before
    public void newSdk() throws Exception {
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void getUserInfoReadsTheCodeOfTheCall() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        assertEquals("Get AppId Failed!",
                calls.call("system.webviewaccount", "getUserInfo", "{\"code\":\"c1\"}").getContent());
        assertEquals("miss parameter accesstoken!",
                calls.call("system.webviewaccount", "getUserInfo", "{\"code\":\"\"}").getContent());
    }
}
