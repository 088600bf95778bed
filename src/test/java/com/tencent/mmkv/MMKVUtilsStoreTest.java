package com.tencent.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vivo.hybrid.common.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Settings the app keeps through MMKVUtils are read back and written to a file under
 * files/mmkv/launcher, so they outlive the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MMKVUtilsStoreTest {

    @Test
    public void settingsAreReadBackAndWrittenToTheLauncherStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(MMKVUtils.putString(context, "stubs_test", "name", "value"));
        assertTrue(MMKVUtils.putInt(context, "stubs_test", "count", 3));
        assertTrue(MMKVUtils.putBoolean(context, "stubs_test", "on", true));
        assertTrue(MMKVUtils.putLong(context, "stubs_test", "time", 42L));

        assertEquals("value", MMKVUtils.getString(context, "stubs_test", "name", null));
        assertEquals(3, MMKVUtils.getInt(context, "stubs_test", "count", -1));
        assertTrue(MMKVUtils.getBoolean(context, "stubs_test", "on"));
        assertEquals(Long.valueOf(42L), MMKVUtils.getLong(context, "stubs_test", "time"));
        assertEquals(-1, MMKVUtils.getInt(context, "stubs_test", "missing", -1));

        File store = new File(context.getFilesDir(), "mmkv/launcher/stubs_test");
        assertTrue(store.isFile());
        assertFalse(store.length() == 0);
    }
}
