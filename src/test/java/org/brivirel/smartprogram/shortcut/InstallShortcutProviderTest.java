package org.brivirel.smartprogram.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.brivirel.distribution.DistributionManager;
import org.brivirel.runtime.Runtime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Another app asks the platform's shortcut provider whether it may add a quick app's desktop
 * shortcut, adds it, and finds it installed; a caller not signed like the platform is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutProviderTest {
    private static final Uri URI = Uri.parse("content://com.vivo.hybrid.smartprogram.shortcut");

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
    }

    private void sign(String signature) {
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {new Signature(signature)};
    }

    /** A call as another app makes it: on a binder thread of this process. */
    private boolean call(final String method, String quickAppPkg) throws InterruptedException {
        final Bundle extras = new Bundle();
        extras.putString("sourcePkg", context.getPackageName());
        extras.putString("quickAppPkg", quickAppPkg);
        final ContentResolver resolver = context.getContentResolver();
        final Bundle[] result = new Bundle[1];
        final RuntimeException[] failure = new RuntimeException[1];
        Thread binder = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = resolver.call(URI, method, null, extras);
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }
        });
        binder.start();
        binder.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0].getBoolean("result");
    }

    private void install(String pkg) throws Exception {
        File rpk = new File(context.getCacheDir(), pkg + ".rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(("{\"package\":\"" + pkg + "\",\"name\":\"Demo\",\"versionCode\":1,\"icon\":\"/icon.png\"}").getBytes("UTF-8"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("icon.png"));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, zip);
        zip.closeEntry();
        zip.close();
        org.brivirel.cache.CacheManager2.getInstance(RuntimeEnvironment.getApplication()).install(pkg, rpk.getPath());
        for (int i = 0; i < 100 && DistributionManager.getInstance().getStatus(pkg) != DistributionManager.APP_STATUS_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aHostSignedLikeThePlatformAddsTheShortcutOfAnInstalledApp() throws Exception {
        sign("0a0b0c");
        install("com.example.demo");

        assertTrue(call("isSupported", "com.example.demo"));
        assertFalse(call("hasInstalled", "com.example.demo"));
        assertTrue(call("install", "com.example.demo"));

        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Demo", pinned.get(0).getShortLabel().toString());
        assertEquals("com.example.demo", pinned.get(0).getIntent().getStringExtra("EXTRA_APP"));
        assertTrue(call("hasInstalled", "com.example.demo"));
    }

    @Test
    public void aHostSignedWithAnotherKeyIsRefused() throws Exception {
        sign("0a0b0c");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.host";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.signatures = new Signature[] {new Signature("0d0e0f")};
        shadowOf(context.getPackageManager()).installPackage(other);
        shadowOf(context.getPackageManager()).setPackagesForUid(54321, other.packageName);
        org.robolectric.shadows.ShadowBinder.setCallingUid(54321);
        try {
            assertFalse(call("isSupported", "com.example.demo"));
        } finally {
            org.robolectric.shadows.ShadowBinder.reset();
        }
    }

    @Test
    public void anAppNeitherInstalledNorKnownIsAnsweredFalse() throws Exception {
        sign("0a0b0c");
        assertFalse(call("install", "com.example.unknown"));
    }
}
