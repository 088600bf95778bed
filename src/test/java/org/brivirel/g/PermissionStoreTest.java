package org.brivirel.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import org.brivirel.persistence.HybridProvider;
import org.brivirel.persistence.HybridDatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionStoreTest {

    /**
     * The per-app permission modes (the settings screen's switches) live in the platform database
     * as the application hands it to HybridProvider: a rejection for good is 2, unknown reads as 1
     * (to be asked), an acceptance is 0, clearing the app drops them all.
     */
    @Test
    public void storesModesPerAppThroughThePlatformDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        HybridProvider.addDatabases(Collections.<org.brivirel.persistence.AbstractDatabase>singletonList(new HybridDatabaseHelper(context)));
        String camera = "android.permission.CAMERA";
        String microphone = "android.permission.RECORD_AUDIO";

        AppPermissionStore.reject(context, "org.example.app", new String[] {camera}, true);
        AppPermissionStore.reject(context, "org.example.other", new String[] {microphone}, true);
        assertArrayEquals(new int[] {2, 1},
                AppPermissionStore.getModes(context, "org.example.app", new String[] {camera, microphone}));

        AppPermissionStore.grant(context, "org.example.app", new String[] {camera});
        assertEquals(Integer.valueOf(0), AppPermissionStore.getModes(context, "org.example.app").get(camera));

        AppPermissionStore.clear(context, "org.example.app");
        assertTrue(AppPermissionStore.getModes(context, "org.example.app").isEmpty());
        assertEquals(Integer.valueOf(2), AppPermissionStore.getModes(context, "org.example.other").get(microphone));
    }
}
