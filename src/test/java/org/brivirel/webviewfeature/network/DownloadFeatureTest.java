package org.brivirel.webviewfeature.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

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
 * A web-view app's system.download calls, as its script's calls reach the feature: downloadFile
 * hands the url to the system's DownloadManager and answers the task's id; abort on that task
 * answers the download with cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFeatureTest {

    private static class Answer extends Callback2 {
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();

        Answer() {
            super(null, "1", ApiTypes.ExecutionMode.ASYNC);
        }

        @Override
        public void callback(Response2 response) {
            result.set(response);
            answered.countDown();
        }

        Response2 get() throws InterruptedException {
            assertTrue(answered.await(5, TimeUnit.SECONDS));
            return result.get();
        }
    }

    @Test
    public void anAbortedDownloadAnswersCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager manager = new ExtensionManager(null, hybridManager);

        Answer download = new Answer();
        Response2 task = manager.invoke("system.download", "downloadFile",
                "{\"url\":\"https://example.com/files/report.pdf\"}", "1", -1, download);
        assertEquals(Response2.CODE_SUCCESS, task.getCode());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        Answer abort = new Answer();
        manager.invoke("system.download", "abort", "{}", "2", (Integer) task.getContent(), abort);
        assertEquals(Response2.CODE_SUCCESS, abort.get().getCode());
        assertEquals(Response2.CODE_CANCEL, download.get().getCode());
    }
}
