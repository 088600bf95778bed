package com.vivo.hybrid.main.dornetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.cache.PackageCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RemoteInstallServiceTest {

    /** The cache and the app manager are one a process, bound to the first test's app, whose files each test renews. */
    @Before
    @After
    public void forgetTheCache() throws Exception {
        java.lang.reflect.Field instance = PackageCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        org.robolectric.util.ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
    }

    private void start(Application app, String pkg, String packageFile) throws Exception {
        Intent intent = new Intent(app, RemoteInstallService.class);
        intent.putExtra("install_mode", 1);
        intent.putExtra("package", pkg);
        intent.putExtra("calling_package", "com.example.host");
        intent.putExtra("package_file", packageFile);
        Robolectric.buildService(RemoteInstallService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The install runs on the service's own thread, which tells the app list after the package is on
     * disk: waits until that thread has run the starts (and the listeners), at most 10 s.
     */
    private boolean installed(Application app, String pkg) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(((android.os.HandlerThread) org.robolectric.util.ReflectionHelpers.getStaticField(
                RemoteInstallService.class, "handlerThread")).getLooper()).post(done::countDown);
        return done.await(10, java.util.concurrent.TimeUnit.SECONDS) && PackageCache.getInstance(app).isInstalled(pkg);
    }

    /**
     * Another app starts the service with a package and the path of its rpk: the package is
     * installed in the platform's cache; a start whose file does not exist installs nothing.
     */
    @Test
    public void remoteCallerInstallsAnRpkAndAMissingFileInstallsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File rpk = new File(app.getCacheDir(), "remote.rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rpk))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"package\":\"com.example.remote\",\"name\":\"Remote\",\"versionCode\":3}"
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        // One thread takes the starts in order: once the second is installed, the first is done.
        start(app, "com.example.missing", new File(app.getCacheDir(), "missing.rpk").getPath());
        start(app, "com.example.remote", rpk.getPath());
        assertTrue(installed(app, "com.example.remote"));
        assertEquals(3, PackageCache.getInstance(app).getCachedPackage("com.example.remote").readAppInfo().getVersionCode());
        assertFalse(PackageCache.getInstance(app).isInstalled("com.example.missing"));
        // the platform's app list hears of the install (R2)
        assertEquals(3, AppManager.getInstance().getAppItem("com.example.remote").getVersionCode());
    }
}
