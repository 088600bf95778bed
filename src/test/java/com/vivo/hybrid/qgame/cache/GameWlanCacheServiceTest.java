package com.vivo.hybrid.qgame.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.vivo.hybrid.common.HybridContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GameWlanCacheServiceTest {

    private static final String START = "com.vivo.hybrid.action.ACTION_START_WLAN_CACHE";

    private final File dataDirectory = Environment.getDataDirectory();
    private final Application hybridApplication = HybridContext.getApplication();

    @After
    public void resetProcessState() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
        HybridContext.setApplication(hybridApplication);
        resetManager();
    }

    private static void resetManager() {
        ReflectionHelpers.setStaticField(GameWlanCacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GameWlanCacheManager.class, "context", null);
        ReflectionHelpers.setStaticField(GameWlanCacheManager.class, "preferences", null);
    }

    /**
     * A locked, charged phone on Wi-Fi with 1 GB free and a listed game not yet cached. The
     * start broadcast reaches the manifest receiver, which starts the service; the service asks
     * the server for the game's download URL, and with no server here that failure is counted and
     * the next pass is asked for by the same start broadcast.
     */
    @Test
    public void startBroadcastRequestsTheListedGameAndCountsTheFailedRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HybridContext.setApplication(app);
        resetManager();
        // this machine has no /data: the data directory is a temporary one that reports 1 GB free
        File data = new File(app.getCacheDir(), "data");
        data.mkdirs();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        ShadowStatFs.registerStats(data, 262144, 262144, 262144);
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GameWlanCacheManager manager = GameWlanCacheManager.getInstance();
        manager.putInt("prefs.wlan_cache_flag", 1);
        manager.putLong("prefs.wlan_cache_deadline", System.currentTimeMillis() + 3600000L);
        manager.putString("prefs.wlan_cache_server_list",
                "{\"data\":[{\"pkgName\":\"com.example.wlangame\",\"gameName\":\"Wlan game\"}]}");
        manager.putLong("prefs.wlan_cache_get_list_time", System.currentTimeMillis());

        app.sendBroadcast(new Intent(START).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GameWlanCacheService.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getAction());

        int broadcastsBefore = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(GameWlanCacheService.class, started).create().startCommand(0, 1);
        AtomicInteger errors = ReflectionHelpers.getField(manager, "errorCount");
        long end = System.currentTimeMillis() + 20000;
        while (errors.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the failed download-URL request was not counted", 1, errors.get());
        boolean nextPass = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents().subList(
                broadcastsBefore, shadowOf(app).getBroadcastIntents().size())) {
            nextPass |= START.equals(sent.getAction());
        }
        assertTrue("no next pass was asked for", nextPass);
    }

    /**
     * Ten failed passes turned caching off; a new deadline from the caller turns it on again,
     * rather than the old failure count turning it off at once.
     */
    @Test
    public void newDeadlineAfterTenFailuresEnablesCachingAgain() {
        Application app = RuntimeEnvironment.getApplication();
        HybridContext.setApplication(app);
        resetManager();
        GameWlanCacheManager manager = GameWlanCacheManager.getInstance();
        manager.putInt("prefs.wlan_cache_flag", 1);
        manager.putLong("prefs.wlan_cache_deadline", System.currentTimeMillis() + 3600000L);
        for (int i = 0; i < 10; i++) {
            manager.startWlanCache(2);
        }
        assertEquals(0, manager.getInt("prefs.wlan_cache_flag", 0));

        long deadline = System.currentTimeMillis() + 7200000L;
        assertTrue(manager.scheduleCache(deadline));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getInt("prefs.wlan_cache_flag", 0));
        assertEquals(deadline, manager.getLong("prefs.wlan_cache_deadline", 0L));
    }
}
