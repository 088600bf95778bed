package com.vivo.hybrid.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Installing a native app opens the store's detail page; with the store installed the intent is
 * pinned to it and tells the store who sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePackageProviderTest {

    @Test
    public void storeIntentIsPinnedAndMarkedWithItsSender() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.evmerel.appstore";
        Shadows.shadowOf(app.getPackageManager()).installPackage(store);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(new NativePackageProvider().installPackage(activity, "com.example.nativeapp", "com.example.quick"));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.nativeapp", started.getDataString());
        assertEquals("com.evmerel.appstore", started.getPackage());
        assertEquals("com.vivo.hybrid", started.getStringExtra("th_name"));
        assertEquals("com.example.quick", started.getStringExtra("referrer"));
        assertEquals("5", started.getStringExtra("source_type"));
    }
}
