package com.vivo.hybrid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.main.apps.AppManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheManager2;
import org.brivirel.cache.PackageCache;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.runtime.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Before a first launch the loading screen fetches the app's info, then starts the app in its
 * slot; offline it says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void offlineFirstLaunchToastsLoadFailedAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.vivo.hybrid.LauncherActivity$Launcher0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("EXTRA_APP", "com.example.demo")
                .putExtra("EXTRA_INTENT", launch);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_info_fail),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewAppStartsInItsLauncherSlotOnceItsInfoLoads() throws Exception {
        // every request is answered: the start's own update check of the apps the process's app
        // store holds may ask the same server during the test
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        answers.put("/interfaces/rpk/download", ("{\"code\":0,\"value\":{\"package_name\":\"com.example.web\","
                + "\"version_code\":1,\"appType\":3}}").getBytes("UTF-8"));
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = "http://localhost:" + server.getAddress().getPort() + "/interfaces/rpk/download";
        try {
            Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "com.vivo.hybrid.LauncherActivity$Launcher2").putExtra("EXTRA_APP", "com.example.web");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                    .putExtra("EXTRA_APP", "com.example.web")
                    .putExtra("EXTRA_INTENT", launch);
            LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
            for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing()
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.vivo.hybrid.LauncherActivity$Launcher2", started.getComponent().getClassName());
            assertEquals("com.example.web", started.getStringExtra("EXTRA_APP"));
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }

    @Test
    public void installedAppWithANewerVersionOnTheServerIsUpdatedByItsLaunch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the process's package cache and app manager start with this test's app
        Runtime.getInstance().setContext(context);
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        AppManager.getInstance();
        File old = new File(context.getCacheDir(), "upd1.rpk");
        Files.write(old.toPath(), rpk(1));
        CacheManager2.getInstance(context).install("com.example.upd", old.getPath());
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String base = "http://localhost:" + server.getAddress().getPort();
        answers.put("/upd2.rpk", rpk(2));
        answers.put("/interfaces/rpk/download", ("{\"code\":0,\"value\":{\"package_name\":\"com.example.upd\","
                + "\"version_code\":2,\"download_url\":\"" + base + "/upd2.rpk\"}}").getBytes("UTF-8"));
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = base + "/interfaces/rpk/download";
        try {
            Intent launch = new Intent().setClassName(context, "com.vivo.hybrid.LauncherActivity$Launcher0")
                    .putExtra("EXTRA_APP", "com.example.upd")
                    .putExtra("EXTRA_SOURCE", "{\"packageName\":\"com.example.host\",\"type\":\"other\"}");
            Intent intent = new Intent(context, LoadingActivity.class)
                    .putExtra("EXTRA_APP", "com.example.upd")
                    .putExtra("EXTRA_INTENT", launch);
            LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
            for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing()
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DistributionManager.APP_STATUS_UPDATE, started.getIntExtra("APP_STATUS", -1));

            Robolectric.buildActivity(LauncherActivity.Launcher0.class, started).setup();
            for (int i = 0; i < 200 && CacheManager2.getInstance(context).getCacheEntry("com.example.upd")
                    .getAppInfo().getVersionCode() != 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, CacheManager2.getInstance(context).getCacheEntry("com.example.upd").getAppInfo().getVersionCode());
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }

    private static byte[] rpk(int version) throws Exception {
        return LocalServer.rpk("{\"package\":\"com.example.upd\",\"name\":\"Upd\",\"versionCode\":" + version
                    + ",\"router\":{\"entry\":\"Demo\",\"pages\":{\"Demo\":{\"component\":\"index\"}}}}");
    }
}
