package com.vivo.hybrid.qgame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.loader.cleancache.GameCleanCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherActivityTest {

    /**
     * J28: the game chain's launch intent (GameLaunchDispatcher.createLaunchIntent's class name
     * and extras) opens the game screen, which shows its loading.
     */
    @Test
    public void gameLaunchIntentOpensTheGameScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // the screen's distribution manager binds the game distribution service
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        // and its cache cleaning, the game clean-cache service
        GameCleanCacheService cleanService = Robolectric.buildService(GameCleanCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameCleanCacheService.class), cleanService.onBind(new Intent()));
        Intent intent = new Intent();
        intent.setClassName(app, "com.vivo.hybrid.qgame.GameLauncherActivity$Game0");
        intent.putExtra("EXTRA_LAUNCH_LAND_GAME", false);
        intent.putExtra("EXTRA_APP", "com.example.game");
        intent.putExtra("EXTRA_SOURCE", "{\"packageName\":\"com.example.host\",\"type\":\"shortcut\"}");
        intent.putExtra("EXTRA_LAUNCHER_ID", 0);
        intent.putExtra("START_TIME", String.valueOf(System.currentTimeMillis()));
        GameLauncherActivity activity =
                Robolectric.buildActivity(GameLauncherActivity.Game0.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(com.vivo.hybrid.R.id.game_content));
        // the loading presenter's view with its progress text is in the screen
        assertNotNull(activity.findViewById(com.vivo.hybrid.R.id.game_loading_process));
        // and its animation runs
        assertTrue(((AnimationDrawable) activity.findViewById(com.vivo.hybrid.R.id.animation_view)
                .getBackground()).isRunning());
        // the process-wide manager would hand a later test's install of this package to this screen
        GameDistributionManager.getInstance().setInstallStatusListener("com.example.game", null);
    }
}
