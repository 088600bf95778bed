package org.brivirel.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CertificateRetryTest {

    /** The cache is one per process: a test before this one may have made it on its own context. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = PackageCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void retryAfterACertificateChangeRemovesTheInstalledPackageAndItsSignature() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = "org.example.signed";
        write(new File(InstalledPackage.getPackageDir(context, pkg), "manifest.json"), "{\"package\":\"" + pkg + "\"}");
        write(new File(context.getDir("signature", Context.MODE_PRIVATE), pkg), "old-cert");
        PackageCache cache = PackageCache.getInstance(context);
        assertTrue(cache.isInstalled(pkg));
        assertTrue(cache.readSignature(pkg) != null);

        cache.removePackage(pkg);

        assertFalse(cache.isInstalled(pkg));
        assertNull(cache.readSignature(pkg));
        assertFalse(InstalledPackage.getPackageDir(context, pkg).exists());
    }
}
