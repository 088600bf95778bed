package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.hybrid.Finger;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.cache.PackageCache;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The home screen lists the used quick apps, and a tap launches one. */
@RunWith(RobolectricTestRunner.class)
public class ManageQuickAppActivityTest {

    /** An rpk the platform installs (DistributionManager, as the install screens do) is listed. */
    @Test
    public void listsAnInstalledAppAndATapLaunchesIt() throws Exception {
        AppItem item = installUsedApp();

        ManageQuickAppActivity activity = Robolectric.buildActivity(ManageQuickAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.quick_app_listview);
        assertEquals(item, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("hap://app/com.example.used/"));
    }

    /** The recent app's menu shows "add shortcut" and "delete", and a finger on each does it. */
    @Test
    public void recentAppsMenuAddsAShortcutAndDeletes() throws Exception {
        installUsedApp();
        ManageQuickAppActivity activity = null;
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            activity = Robolectric.buildActivity(ManageQuickAppActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.quick_app_listview);
            shadowOf(Looper.getMainLooper()).idle();
            View menu = list.getChildAt(0).findViewById(R.id.quick_app_menu);
            Finger.tap(menu);
            TextView add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_shortcut);
            assertEquals(activity.getString(R.string.create_shortcut), add.getText().toString());
            if (add.isEnabled()) {
                Finger.tap(add);
                Finger.tap(menu);
            }
        }
        assertTrue(org.brivirel.l.PinnedShortcuts.isPinned(activity, "com.example.used"));
        // the shortcut is there now: the menu (open again) greys its add and still deletes
        TextView delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_quick_app);
        assertEquals(activity.getString(R.string.delete), delete.getText().toString());
        Finger.tap(delete);
        assertEquals(null, AppManager.getInstance().getAppItem("com.example.used"));
    }

    private static AppItem installUsedApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        // The manager and the package cache are one a process: this test's app starts its own.
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        // the start's first load of the items (scheduleInitialCheck) replaces the map's items:
        // done before the install, so the installed item stays as the install left it
        AppManager.getInstance().scheduleInitialCheck(null);
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(AppManager.getInstance(), "initialized"); i++) {
            Thread.sleep(20);
        }
        File rpk = new File(context.getCacheDir(), "used.rpk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"package\":\"com.example.used\",\"name\":\"Used\",\"versionCode\":1}".getBytes("UTF-8"));
            zip.closeEntry();
        }
        org.brivirel.cache.CacheManager2.getInstance(RuntimeEnvironment.getApplication()).install("com.example.used", rpk.getPath());
        for (int i = 0; i < 100 && AppManager.getInstance().getAppItem("com.example.used") == null; i++) {
            Thread.sleep(50);
        }
        return AppManager.getInstance().getAppItem("com.example.used");
    }
}
