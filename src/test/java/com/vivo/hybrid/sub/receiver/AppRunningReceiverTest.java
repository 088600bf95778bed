package com.vivo.hybrid.sub.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.aidl.IHybridServer;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.update.UpdateAppItem2;
import com.vivo.hybrid.platform.adapter.R;

import org.brivirel.cache.PackageCache;
import org.brivirel.runtime.Runtime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A quick app's launch broadcast reaches the manifest's AppRunningReceiver, which reports the
 * launch to the platform through the SDK's bound service; an update list for the running app shows
 * the update dialog over it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunningReceiverTest {

    @Test
    public void launchBroadcastIsReportedToThePlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK keeps one connection per process; another test of this sandbox may have left it
        // bound to nothing.
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<String> forwarded = new CopyOnWriteArrayList<>();
        // The platform's end of the binding, in another process on a device.
        IHybridServer.Stub platform = new IHybridServer.Stub() {
            @Override
            public void forwardMessage(String name, String message) {
                forwarded.add(message);
            }

            @Override
            public void registerClient(String name, IHybridClient client, int code) {
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.remote.HybridService"), platform);

        app.sendBroadcast(new Intent("local.action.BROADCAST_RUNNING_APP")
                .setPackage(app.getPackageName()).putExtra("app", "org.example.notes"));
        for (int i = 0; i < 100 && forwarded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue("nothing reached the platform", !forwarded.isEmpty());
        JSONObject request = new JSONObject(forwarded.get(0));
        assertEquals("onHybridAppLaunched", request.getString("Request_mRequestKey"));
        assertTrue(forwarded.get(0).contains("org.example.notes"));
    }

    /** An update list naming the app that runs in a launcher slot shows the update dialog, naming the app, over it. */
    @Test
    public void updateListForTheRunningAppShowsTheUpdateDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
        // The manager and the package cache are one a process: this test's app starts its own, so
        // the rpk goes to this app's files, where the launcher reads its manifest.
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        // the start's first load of the items replaces the map's items: done before the install
        AppManager.getInstance().scheduleInitialCheck(null);
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(AppManager.getInstance(), "initialized"); i++) {
            Thread.sleep(20);
        }
        File rpk = new File(app.getCacheDir(), "updated.rpk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"package\":\"com.example.updated\",\"name\":\"Updated\",\"versionCode\":1,"
                    + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>hello</body></html>".getBytes("UTF-8"));
        }
        org.brivirel.cache.CacheManager2.getInstance(RuntimeEnvironment.getApplication()).install("com.example.updated", rpk.getPath());
        for (int i = 0; i < 100 && AppManager.getInstance().getAppItem("com.example.updated") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Robolectric.buildActivity(LauncherActivity.Launcher0.class, new Intent(app, LauncherActivity.Launcher0.class)
                .putExtra("EXTRA_APP", "com.example.updated")).setup();
        shadowOf(Looper.getMainLooper()).idle();

        UpdateAppItem2 update = new UpdateAppItem2();
        update.packageName = "com.example.updated";
        AppManager.getInstance().updateSingleApp(1, "com.example.updated", update, System.currentTimeMillis());
        // the dialog names the app
        String title = app.getString(R.string.update_msg_normal, "Updated");
        for (int i = 0; i < 100 && !isShowing(title); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no update dialog over the app", isShowing(title));
    }

    private static boolean isShowing(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
    }
}
