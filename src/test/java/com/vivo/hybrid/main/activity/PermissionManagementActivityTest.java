package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;

import org.brivirel.g.AppPermissionStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** One app's permissions page: each permission the app was asked for is a switch on the page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagementActivityTest {

    /**
     * Drawn at 360x800 and at 800x360, the allowed camera shows its switch on; a finger turns it
     * off, and leaving the page stores the camera refused.
     */
    @Test
    public void aTapOnAPermissionSwitchTurnsItOffAndStoresIt() throws Exception {
        String camera = "android.permission.CAMERA";
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            String pkg = "com.example.perm." + size.charAt(1);
            AppPermissionStore.grant(RuntimeEnvironment.getApplication(), pkg, new String[] {camera});
            Intent intent = SettingsScreens.openedByThePlatform(PermissionManagementActivity.class)
                    .putExtra("pkg", pkg).putExtra("pkgName", "Demo");
            ActivityController<PermissionManagementActivity> controller =
                    Robolectric.buildActivity(PermissionManagementActivity.class, intent).setup();
            CheckBoxPreference cameraSwitch = null;
            for (int i = 0; i < 50 && cameraSwitch == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                cameraSwitch = controller.get().findPreferenceByKey(pkg + camera);
            }
            RecyclerView list = controller.get().getListView();
            int at = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(cameraSwitch);
            Finger.tap(list.findViewHolderForAdapterPosition(at).itemView);
            assertFalse(size, cameraSwitch.isChecked());

            controller.pause().stop();
            Integer mode = 0;
            for (int i = 0; i < 50 && mode == 0; i++) {
                Thread.sleep(50);
                mode = org.brivirel.e.AppPermissionStates.getStates(controller.get(), pkg).get(camera);
            }
            assertEquals(size, Integer.valueOf(1), mode);
        }
    }
}
