package com.vivo.hybrid.main.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.brivirel.cache.PackageCache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VivoDebugServiceTest {

    /** The cache is one a process, bound to the first test's app, whose files each test renews. */
    @Before
    @After
    public void forgetTheCache() throws Exception {
        java.lang.reflect.Field instance = PackageCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private final List<Bundle> replies = new ArrayList<>();

    private void install(Messenger service, String pkg, Uri file) throws Exception {
        Message install = Message.obtain(null, 1);
        Bundle data = new Bundle();
        data.putString("package", pkg);
        data.putParcelable("file", file);
        install.setData(data);
        install.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(1, msg.what);
                replies.add(msg.getData());
            }
        });
        service.send(install);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A debugger bound to the service sends an install of an rpk: it is installed and the
     * reply says so with code 0; an install without a file is refused with code 1.
     */
    @Test
    public void debuggerInstallsAnRpkAndAnInstallWithoutFileIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File rpk = new File(app.getCacheDir(), "debug.rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rpk))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"package\":\"com.example.debug\",\"name\":\"Debug\",\"versionCode\":4}"
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Intent bind = new Intent(app, VivoDebugService.class);
        Messenger service = new Messenger(
                Robolectric.buildService(VivoDebugService.class, bind).create().get().onBind(bind));

        install(service, "com.example.debug", Uri.fromFile(rpk));
        assertEquals(1, replies.size());
        assertEquals("com.example.debug", replies.get(0).getString("package"));
        assertEquals(0, replies.get(0).getInt("errorCode"));
        assertTrue(replies.get(0).getBoolean("result"));
        assertTrue(PackageCache.getInstance(app).isInstalled("com.example.debug"));
        assertEquals(4, PackageCache.getInstance(app).getCachedPackage("com.example.debug").readAppInfo().getVersionCode());

        install(service, "com.example.other", null);
        assertEquals(1, replies.get(1).getInt("errorCode"));
        assertFalse(replies.get(1).getBoolean("result"));
        assertFalse(PackageCache.getInstance(app).isInstalled("com.example.other"));
    }
}
