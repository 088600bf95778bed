package com.vivo.hybrid.game.feature.shortcut.shortcutbutton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.ZipExtractor;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.qgame.GameLauncherActivity;
import com.vivo.hybrid.qgame.GameLauncherActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameShortcutButtonFeatureTest {

    private static final String GAME = "com.example.shortcutbuttongame";
    private static final String LAND_GAME = "com.example.shortcutbuttonlandgame";
    private static final String SDK = "com.vivo.hybrid.sdk.HybridManager2";

    private final GameRuntime runtime = GameRuntime.getInstance();
    private final Activity earlierActivity = runtime.getActivity();
    private final GameRootView earlierRootView = runtime.getGameRootView();
    private final boolean earlierLand = runtime.isLand();
    private final boolean earlierPause = runtime.mIsActivityPause;
    private final boolean earlierFront = runtime.isGameFrontRunning();
    /** The login manager keeps the game screen it was first asked on (the game's start asks it). */
    private final Object earlierLogin = ReflectionHelpers.getStaticField(GameLoginVerifyCodeManager.class,
            "sGameLoginVerifyCodeManager");
    /** The platform SDK's connection (package-private HybridManager2) before a game screen here made one. */
    private final Object earlierSdk = ReflectionHelpers.getStaticField(sdkClass(), "instance");

    @After
    public void tearDown() {
        // the game screens opened here set the process's runtime up
        ReflectionHelpers.setField(runtime, "mActivity", earlierActivity);
        ReflectionHelpers.setField(runtime, "mGameRootView", earlierRootView);
        ReflectionHelpers.setField(runtime, "mIsLand", earlierLand);
        // the game screens here were paused (the runtime is told so)
        runtime.mIsActivityPause = earlierPause;
        runtime.setGameFrontRunning(earlierFront);
        ReflectionHelpers.setStaticField(sdkClass(), "instance", earlierSdk);
        ReflectionHelpers.setStaticField(GameLoginVerifyCodeManager.class, "sGameLoginVerifyCodeManager", earlierLogin);
        GameDistributionManager.getInstance().setInstallStatusListener(GAME, null);
        GameDistributionManager.getInstance().setInstallStatusListener(LAND_GAME, null);
    }

    /**
     * A running game (its package in the cache) creates its shortcut button as the engine
     * does (game.shortcutButtonFactory names this class; the engine builds it with the game's
     * options): the button stands over the game with its icon and its word, whole on screen, in a
     * portrait game at 360x800 and a landscape game at 800x360.
     */
    @Test
    public void theShortcutButtonShowsItsWordOverTheGame() throws Exception {
        for (boolean land : new boolean[] {false, true}) {
            cacheGame(land);
            RuntimeEnvironment.setQualifiers(land ? "w800dp-h360dp-land" : "w360dp-h800dp-port");
            openGameScreen(land);
            new GameShortcutButtonFeature("{}");
            shadowOf(Looper.getMainLooper()).idle();

            GameRootView rootView = runtime.getGameRootView();
            TextView title = rootView.findViewById(R.id.shortcut_button_title);
            OnScreen.assertWords(String.valueOf(land), title);
            assertTrue(land + ": no icon", rootView.findViewById(R.id.shortcut_button_icon).isShown());
        }
    }

    private static Class<?> sdkClass() {
        return ReflectionHelpers.loadClass(GameShortcutButtonFeatureTest.class.getClassLoader(), SDK);
    }

    /** The game's package, unpacked into the game cache as a download leaves it. */
    private static void cacheGame(boolean land) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String game = land ? LAND_GAME : GAME;
        File archive = new File(app.getCacheDir(), game + ".rpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write(("{\"package\":\"" + game + "\",\"name\":\"Shortcut game\",\"versionCode\":1,"
                    + "\"deviceOrientation\":\"" + (land ? "landscape" : "portrait") + "\",\"type\":\"game\",\"config\":{}}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("var game = 1;".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ZipExtractor.create(archive).extract(
                new File(Cache.getResourceRootDir(CacheStorage.getInstance(app).getContext()), game));
    }

    private GameLauncherActivity openGameScreen(boolean land) {
        // a fresh game process: no script executor left by an earlier set-up of the runtime, and
        // its own connection to the platform (the one before died here on the binder Robolectric binds it to)
        ReflectionHelpers.setField(runtime, "mJsExecutor", null);
        ReflectionHelpers.setStaticField(sdkClass(), "instance", null);
        // the game process set Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
        FrescoUtils.initialize(RuntimeEnvironment.getApplication());
        GameLauncherActivity activity = GameLauncherActivityTest.openGameScreen(land ? LAND_GAME : GAME, land);
        assertTrue("the cached game's view was not built", runtime.getGameRootView() != null
                && runtime.getGameRootView().getContext() == activity);
        return activity;
    }
}
