package org.brivirel.webviewfeature.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.vivo.hybrid.common.util.DeviceInfo;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.HybridManager;
import org.brivirel.runtime.RuntimeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app's system.screendirection calls, as its script's call reaches the feature the registry
 * names: the direction turns the app's screen and the revert gives back the one it had; on an
 * unfolded foldable a portrait request lays the app edge to edge, and the revert puts it back in
 * the centred column.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDirectionFeatureTest {

    @After
    public void resetDeviceType() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceType", null);
    }

    private static void call(ExtensionManager bridge, String action, String params) {
        bridge.invoke("system.screendirection", action, params, "1", -1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void directionTurnsTheScreenAndRevertGivesItBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ExtensionManager bridge = new ExtensionManager(null, new HybridManager(activity, null));

        call(bridge, "setScreenDirection", "{\"direction\":90}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call(bridge, "setScreenDirection", "{\"direction\":-90}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        call(bridge, "revertScreenDirection", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void portraitOnAFoldableFillsTheScreenUntilReverted() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceType", "foldable");
        RuntimeActivity activity = Robolectric.buildActivity(RuntimeActivity.class).setup().get();
        activity.getContentView().setPadding(30, 0, 30, 0);
        ExtensionManager bridge = new ExtensionManager(null, new HybridManager(activity, null));

        call(bridge, "setScreenDirection", "{\"direction\":0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getContentView().getPaddingLeft());

        call(bridge, "revertScreenDirection", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void portraitOnAFoldableInAnyActivityIsReverted() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceType", "foldable");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ExtensionManager bridge = new ExtensionManager(null, new HybridManager(activity, null));

        call(bridge, "setScreenDirection", "{\"direction\":0}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        call(bridge, "revertScreenDirection", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
