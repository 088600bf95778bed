package com.vivo.hybrid.main.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.common.data.ApiUrls;

import com.vivo.hybrid.main.aidl.IHybridClient;
import com.vivo.hybrid.main.remote.RequestExecutor;
import com.vivo.hybrid.main.storage.CacheTaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.cache.CacheManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Another app asks the platform to cache a quick app in advance; the task is queued and the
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

    @Test
    public void preCacheTaskInstallsItsAppWhenTheScreenGoesOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String base = "http://localhost:" + server.getAddress().getPort();
        answers.put("/pre.rpk", LocalServer.rpk("{\"package\":\"com.example.pre\",\"name\":\"Pre\",\"versionCode\":1}"));
        answers.put("/interfaces/rpk/download", ("{\"code\":0,\"value\":{\"package_name\":\"com.example.pre\","
                + "\"version_code\":1,\"download_url\":\"" + base + "/pre.rpk\"}}").getBytes("UTF-8"));
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = base + "/interfaces/rpk/download";
        try {
            RequestExecutor.getInstance().registerClient("client@2", client, 2);
            RequestExecutor.getInstance().execute(context, "client@2", "{\"Request_mId\":6,\"Request_mRequestKey\":\"cacheApp\","
                    + "\"Request_mClientPkg\":\"com.vivo.hybrid\",\"Request_mTimeout\":0,\"Request_mAction\":\"preCacheRPK\","
                    + "\"Request_mParams\":{\"packageList\":\"com.example.pre__@@__\",\"deadline\":"
                    + (System.currentTimeMillis() + 86400000L) + "}}");
            // the receiver's conditions: on Wi-Fi, screen off, room on the disk, charging
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 2000000, 2000000);
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
            for (int i = 0; i < 100 && !shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .anyMatch(wrapper -> wrapper.getBroadcastReceiver() == RpkPreCacheReceiver.getInstance()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            for (int i = 0; i < 200 && !CacheManager2.getInstance(context).hasCache("com.example.pre"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(CacheManager2.getInstance(context).hasCache("com.example.pre"));
            // the receiver's pass waits 5 s after a launch before it ends; it ends in this test
            for (int i = 0; i < 100 && (boolean) ReflectionHelpers.getField(RpkPreCacheReceiver.getInstance(), "running"); i++) {
                Thread.sleep(100);
            }
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }

}
