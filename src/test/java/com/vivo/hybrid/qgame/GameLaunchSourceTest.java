package com.vivo.hybrid.qgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.Constant;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.ZipExtractor;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.loader.cleancache.GameCleanCacheService;
import com.vivo.hybrid.main.remote.HybridServerService;
import com.vivo.hybrid.main.remote.RequestExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchSourceTest {

    /** A fresh game process: no launch recorded, and the SDK binds the platform's server anew. */
    @Before
    @After
    public void freshProcess() throws Exception {
        System.clearProperty(Constant.PROP_APP);
        System.clearProperty(Constant.PROP_SOURCE);
        ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
        RequestExecutor.getInstance().clear();
    }

    /**
     * A game launched by its intent (GameLaunchDispatcher.launchGame's EXTRA_APP and
     * EXTRA_SOURCE) records its app and source for its process; the runtime's start source, the
     * game-centre check and the launch report, sent to the platform once the runtime is created,
     * take them.
     */
    @Test
    public void launchedGameRecordsItsAppAndSource() throws Exception {
        launchAndCreateRuntime("com.example.centergame", "com.vivo.minigamecenter");
        assertTrue(GameStartHelper.isCalledFromApkGameCenter());
        launchAndCreateRuntime("com.example.othergame", "com.example.host");
        assertFalse(GameStartHelper.isCalledFromApkGameCenter());
    }

    private static void launchAndCreateRuntime(String game, String caller) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh game process: no script executor left by another launch's set-up of the runtime
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mJsExecutor", null);
        cacheGame(app, game);
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        GameCleanCacheService cleanService = Robolectric.buildService(GameCleanCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameCleanCacheService.class), cleanService.onBind(new Intent()));
        // the platform's server, which the launch report is sent to
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HybridServerService.class),
                Robolectric.buildService(HybridServerService.class).create().get()
                        .onBind(new Intent("com.vivo.hybrid.main.BindHybrid")));
        Source source = new Source();
        source.setPackageName(caller);
        source.setType("home");
        Intent intent = new Intent();
        intent.setClassName(app, "com.vivo.hybrid.qgame.GameLauncherActivity$Game0");
        intent.putExtra("EXTRA_LAUNCH_LAND_GAME", false);
        intent.putExtra("EXTRA_APP", game);
        intent.putExtra("EXTRA_SOURCE", source.toJson().toString());
        intent.putExtra("EXTRA_LAUNCHER_ID", 0);
        intent.putExtra("START_TIME", String.valueOf(System.currentTimeMillis()));
        try {
            GameLauncherActivity activity =
                    Robolectric.buildActivity(GameLauncherActivity.Game0.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            checkLaunch(app, activity, game, caller);
        } finally {
            // the process-wide manager would hand a later test's install of this package to this screen
            GameDistributionManager.getInstance().setInstallStatusListener(game, null);
        }
    }

    /** The process's recorded app and source, and the report once the runtime is created. */
    private static void checkLaunch(Application app, GameLauncherActivity activity, String game, String caller)
            throws Exception {
        assertEquals(game, System.getProperty("runtime.app"));
        assertEquals(caller, Source.fromJson(System.getProperty("runtime.source")).getPackageName());
        // the runtime reads its start source on its executor
        long end = System.currentTimeMillis() + 10000;
        while (!isStartSource(caller) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("start source " + GameRuntime.getInstance().getStartSource(), isStartSource(caller));

        ShadowLog.clear();
        activity.onRuntimeCreated(true);
        // it ran to its end: the game centre is told the game runs
        Intent created = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.vivo.hybrid.action.GAME_RUNTIME_CREATED", created.getAction());
        assertEquals(game, created.getStringExtra("app_packag"));
        // and the platform got the launch result with the launch's source
        String received = "";
        end = System.currentTimeMillis() + 10000;
        while (!received.contains(caller) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.endsWith("OnAppLaunchResponse")) {
                    received = item.msg;
                }
            }
        }
        assertTrue(received, received.contains("packageName = " + game) && received.contains(caller));
    }

    private static boolean isStartSource(String caller) {
        Source start = GameRuntime.getInstance().getStartSource();
        return start != null && caller.equals(start.getPackageName());
    }

    /** The game's package in the game cache, as an install leaves it. */
    private static void cacheGame(Application app, String game) throws Exception {
        File archive = new File(app.getCacheDir(), game + ".rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(("{\"package\":\"" + game + "\",\"name\":\"Game\",\"versionCode\":1,"
                    + "\"deviceOrientation\":\"portrait\",\"type\":\"game\",\"config\":{}}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ZipExtractor.create(archive).extract(
                new File(Cache.getResourceRootDir(CacheStorage.getInstance(app).getContext()), game));
    }
}
