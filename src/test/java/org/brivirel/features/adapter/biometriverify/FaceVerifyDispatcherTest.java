package org.brivirel.features.adapter.biometriverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.veldavan.face.ui.PortFaceLoadingActivity;
import com.veldavan.face.ui.ToygerPortActivity;
import com.vivo.hybrid.CompositeListener;
import com.vivo.hybrid.common.util.ProcessUtils2;

import java.lang.reflect.Field;

import org.brivirel.runtime.RuntimeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** A quick app's face check opens the face screens of its own launcher slot. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyDispatcherTest {

    @Before
    public void setUp() throws Exception {
        // joined as the app process's start joins it (AppRuntime)
        CompositeListener hookChain = new CompositeListener();
        hookChain.addListener(new FaceVerifyDispatcher());
        org.brivirel.ActivityStartHook.setInterceptor(hookChain);
        org.brivirel.d.LauncherClients.register(FaceVerifyDispatcher.getLauncherClient());
    }

    @After
    public void tearDown() throws Exception {
        org.brivirel.ActivityStartHook.setInterceptor((org.brivirel.ActivityStartHook.Interceptor) null);
        org.brivirel.d.LauncherClients.unregister(FaceVerifyDispatcher.getLauncherClient());
        setProcessName(null);
    }

    private static void setProcessName(String name) throws Exception {
        ShadowApplication.setProcessName(name);
        Field cached = ProcessUtils2.class.getDeclaredField("sProcessName");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void faceScreensOpenInTheLauncherSlotOfTheApp() throws Exception {
        setProcessName("com.vivo.hybrid:Launcher2");
        RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class).setup().get();

        activity.startActivity(new Intent(activity, PortFaceLoadingActivity.class));
        assertEquals(FaceVerifyDispatcher.class.getName() + "$PortFaceLoadingActivity2",
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.startActivity(new Intent(activity, ToygerPortActivity.class));
        assertEquals(FaceVerifyDispatcher.class.getName() + "$ToygerPortActivity2",
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Outside a launcher slot there is no numbered screen to open, so nothing is started. */
    @Test
    public void noSlotNoFaceScreen() throws Exception {
        setProcessName("com.vivo.hybrid");
        RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class).setup().get();

        activity.startActivity(new Intent(activity, PortFaceLoadingActivity.class));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
