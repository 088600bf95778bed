package org.brivirel.webviewfeature.system;

import static org.junit.Assert.assertEquals;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's clipboard calls: a text set is read back, and a set without data is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardFeatureTest {

    @Test
    public void setThenGetTheText() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        assertEquals(Response2.CODE_SUCCESS, calls.call("system.clipboard", "setClipboardData",
                "{\"data\":\"order 42\"}").getCode());
        assertEquals("order 42", ((JSONObject) calls.call("system.clipboard", "getClipboardData",
                "{}").getContent()).getString("data"));
        assertEquals(Response2.CODE_ILLEGAL_ARGUMENT,
                calls.call("system.clipboard", "setClipboardData", "{}").getCode());
    }
}
