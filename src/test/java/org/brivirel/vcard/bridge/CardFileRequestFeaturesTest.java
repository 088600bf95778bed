package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card's system.file and system.request calls through the card runtime's dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class CardFileRequestFeaturesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingJsThread jsThread = new RecordingJsThread(context);
    private final ExtensionManager extensions = new ExtensionManager(jsThread, context);

    @Before
    public void setUp() {
        ApplicationDelegate.getInstance().attachContext(context);
    }

    private JSONObject answer(String callbackId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.MILLISECONDS);
            if (callback != null) {
                assertEquals(callbackId, callback.callbackId);
                return (JSONObject) callback.params[0];
            }
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    @Test
    public void fileWritesCopiesAndReadsTheCardsInternalFiles() throws Exception {
        JsParams buffer = new JsParams();
        buffer.put("uri", "internal://files/notes/a.txt");
        buffer.put("buffer", new ArrayBuffer("card ".getBytes(StandardCharsets.UTF_8)));
        extensions.invoke("system.file", "writeArrayBuffer", buffer, "f1", -1);
        assertEquals(0, answer("f1").getIntValue("code"));
        extensions.invoke("system.file", "writeText",
                "{\"uri\":\"internal://files/notes/a.txt\",\"text\":\"file\",\"append\":true}", "f2", -1);
        assertEquals(0, answer("f2").getIntValue("code"));
        extensions.invoke("system.file", "copy", "{\"srcUri\":\"internal://files/notes/a.txt\","
                + "\"dstUri\":\"internal://cache/b.txt\"}", "f3", -1);
        assertEquals("internal://cache/b.txt", answer("f3").getString("content"));
        extensions.invoke("system.file", "readText", "{\"uri\":\"internal://cache/b.txt\"}", "f4", -1);
        assertEquals("card file", answer("f4").getJSONObject("content").getString("text"));
        extensions.invoke("system.file", "list", "{\"uri\":\"internal://files/notes\"}", "f5", -1);
        assertEquals("internal://files/notes/a.txt", answer("f5").getJSONObject("content")
                .getJSONArray("fileList").getJSONObject(0).getString("uri"));
    }

    @Test
    public void downloadAnswersATokenAndItsEndToOnDownloadComplete() throws Exception {
        extensions.invoke("system.request", "download", "{\"url\":\"https://example.com/a.zip\"}",
                "q1", -1);
        String token = answer("q1").getJSONObject("content").getString("token");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // the system's download fails
        DownloadManager.Request enqueued =
                shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        shadowOf(enqueued).setStatus(DownloadManager.STATUS_FAILED);
        extensions.invoke("system.request", "onDownloadComplete", "{\"token\":\"" + token + "\"}",
                "q2", -1);
        for (int i = 0; i < 50 && jsThread.callbacks.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(20);
        }
        JSONObject end = answer("q2");
        assertEquals(200, end.getIntValue("code"));
        assertTrue(end.getString("content").startsWith("download failed"));
    }
}
