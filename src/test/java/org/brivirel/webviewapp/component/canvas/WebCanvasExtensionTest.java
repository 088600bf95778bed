package org.brivirel.webviewapp.component.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.canvas calls: once enabled, a canvas's 2d context is made at the page's size,
 * its draw commands are taken, and its picture is saved to a temporary file of the app; a canvas
 * without a context is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCanvasExtensionTest {

    @Test
    public void anEnabledCanvasTakesCommandsAndIsSavedToATempFile() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        assertEquals(Response2.CODE_GENERIC_ERROR,
                calls.call("system.canvas", "getContext", "{\"canvasId\":\"c1\"}").getCode());
        assertEquals(Response2.CODE_SUCCESS, calls.call("system.canvas", "enable", "{}").getCode());
        JSONObject context = (JSONObject) calls.call("system.canvas", "getContext",
                "{\"canvasId\":\"c1\",\"type\":\"2d\",\"width\":20,\"height\":10}").getContent();
        assertEquals(20, context.getInt("width"));
        assertEquals(Response2.CODE_SUCCESS, calls.call("system.canvas", "canvasNative2D",
                "{\"canvasId\":\"c1\",\"commands\":\"fillRect(0,0,5,5);\"}").getCode());
        assertEquals(Response2.CODE_ILLEGAL_ARGUMENT, calls.call("system.canvas", "canvasNative2D",
                "{\"canvasId\":\"c2\",\"commands\":\"\"}").getCode());

        String path = ((JSONObject) calls.call("system.canvas", "canvasToTempFilePath",
                "{\"canvasId\":\"c1\"}").getContent()).getString("tempFilePath");
        ApplicationContext appContext = new ApplicationContext(calls.activity, "com.example.app");
        assertTrue(path, new java.io.File(appContext.getUnderlyingUri(path).getPath()).length() > 0);
        JSONObject image = (JSONObject) calls.call("system.canvas", "preloadImage",
                new JSONObject().put("url", path).toString()).getContent();
        assertEquals(10, image.getInt("height"));
    }
}
