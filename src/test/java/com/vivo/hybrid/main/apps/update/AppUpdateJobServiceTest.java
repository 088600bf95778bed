package com.vivo.hybrid.main.apps.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.util.AppPrefs;

import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.cache.RpkPreCacheReceiver;
import com.vivo.hybrid.main.remote.HybridServerService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheManager2;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.Runtime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * With an app installed, a periodic, persisted update job is scheduled for the update service;
 * a check (power connected) whose versions answer names an installed app updates it in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobServiceTest {

    @Test
    public void installedAppSchedulesThePeriodicUpdateJob() throws Exception {
        // the job is scheduled once a process
        ReflectionHelpers.setStaticField(AppUpdateJobService.class, "initiated", false);
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.upd\",\"name\":\"Upd\",\"type\":\"app\"}"));
        AppManager.getInstance().putAppItem(AppItem.createFromInfo(info, true));
        AppUpdateJobService.schedule(RuntimeEnvironment.getApplication(), false);

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(j -> AppUpdateJobService.class.getName().equals(j.getService().getClassName()))
                .findFirst().orElse(null);
        assertTrue(job != null && job.isPeriodic() && job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
    }

    @Test
    public void appMarkedForUpdateByTheVersionsAnswerIsUpdatedInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
        // the process singletons start with this test's app
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppUpdateManager.class, "sInstance", null);
        // the start's first load of the items is done before the install, so it keeps the installed item
        AppManager.getInstance().scheduleInitialCheck(null);
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(AppManager.getInstance(), "initialized"); i++) {
            Thread.sleep(20);
        }
        File old = new File(app.getCacheDir(), "bg1.rpk");
        Files.write(old.toPath(), rpk(1));
        CacheManager2.getInstance(app).install("com.example.bg", old.getPath());

        // the versions server (its fixed host) names the app; the download server gives version 2
        File dir = new File(app.getCacheDir(), "update-api");
        new File(dir, "interfaces/rpk").mkdirs();
        Files.write(new File(dir, "interfaces/rpk/versions").toPath(),
                "{\"code\":0,\"value\":[{\"package_name\":\"com.example.bg\",\"status\":0}]}".getBytes("UTF-8"));
        Process versions = LocalServer.https(dir);
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String base = "http://localhost:" + server.getAddress().getPort();
        answers.put("/bg2.rpk", rpk(2));
        answers.put("/interfaces/rpk/download", ("{\"code\":0,\"value\":{\"package_name\":\"com.example.bg\","
                + "\"version_code\":2,\"download_url\":\"" + base + "/bg2.rpk\"}}").getBytes("UTF-8"));
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = base + "/interfaces/rpk/download";
        try {
            // the platform's remote service the pre-cache request goes to, the server's pre-update
            // switch, no check or power attempt yet today, and the pre-cache conditions
            HybridServerService service = Robolectric.buildService(HybridServerService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HybridServerService.class),
                    service.onBind(new Intent()));
            // the SDK singleton starts once the service is there (one made before would stay unbound)
            ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
            AppPrefs.setPreUpdateJson(app, "{\"flag\":true}");
            AppPrefs.setLastUpdateCheckTime(app, 0);
            AppPrefs.setPowerConnectedCount(app, 0, System.currentTimeMillis());
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 2000000, 2000000);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));

            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName()));
            for (int i = 0; i < 300 && CacheManager2.getInstance(app).getCacheEntry("com.example.bg")
                    .getAppInfo().getVersionCode() != 2; i++) {
                if (i % 20 == 0) {
                    // the screen goes off (the pre-cache receiver listens once the task is queued)
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, CacheManager2.getInstance(app).getCacheEntry("com.example.bg").getAppInfo().getVersionCode());
            // the receiver's pass waits 5 s after a launch before it ends; it ends in this test
            for (int i = 0; i < 100 && (boolean) ReflectionHelpers.getField(RpkPreCacheReceiver.getInstance(), "running"); i++) {
                Thread.sleep(100);
            }
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
            versions.destroy();
        }
    }

    private static byte[] rpk(int version) throws Exception {
        return LocalServer.rpk("{\"package\":\"com.example.bg\",\"name\":\"Bg\",\"versionCode\":" + version + "}");
    }
}
