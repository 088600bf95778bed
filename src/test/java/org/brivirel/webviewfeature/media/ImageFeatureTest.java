package org.brivirel.webviewfeature.media;

import static org.junit.Assert.assertEquals;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.imageapi calls get the app's own host (its WebAppHost): previewImage of a
 * saved picture opens the previewer, and getImageInfo of a page-relative path, while no page is
 * shown, answers that the path is invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFeatureTest {

    @Test
    public void previewAndPageRelativeInfoGoThroughTheWebAppHost() throws Exception {
        WebFeatureCalls calls = WebFeatureCalls.ofWebApp();
        ApplicationContext appContext = new ApplicationContext(calls.activity, "com.example.app");
        String url = appContext.getInternalUri(appContext.createTempFile("picture", ".png"));

        Response2 preview = calls.call("system.imageapi", "previewImage",
                new JSONObject().put("urls", new JSONArray().put(url)).toString());
        assertEquals(preview.getContent().toString(), Response2.CODE_SUCCESS, preview.getCode());
        Response2 info = calls.call("system.imageapi", "getImageInfo", "{\"src\":\"images/a.png\"}");
        assertEquals(info.getContent().toString(), Response2.CODE_ILLEGAL_ARGUMENT, info.getCode());
    }
}
