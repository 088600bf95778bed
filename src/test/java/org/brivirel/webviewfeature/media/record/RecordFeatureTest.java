package org.brivirel.webviewfeature.media.record;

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
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's system.record calls, as its script's calls reach the feature: stopRecord
 * without a recording is refused; a recording is answered, once stopped, with its temporary file,
 * and a second start while it records is busy.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordFeatureTest {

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
    public void aRecordingAnswersItsFileWhenStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        ExtensionManager manager = new ExtensionManager(null, hybridManager);

        Answer early = new Answer();
        manager.invoke("system.record", "stopRecord", "{}", "1", -1, early);
        assertEquals(Response2.CODE_GENERIC_ERROR, early.get().getCode());

        Answer start = new Answer();
        manager.invoke("system.record", "startRecord", "{}", "2", -1, start);
        Thread.sleep(300);
        Answer second = new Answer();
        manager.invoke("system.record", "startRecord", "{}", "3", -1, second);
        assertEquals(Response2.CODE_BUSY, second.get().getCode());

        Answer stop = new Answer();
        manager.invoke("system.record", "stopRecord", "{}", "4", -1, stop);
        assertEquals(Response2.CODE_SUCCESS, stop.get().getCode());
        Response2 recorded = start.get();
        assertEquals(Response2.CODE_SUCCESS, recorded.getCode());
        assertTrue(((JSONObject) recorded.getContent()).getString("tempFilePath").startsWith("internal://tmp/record"));
    }
}
