package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.remote.RequestExecutor;

import org.brivirel.runtime.Runtime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickappAliveServiceTest {

    private final List<String> answers = new ArrayList<>();

    private final IHybridClient client = new IHybridClient() {
        @Override
        public void notifyBundle(String name, int code, Bundle bundle) {
            answers.add(code + ":" + bundle);
        }

        @Override
        public void notifyString(String name, int code, String content) {
            answers.add(code + ":" + content);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @After
    public void tearDown() {
        RequestExecutor.getInstance().clear();
        ShadowBinder.reset();
    }

    /**
     * The platform's own precreate request warms a launcher process: the slot service
     * QuickappAliveService$QuickappAliveServiceN is started with source_pkg/source_type, and that
     * service, so started, keeps running.
     */
    @Test
    public void precreateRequestStartsTheSlotServiceOfALauncherProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().onCreate(app);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 4_000_000_000L;
        memory.totalMem = 8_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        RequestExecutor.getInstance().execute(app, "client@1", "{\"Request_mId\":5,"
                + "\"Request_mRequestKey\":\"processPrecreate\",\"Request_mClientPkg\":\""
                + app.getPackageName() + "\",\"Request_mTimeout\":0,\"Request_mParams\":"
                + "{\"isPrecreate\":\"1\",\"pkg\":\"com.example.game\",\"sourceType\":\"appLaunch\"}}");
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("0:null", answers.get(0));
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().startsWith(
                QuickappAliveService.class.getName() + "$QuickappAliveService"));
        assertEquals("com.example.game", started.getStringExtra("source_pkg"));
        assertEquals("appLaunch", started.getStringExtra("source_type"));

        ServiceController<QuickappAliveService.QuickappAliveService0> slot =
                Robolectric.buildService(QuickappAliveService.QuickappAliveService0.class, started);
        slot.create().startCommand(0, 1);
        assertFalse(shadowOf(slot.get()).isStoppedBySelf());
    }

    /** Started without a source_type, the service stops itself at once. */
    @Test
    public void startWithoutSourceTypeStopsTheService() {
        Intent intent = new Intent().putExtra("source_pkg", "com.example.game");
        ServiceController<QuickappAliveService> service =
                Robolectric.buildService(QuickappAliveService.class, intent);
        service.create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
