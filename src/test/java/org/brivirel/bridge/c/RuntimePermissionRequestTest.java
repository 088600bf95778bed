package org.brivirel.bridge.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.pm.PackageManager;

import org.brivirel.LauncherActivity;
import org.brivirel.bridge.HybridManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionRequestTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private static SystemPermissionCallback recorder(final List<String> results) {
        return new SystemPermissionCallback() {
            @Override
            public void onAllGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(int requestCode, boolean neverAsk) {
                results.add("refused " + requestCode);
            }
        };
    }

    @Test
    public void heldPermissionsAnswerAtOnceAndARefusalComesBackThroughTheLauncher() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        HybridManager hybridManager = new HybridManager(activity, null);
        List<String> results = new ArrayList<>();

        Shadows.shadowOf(activity).grantPermissions(STORAGE);
        SystemPermissionRequests.getInstance().request(hybridManager, STORAGE, recorder(results));
        assertEquals(1, results.size());
        assertEquals("granted", results.get(0));

        Shadows.shadowOf(activity).denyPermissions(STORAGE);
        SystemPermissionRequests.getInstance().request(hybridManager, STORAGE, recorder(results));
        // Nothing is answered until the system dialog's result arrives.
        assertEquals(1, results.size());
        assertEquals(SystemPermissionRequests.REQUEST_CODE,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(SystemPermissionRequests.REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, results.size());
        assertEquals("refused " + SystemPermissionRequests.REQUEST_CODE, results.get(1));

        // A result nobody waits for reaches no callback.
        activity.onRequestPermissionsResult(SystemPermissionRequests.REQUEST_CODE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(results.size() > 2);
    }

    @Test
    public void anInterruptedDialogIsARefusal() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        List<String> results = new ArrayList<>();
        Shadows.shadowOf(activity).denyPermissions(STORAGE);
        SystemPermissionRequests.getInstance().request(new HybridManager(activity, null), STORAGE, recorder(results));

        // The system delivers empty arrays when it interrupts the dialog.
        activity.onRequestPermissionsResult(SystemPermissionRequests.REQUEST_CODE, new String[0], new int[0]);
        assertEquals("refused " + SystemPermissionRequests.REQUEST_CODE, results.get(0));
    }
}
