package com.vivo.hybrid.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelFilterTest {

    private static void install(Context context, String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * A shortcut-like channel counts only from a system app; link channels never count as given;
     * any other channel passes.
     */
    @Test
    public void shortcutChannelsPassOnlyFromSystemApps() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.launcher", ApplicationInfo.FLAG_SYSTEM);
        install(context, "com.example.thirdparty", 0);
        assertTrue(ChannelFilter.isChannelAllowed(context, "com.example.launcher", "shortcut"));
        assertFalse(ChannelFilter.isChannelAllowed(context, "com.example.thirdparty", "shortcut"));
        assertFalse(ChannelFilter.isChannelAllowed(context, "com.example.unknown", "push"));
        assertFalse(ChannelFilter.isChannelAllowed(context, "com.example.launcher", "deeplink"));
        assertTrue(ChannelFilter.isChannelAllowed(context, "com.example.thirdparty", "hiboard_card"));
    }
}
