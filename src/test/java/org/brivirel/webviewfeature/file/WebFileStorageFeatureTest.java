package org.brivirel.webviewfeature.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.Response2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's web.file calls, as its script's calls reach the feature: a saved temporary file
 * is listed among the saved files, its digest is the file's md5, and once removed it is gone; a
 * path outside the saved files is not removed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFileStorageFeatureTest {

    private ExtensionManager manager;

    private Response2 call(String action, String params) throws Exception {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        manager.invoke("web.file", action, params, "1", -1,
                new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        answered.await(5, TimeUnit.SECONDS);
        assertNotNull(action, result.get());
        return result.get();
    }

    @Test
    public void aSavedFileIsListedDigestedAndRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        ApplicationContext appContext = new ApplicationContext(activity, "com.example.app");
        hybridManager.setApplicationContext(appContext);
        manager = new ExtensionManager(null, hybridManager);
        File temp = appContext.createTempFile("note", ".txt");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }

        Response2 saved = call("saveFile",
                new JSONObject().put("tempFilePath", appContext.getInternalUri(temp)).toString());
        assertEquals(Response2.CODE_SUCCESS, saved.getCode());
        String savedPath = ((JSONObject) saved.getContent()).getString("savedFilePath");
        assertFalse(temp.exists());

        JSONArray list = ((JSONObject) call("getSavedFileList", "{}").getContent()).getJSONArray("fileList");
        assertEquals(1, list.length());
        assertEquals(savedPath, list.getJSONObject(0).getString("filePath"));
        assertEquals(3, list.getJSONObject(0).getLong("size"));

        JSONObject info = (JSONObject) call("getFileInfo",
                new JSONObject().put("filePath", savedPath).toString()).getContent();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getString("digest"));

        File other = appContext.createTempFile("other", ".txt");
        assertEquals(Response2.CODE_GENERIC_ERROR, call("removeSavedFile",
                new JSONObject().put("filePath", appContext.getInternalUri(other)).toString()).getCode());
        assertEquals(Response2.CODE_SUCCESS, call("removeSavedFile",
                new JSONObject().put("filePath", savedPath).toString()).getCode());
        assertEquals(0, ((JSONObject) call("getSavedFileList", "{}").getContent())
                .getJSONArray("fileList").length());
    }
}
