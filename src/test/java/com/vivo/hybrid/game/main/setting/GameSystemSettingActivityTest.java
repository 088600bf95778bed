package com.vivo.hybrid.game.main.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J30: a system app opens one game's settings hub; without a game the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class GameSystemSettingActivityTest {
    private static final String SETTINGS = "com.android.settings";

    @Before
    public void installTheSystemCaller() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = SETTINGS;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = SETTINGS;
        caller.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
    }

    @Test
    public void theGameFromTheUriGetsItsSettingsEntries() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSystemSettingActivity.class)
                .setData(Uri.parse("hap://settings?pkg=com.example.game&pkgName=Example%20Game&sourceFrom=2"));
        ActivityController<GameSystemSettingActivity> controller =
                Robolectric.buildActivity(GameSystemSettingActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(SETTINGS);
        GameSystemSettingActivity activity = controller.setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findPreference("permission_management"));
        assertNotNull(activity.findPreference("notification_management"));
        assertNotNull(activity.findPreference("other_settings"));
    }

    @Test
    public void withoutAGameTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameSystemSettingActivity.class);
        ActivityController<GameSystemSettingActivity> controller =
                Robolectric.buildActivity(GameSystemSettingActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(SETTINGS);
        GameSystemSettingActivity activity = controller.create().get();
        assertTrue(activity.isFinishing());
    }
}
