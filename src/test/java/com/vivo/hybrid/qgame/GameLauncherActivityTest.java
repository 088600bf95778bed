package com.vivo.hybrid.qgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.dialog.GameSoldOutDialog;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.loader.cleancache.GameCleanCacheService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherActivityTest {

    /** The runtime's orientation before a test opened a landscape game screen. */
    private final boolean earlierLand = GameRuntime.getInstance().isLand();

    @After
    public void tearDown() {
        // a landscape launch sets the process's runtime to landscape
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", earlierLand);
        RuntimeEnvironment.setFontScale(1f);
    }

    /**
     * The game chain's launch intent (GameLaunchDispatcher.createLaunchIntent's class name
     * and extras) opens the game screen, which shows its loading.
     */
    @Test
    public void gameLaunchIntentOpensTheGameScreen() {
        GameLauncherActivity activity = openGameScreen("com.example.game");
        assertNotNull(activity.findViewById(com.vivo.hybrid.R.id.game_content));
        // the loading presenter's view with its progress text is in the screen
        assertNotNull(activity.findViewById(com.vivo.hybrid.R.id.game_loading_process));
        // and its animation runs
        assertTrue(((AnimationDrawable) activity.findViewById(com.vivo.hybrid.R.id.animation_view)
                .getBackground()).isRunning());
        // the process-wide manager would hand a later test's install of this package to this screen
        GameDistributionManager.getInstance().setInstallStatusListener("com.example.game", null);
    }

    /**
     * A game taken off sale, with two related games in the menu list's answer (kept as the menu
     * list saves it): the game screen's sold-out check opens the sold-out dialog, whose first two
     * tiles show the related games' names.
     */
    @Test
    public void soldOutGameShowsItsRelatedGames() {
        String game = "com.example.soldoutgame";
        GameSoldOutBean soldOut = new GameSoldOutBean();
        soldOut.relateGameList = new ArrayList<>();
        for (String name : new String[] {"First game", "Second game"}) {
            GameSoldOutBean.GameRelateItemBean item = new GameSoldOutBean.GameRelateItemBean();
            item.gameName = name;
            item.pkgName = "com.example." + name.split(" ")[0].toLowerCase();
            item.playCountDesc = "12";
            soldOut.relateGameList.add(item);
        }
        GameLauncherActivity activity = openGameScreen(game);
        // the game process set Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
        FrescoUtils.initialize(activity.getApplication());
        MMKV store = GameMMKVStore.getPlatformMMKVByContext(activity, game);
        store.putString("game_sold_out_info", soldOut.toJson().toString());
        store.putBoolean("game_sold_out_state", true);
        Dialog dialog = null;
        try {
            activity.checkSoldOut();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof GameSoldOutDialog && dialog.isShowing());
            assertEquals("First game", ((TextView) dialog.findViewById(R.id.game_icon1)
                    .findViewById(R.id.text_app_name)).getText().toString());
            assertEquals("Second game", ((TextView) dialog.findViewById(R.id.game_icon2)
                    .findViewById(R.id.text_app_name)).getText().toString());
        } finally {
            if (dialog != null) {
                dialog.dismiss();
            }
            store.removeValuesForKeys(new String[] {"game_sold_out_info", "game_sold_out_state", "game_is_sold_out"});
            GameDistributionManager.getInstance().setInstallStatusListener(game, null);
        }
    }

    /**
     * With the system's font at its sixth level (1.54), the loading page of a game opened in
     * portrait at 360x800 shows its four big-typeface tips in place of the small one, each with its
     * words, whole on screen; opened in landscape at 800x360 it keeps the small tip on screen and
     * the big-typeface tips hidden, as the presenter does on purpose.
     */
    @Test
    public void largeFontLoadingPageShowsItsBigTips() {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        RuntimeEnvironment.setFontScale(1.54f);
        GameLauncherActivity portrait = openGameScreen("com.example.bigfontgame", false);
        for (int id : new int[] {com.vivo.hybrid.R.id.tips_1_big_typeface, com.vivo.hybrid.R.id.tips_2_big_typeface,
                com.vivo.hybrid.R.id.tips_3_big_typeface, com.vivo.hybrid.R.id.tips_4_big_typeface}) {
            TextView tip = portrait.findViewById(id);
            OnScreen.assertWords("portrait", tip);
        }
        assertFalse(portrait.findViewById(com.vivo.hybrid.R.id.loading_normal_tips).isShown());
        GameDistributionManager.getInstance().setInstallStatusListener("com.example.bigfontgame", null);

        RuntimeEnvironment.setQualifiers("w800dp-h360dp-land");
        RuntimeEnvironment.setFontScale(1.54f);
        GameLauncherActivity landscape = openGameScreen("com.example.bigfontgame", true);
        OnScreen.assertWhole("landscape", landscape.findViewById(com.vivo.hybrid.R.id.loading_normal_tips));
        assertFalse(landscape.findViewById(com.vivo.hybrid.R.id.loading_big_typeface_tips).isShown());
        GameDistributionManager.getInstance().setInstallStatusListener("com.example.bigfontgame", null);
    }

    private static GameLauncherActivity openGameScreen(String game) {
        return openGameScreen(game, false);
    }

    /** A game screen opened as the platform opens a game (its launcher slot, source and services). */
    public static GameLauncherActivity openGameScreen(String game, boolean land) {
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
        intent.setClassName(app, "com.vivo.hybrid.qgame.GameLauncherActivity$" + (land ? "GameLand0" : "Game0"));
        intent.putExtra("EXTRA_LAUNCH_LAND_GAME", land);
        intent.putExtra("EXTRA_APP", game);
        intent.putExtra("EXTRA_SOURCE", "{\"packageName\":\"com.example.host\",\"type\":\"shortcut\"}");
        intent.putExtra("EXTRA_LAUNCHER_ID", 0);
        intent.putExtra("START_TIME", String.valueOf(System.currentTimeMillis()));
        Class<? extends GameLauncherActivity> screen =
                land ? GameLauncherActivity.GameLand0.class : GameLauncherActivity.Game0.class;
        GameLauncherActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
