package com.vivo.hybrid.main.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.remote.RequestExecutor;
import com.vivo.hybrid.main.storage.CacheTaskModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * J56: another app asks the platform to cache a quick app in advance; the task is queued and the
 * cache receiver waits for the screen to go off (or power) to download it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCacheReceiverTest {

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
    }

    @Test
    public void cacheRequestQueuesTheTaskAndWaitsForTheScreenOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestExecutor.getInstance().registerClient("client@1", client, 1);
        RequestExecutor.getInstance().execute(context, "client@1", "{\"Request_mId\":5,\"Request_mRequestKey\":\"cacheApp\","
                + "\"Request_mClientPkg\":\"com.example.client\",\"Request_mTimeout\":0,\"Request_mAction\":\"cache\","
                + "\"Request_mParams\":{\"packageName\":\"com.example.cached\",\"type\":0,\"deadline\":"
                + (System.currentTimeMillis() + 86400000L) + "}}");
        boolean listening = false;
        for (int i = 0; i < 50 && !(listening && CacheTaskModel.queryAllCacheTasks(context).containsKey("com.example.cached")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                listening |= wrapper.getBroadcastReceiver() instanceof AppCacheReceiver
                        && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
            }
        }
        assertTrue(answers.toString(), answers.size() > 0 && answers.get(0).startsWith("0:"));
        assertTrue(CacheTaskModel.queryAllCacheTasks(context).containsKey("com.example.cached"));
        assertTrue(listening);
    }
}
