package org.brivirel.webviewfeature.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.JsBridgeHandler;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.camera.CameraContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's system.cameracontext calls through its script bridge: createCameraContext registers
 * a camera context and answers its instance id; a photo asked of that context while the page holds
 * no camera component of its id is answered with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFeatureTest {

    @Test
    public void createCameraContextAnswersItsIdAndAPhotoWithoutTheComponentFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsBridgeHandler bridge = new JsBridgeHandler(activity, null, null);
        WebHybridManager app = new WebHybridManager(activity, "com.example.app");
        app.initHapContext(null, "com.example.app");
        bridge.attach(app);

        Response2 created = bridge.invoke("system.cameracontext", "createCameraContext",
                "{\"0\":\"camera1\"}", "1", -1);
        assertEquals(Response2.CODE_SUCCESS, created.getCode());
        int instanceId = (Integer) created.getContent();
        FeatureRegistry.Feature2 context = FeatureRegistry.getInstance().findInstance(instanceId);
        assertTrue(context instanceof CameraContext);
        assertEquals("system.cameracontext", context.getName());

        final BlockingQueue<Response2> answers = new LinkedBlockingQueue<>();
        bridge.invoke("system.cameracontext", "takePhoto", "{}", "2", instanceId,
                new Callback2(null, "2", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answers.add(response);
                    }
                });
        Response2 photo = null;
        for (int i = 0; i < 200 && photo == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            photo = answers.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull(photo);
        assertEquals(Response2.CODE_GENERIC_ERROR, photo.getCode());
    }
}
