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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistributionManagerTest {
    private Context context;
    private final List<Integer> results = new ArrayList<>();
    private String packageName;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        DistributionManager.getInstance().addInstallStatusListener(new DistributionManager.InstallStatusListener() {
            @Override
            public void onInstallResult(String pkg, int statusCode, int errorCode) {
                if (pkg.equals(packageName)) {
                    results.add(statusCode);
                }
            }

            @Override
            public void onPreviewInfo(String packageName, PreviewInfo previewInfo) {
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
    public void installWithoutProviderFailsAndLeavesTheAppUninstalled() throws Exception {
        packageName = "com.example.none";
        DistributionManager.getInstance().scheduleInstall("com.example.none", null, false);
        awaitResult();

        assertEquals(Integer.valueOf(DistributionManager.CODE_INSTALL_ERROR), results.get(0));
        assertEquals(DistributionManager.APP_STATUS_NONE, DistributionManager.getInstance().getStatus("com.example.none"));
    }
}
