package org.brivirel.features.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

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
 * An app's service.share call, as its script's call reaches the feature: the chooser shows
 * the platforms the app names, "more" hands the title and page to the system's share sheet, and
 * the sheet's result answers the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeraShareTest {

    @Test
    public void theChooserSharesThroughTheSystemSheet() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        new ExtensionManager(null, hybridManager).invoke("service.share", "serviceShare",
                "{\"title\":\"Lyon\",\"targetUrl\":\"/pages/city\",\"platforms\":[\"WEIXIN\",\"MORE\"]}",
                "1", -1, new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });

        ShareChooserDialog chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = (ShareChooserDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag("share_chooser");
        }
        assertNotNull(chooser);
        chooser.getDialog().getWindow().getDecorView().findViewById(R.id.icon_more).performClick();

        Intent sheet = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Lyon"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/pages/city"));

        hybridManager.onActivityResult(30001, Activity.RESULT_OK, null);
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(Response2.CODE_SUCCESS, result.get().getCode());
    }
}
