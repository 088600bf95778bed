package org.brivirel.distribution;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import org.brivirel.runtime.Runtime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DistributionManagerTest {
    private Context context;
    private final List<Integer> results = new ArrayList<>();
    private String packageName;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        b.a().a(new b.b_2() {
            @Override
            public void a(String pkg, int statusCode, int errorCode) {
                if (pkg.equals(packageName)) {
                    results.add(statusCode);
                }
            }

            @Override
            public void a(String packageName, PreviewInfo previewInfo) {
            }
        });
    }

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void installFromPackageFileMakesTheAppReady() throws Exception {
        File rpk = new File(context.getCacheDir(), "app.rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write("{\"package\":\"com.example.app\",\"name\":\"App\",\"versionCode\":1}".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        assertEquals(DistributionManager.APP_STATUS_NONE, b_2.a().d("com.example.app"));
        packageName = "com.example.app";

        DistributionManager.getInstance().scheduleInstall("com.example.app", rpk.getPath(), null, false);
        awaitResult();

        assertEquals(Integer.valueOf(DistributionManager.CODE_INSTALL_OK), results.get(0));
        assertEquals(DistributionManager.APP_STATUS_READY, b_2.a().d("com.example.app"));
    }

    @Test
    public void installWithoutProviderFailsAndLeavesTheAppUninstalled() throws Exception {
        packageName = "com.example.none";
        DistributionManager.getInstance().scheduleInstall("com.example.none", null, false);
        awaitResult();

        assertEquals(Integer.valueOf(DistributionManager.CODE_INSTALL_ERROR), results.get(0));
        assertEquals(DistributionManager.APP_STATUS_NONE, b_2.a().d("com.example.none"));
    }
}
