package org.dornetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.dornetor.sdk.api.ActivityProxy;
import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.listener.ActivityProxyListener;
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

        @Override
        public QuickApp getQuickApp() {
            return null;
        }

        @Override
        public void onSuccess(ActivityProxy activityProxy) {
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
     * J60: a host activity asks the client for its activity proxy as it is created; with no
     * platform engine on the device the request still runs through the client's task thread and
     * comes back as the initialisation error.
     */
    @Test
    public void hostActivityGetsTheInitErrorWithoutTheEngine() throws InterruptedException {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        HostActivity activity = controller.setup().get();
        for (int i = 0; i < 500 && activity.failureCode == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ActivityProxyListener.INIT_ERROR_CODE, activity.failureCode);
    }
}
