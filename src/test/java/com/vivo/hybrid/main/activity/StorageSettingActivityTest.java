package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;

import java.io.File;
import java.io.FileOutputStream;

import org.brivirel.bridge.InstalledAppContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One app's storage page shows the sizes of its data and cache; clear cache empties the cache. */
@RunWith(RobolectricTestRunner.class)
public class StorageSettingActivityTest {

    private static void write(File dir, int size) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f.bin"))) {
            out.write(new byte[size]);
        }
    }

    private static void settle(Preference preference, String expectedStart) throws Exception {
        for (int i = 0; i < 50 && !String.valueOf(preference.getSummary()).startsWith(expectedStart); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheSizesAndClearCacheEmptiesTheCache() throws Exception {
        InstalledAppContext storage = new InstalledAppContext(RuntimeEnvironment.getApplication(), "com.example.demo");
        write(storage.filesDir(), 4096);
        write(storage.externalDataDir(), 2048);
        Intent intent = SettingsScreens.openedByThePlatform(StorageSettingActivity.class)
                .putExtra("pkg", "com.example.demo").putExtra("pkgName", "Demo");
        StorageSettingActivity activity =
                Robolectric.buildActivity(StorageSettingActivity.class, intent).setup().get();
        Preference cache = activity.findPreference("cache");
        Preference clearCache = activity.findPreference("clear_cache");
        settle(cache, "2");
        assertTrue(String.valueOf(cache.getSummary()), String.valueOf(cache.getSummary()).startsWith("2"));
        assertTrue(String.valueOf(activity.findPreference("data").getSummary()), String.valueOf(activity.findPreference("data").getSummary()).startsWith("4"));
        assertTrue(clearCache.isEnabled());
        assertTrue(activity.findPreference("clear_data").isEnabled());

        clearCache.performClick();

        assertFalse(clearCache.isEnabled());
        assertTrue(String.valueOf(activity.findPreference("sum").getSummary()).startsWith("4"));
        for (int i = 0; i < 50 && new File(storage.externalDataDir(), "f.bin").exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(new File(storage.externalDataDir(), "f.bin").exists());
        assertEquals(4096, new File(storage.filesDir(), "f.bin").length());
    }

    /** Two pages open for two apps: clear cache on the first empties the first app's cache only. */
    @Test
    public void clearCacheOnTheFirstOfTwoPagesEmptiesOnlyItsApp() throws Exception {
        InstalledAppContext first = new InstalledAppContext(RuntimeEnvironment.getApplication(), "com.example.first");
        InstalledAppContext second = new InstalledAppContext(RuntimeEnvironment.getApplication(), "com.example.second");
        write(first.externalDataDir(), 2048);
        write(second.externalDataDir(), 2048);
        Intent intent = SettingsScreens.openedByThePlatform(StorageSettingActivity.class)
                .putExtra("pkg", "com.example.first").putExtra("pkgName", "First");
        StorageSettingActivity activity =
                Robolectric.buildActivity(StorageSettingActivity.class, intent).setup().get();
        settle(activity.findPreference("cache"), "2");
        Intent other = SettingsScreens.openedByThePlatform(StorageSettingActivity.class)
                .putExtra("pkg", "com.example.second").putExtra("pkgName", "Second");
        Robolectric.buildActivity(StorageSettingActivity.class, other).setup();
        SettingsScreens.allowNextClick();

        activity.findPreference("clear_cache").performClick();

        for (int i = 0; i < 50 && new File(first.externalDataDir(), "f.bin").exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(new File(first.externalDataDir(), "f.bin").exists());
        assertEquals(2048, new File(second.externalDataDir(), "f.bin").length());
    }
}
