package org.brivirel.features.service.account;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.webviewaccount getUserInfo reads the code its script passed (the request's
 * serialized params): the call is taken, then answered from the app's id lookup (no app id
 * for an app the platform has not installed).
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewAccountTest {

    @Test
    public void getUserInfoReadsTheCodeOfTheCall() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        BlockingQueue<Response2> answers = calls.listen("system.webviewaccount", "getUserInfo",
                "{\"code\":\"c1\"}");
        assertEquals(Response2.CODE_SUCCESS, calls.next(answers).getCode());
        Response2 info = calls.next(answers);
        assertEquals(Response2.CODE_GENERIC_ERROR, info.getCode());
        assertEquals("Get AppId Failed!", info.getContent());
    }
}
