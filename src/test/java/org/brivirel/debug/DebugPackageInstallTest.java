package org.brivirel.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.brivirel.cache.PackageCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DebugPackageInstallTest {

    /** The cache is one a process, bound to the first test's app, whose files each test renews. */
    @Before
    @After
    public void forgetTheCache() throws Exception {
        java.lang.reflect.Field instance = PackageCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private File rpk(Context context, String manifestPackage) throws Exception {
        File file = new File(context.getCacheDir(), manifestPackage + ".rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(("{\"package\":\"" + manifestPackage + "\",\"name\":\"Demo\",\"versionCode\":3}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("pages/index.js"));
            out.write("page".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    /**
     * The debugger's install unpacks the rpk as the app, whose info the cache then reads; removing
     * the package from the cache leaves it uninstalled.
     */
    @Test
    public void debuggerInstallsThePackageAndRemovalUninstallsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int code = DebugInstaller.install(context, "com.example.demo", Uri.fromFile(rpk(context, "com.example.demo")));
        assertEquals(0, code);
        PackageCache cache = PackageCache.getInstance(context);
        assertTrue(cache.isInstalled("com.example.demo"));
        assertEquals(3, cache.getCachedPackage("com.example.demo").readAppInfo().getVersionCode());

        cache.removePackage("com.example.demo");
        assertFalse(cache.isInstalled("com.example.demo"));
    }

    /** An rpk of another package, or no file at all, is refused and nothing is installed. */
    @Test
    public void packageOfAnotherNameOrMissingFileIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(102, DebugInstaller.install(context, "com.example.other", Uri.fromFile(rpk(context, "com.example.demo"))));
        assertFalse(PackageCache.getInstance(context).isInstalled("com.example.other"));
        assertEquals(101, DebugInstaller.install(context, "com.example.other",
                Uri.fromFile(new File(context.getCacheDir(), "missing.rpk"))));
    }
}
