package com.vivo.hybrid.main.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HybridServerServiceTest {

    /**
     * The SDK is a process-wide singleton: an earlier test of this sandbox may have left it waiting
     * on a bind that never connects, so each test starts with a new one.
     */
    @Before
    @After
    public void disconnect() throws Exception {
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RequestExecutor.getInstance().clear();
    }

    /**
     * The remote interface as another app uses it: its Hybrid SDK binds the platform's server,
     * registers its client and forwards a request, whose response answers the caller's callback.
     */
    @Test
    public void sdkRequestIsAnsweredThroughTheBoundServer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the platform's own version (the manifest's versionCode) tells the SDK it is installed
        assertTrue(Hybrid.isHybridPlatformInstalled(app));
        IBinder server = Robolectric.buildService(HybridServerService.class).create().get()
                .onBind(new Intent("com.vivo.hybrid.main.BindHybrid"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HybridServerService.class), server);

        final List<String> answers = new CopyOnWriteArrayList<>();
        Request request = new Request("checkCompatible");
        request.addParam("interfaceName", "checkCompatible");
        Hybrid.execute(app, request, (code, result) -> answers.add(code + ":" + result));
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[0:true]", answers.toString());
    }

    /**
     * A request with no action reaches the response's unnamed @RemoteMethod (GetFileResponse's
     * getFile, beside its named getHybridFile and multi_files), whatever getMethods' order.
     */
    @Test
    public void requestWithoutActionReachesTheUnnamedMethod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        File file = new File(app.getDir("resource", Context.MODE_PRIVATE), "com.example.app/a.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        IBinder server = Robolectric.buildService(HybridServerService.class).create().get()
                .onBind(new Intent("com.vivo.hybrid.main.BindHybrid"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HybridServerService.class), server);

        final List<String> answers = new CopyOnWriteArrayList<>();
        Request request = new Request("getFile");
        request.addParam("packageName", "com.example.app");
        request.addParam("filePath", "a.txt");
        Hybrid.executeSingleFile(app, request, (code, result, fd) -> answers.add(code + ":" + result));
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        // getFile's answer: the file named under its package
        assertTrue(answers.get(0), answers.get(0).startsWith("0:")
                && answers.get(0).contains("\"packageName\":\"com.example.app\""));
    }
}
