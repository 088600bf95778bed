package org.brivirel.webviewapp.bridge;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.brivirel.webviewapp.bridge.hybrid.WebHybridView;
import org.brivirel.webviewapp.info.AppInfo2;
import org.brivirel.webviewapp.info.WebAppInfo;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.jsruntime.WebJsThreadPool;
import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebJsThreadLaunchTest {

    /**
     * A web-view app's script thread, taken from the pool as its root view takes it, makes its
     * runtime with the bridge object, and is still alive once the app's script is loaded.
     */
    @Test
    public void jsThreadLivesAfterTheAppScriptLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebHybridManager manager = new WebHybridManager(activity, "com.example.webapp");
        manager.initHapContext(new WebHybridView(new WebRootView(activity), manager), "com.example.webapp");
        manager.setAppInfo((AppInfo2) WebAppInfo.parseAppInfo(
                new JSONObject().put("package", "com.example.webapp").put("name", "Web")));
        WebJsThread jsThread = WebJsThreadPool.getInstance().acquire();
        manager.setJsThread(jsThread);
        manager.loadAppJs("App({})");

        CountDownLatch done = new CountDownLatch(1);
        jsThread.postRunnable(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(jsThread.isAlive());
        assertTrue(jsThread.getV8().contains("__base"));
        jsThread.shutdown();
    }
}
