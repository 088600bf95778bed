package com.vivo.hybrid.main.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first collect's dialog opens in its standard, wide and tablet layouts: a finger on the quick
 * app center row goes there, one on close closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectDialogTest {

    @After
    public void phoneAgain() {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceType", null);
    }

    @Test
    public void opensInEachLayoutAndTakesAFinger() {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // standard and wide on a phone (collect_dialog_stand_view, collect_dialog_view), wide on a tablet (padview)
            for (String kind : new String[] {"phone", "phone wide", "tablet wide"}) {
                ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceType", kind.split(" ")[0]);
                boolean[] wentToCenter = {false};
                CollectDialog dialog = new CollectDialog(activity, () -> wentToCenter[0] = true, false, kind.endsWith("wide"));
                dialog.showWithLayout();
                Finger.tap(dialog.findViewById(R.id.menubar_go_quickcenter_container));
                assertTrue(wentToCenter[0] && !dialog.isShowing());
                dialog.showWithLayout();
                Finger.tap(dialog.findViewById(R.id.collect_close_view));
                assertFalse(dialog.isShowing());
            }
        }
    }
}
