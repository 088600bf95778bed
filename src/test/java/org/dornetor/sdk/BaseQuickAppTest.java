package org.dornetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.dornetor.sdk.api.ActivityProxy;
import org.dornetor.sdk.api.QuickApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseQuickAppTest {

    public static class HostActivity extends BaseQuickApp {
        int failureCode;
        ActivityProxy activityProxy;

        @Override
        public QuickApp getQuickApp() {
            return null;
        }

        @Override
        public void onSuccess(ActivityProxy activityProxy) {
            this.activityProxy = activityProxy;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            failureCode = errorCode;
        }
    }

    @After
    public void tearDown() {
        QuickAppClient.getInstance().destroy();
    }

    /**
     * J60: a host activity asks the client for its activity proxy as it is created; the platform
     * declares its plugin version, so the client's task thread loads the engine's service and the
     * host gets its activity proxy.
     */
    @Test
    public void hostActivityGetsItsActivityProxy() throws InterruptedException {
        HostActivity activity = startHost();
        assertEquals(0, activity.failureCode);
        assertNotNull(activity.activityProxy);
    }

    private static HostActivity startHost() throws InterruptedException {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        HostActivity activity = controller.setup().get();
        for (int i = 0; i < 500 && activity.failureCode == 0 && activity.activityProxy == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * J60: the host opens an app by its link through the engine's service; the app's view takes
     * the link's app (no "Not the correct type of url").
     */
    @Test
    public void hostOpensAnAppByItsLink() throws InterruptedException {
        System.clearProperty("runtime.app");
        HostActivity activity = startHost();
        final java.util.List<String> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        QuickAppServiceLoader.getService(activity).createQuickApp(activity,
                org.dornetor.sdk.util.PluginUtils.getHybridContext(activity),
                new android.content.Intent().putExtra("EXTRA_PATH", "hap://app/com.example.alpha/Hello"),
                new org.dornetor.sdk.listener.QuickAppListener() {
                    @Override
                    public void onPreloadFinish(QuickApp quickapp) {
                        answers.add("preloaded");
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        answers.add(errorCode + " " + errorMsg);
                    }
                });
        for (int i = 0; i < 500 && (answers.isEmpty() || i % 50 != 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[preloaded]", answers.toString());
        assertEquals("com.example.alpha", System.getProperty("runtime.app"));
    }
}
