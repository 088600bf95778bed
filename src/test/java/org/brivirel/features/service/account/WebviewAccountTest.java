package org.brivirel.features.service.account;

import static org.junit.Assert.assertEquals;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.webviewaccount getUserInfo reads the code its script passed (the request's
 * serialized params): a code is taken (its user info follows from the app's id lookup), an empty
 * one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewAccountTest {

    @Test
    public void getUserInfoReadsTheCodeOfTheCall() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        assertEquals(Response2.CODE_SUCCESS,
                calls.call("system.webviewaccount", "getUserInfo", "{\"code\":\"c1\"}").getCode());
        assertEquals("miss parameter accesstoken!",
                calls.call("system.webviewaccount", "getUserInfo", "{\"code\":\"\"}").getContent());
    }
}
