package com.vivo.hybrid.qgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.ZipExtractor;
import com.vivo.hybrid.loader.cleancache.GameCleanCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameEngineNotSupportedTest {

    private static final String GAME = "com.example.cachedgame";

    /**
     * With the game's package in the cache: the screen builds its game view, whose engine (its
     * native libraries) is absent here, and reports the engine as not supported in its exception
     * dialog instead of crashing.
     */
    @Test
    public void cachedGameReportsTheEngineAsNotSupported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh game process: no script executor left by another test's set-up of the runtime
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mJsExecutor", null);
        File archive = new File(app.getCacheDir(), GAME + ".rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(("{\"package\":\"" + GAME + "\",\"name\":\"Cached game\",\"versionCode\":1,"
                    + "\"deviceOrientation\":\"portrait\",\"type\":\"game\",\"config\":{}}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("var game = 1;".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // into the game cache as the process-wide storage sees it (its context is the first test's)
        ZipExtractor.create(archive).extract(
                new File(Cache.getResourceRootDir(CacheStorage.getInstance(app).getContext()), GAME));

        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        GameCleanCacheService cleanService = Robolectric.buildService(GameCleanCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameCleanCacheService.class), cleanService.onBind(new Intent()));
        Intent intent = new Intent();
        intent.setClassName(app, "com.vivo.hybrid.qgame.GameLauncherActivity$Game0");
        intent.putExtra("EXTRA_LAUNCH_LAND_GAME", false);
        intent.putExtra("EXTRA_APP", GAME);
        intent.putExtra("EXTRA_SOURCE", "{\"packageName\":\"com.example.host\",\"type\":\"shortcut\"}");
        intent.putExtra("EXTRA_LAUNCHER_ID", 0);
        intent.putExtra("START_TIME", String.valueOf(System.currentTimeMillis()));
        try {
            GameLauncherActivity activity =
                    Robolectric.buildActivity(GameLauncherActivity.Game0.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            GameRootView rootView = GameRuntime.getInstance().getGameRootView();
            assertNotNull("the cached game's view was not built", rootView);
            assertSame(activity, rootView.getContext());
            // the engine's set-up runs on the executor; its report reaches the screen on the main thread
            long end = System.currentTimeMillis() + 10000;
            while (rootView.isExceptionDialogNotShowed() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse("no not-supported report", rootView.isExceptionDialogNotShowed());
            // the dialog of an engine the device cannot run, with its exit button
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(hasText(dialog.getWindow().getDecorView(),
                    app.getString(com.vivo.hybrid.game.runtime.R.string.exception_unity_game)));
        } finally {
            GameDistributionManager.getInstance().setInstallStatusListener(GAME, null);
        }
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
