package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A running app's system.prompt dialog answers the index of the button the user pressed. */
@RunWith(RobolectricTestRunner.class)
public class PromptFeatureTest {

    @Test
    public void showDialogAnswersThePressedButtonsIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridManager hybridManager = new HybridManager(activity, null);
        hybridManager.setApplicationContext(new ApplicationContext(activity, "com.example.app"));
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Response2> result = new AtomicReference<>();
        new ExtensionManager(null, hybridManager).invoke("system.prompt", "showDialog",
                "{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"text\":\"OK\"},{\"text\":\"Later\"}]}",
                "1", -1, new Callback2(null, "1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        result.set(response);
                        answered.countDown();
                    }
                });
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        answered.await(2, TimeUnit.SECONDS);
        assertEquals(1, new JSONObject(result.get().getContent().toString()).getInt("index"));
    }
}
