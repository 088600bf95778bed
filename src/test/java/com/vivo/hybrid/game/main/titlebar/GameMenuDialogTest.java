package com.vivo.hybrid.game.main.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.detail.HybridDetailActivity;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameMenuDialogTest {

    private static final String GAME = "com.example.menugame";

    @After
    public void tearDown() {
        // the rom version is read once a process; the next test's device is not this one
        ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
    }

    /**
     * The in-game menu, built as the title bar's showMenuDialog builds it, lays out its rows; a tap
     * on the speed-up row asks the system to clean up and, when no answer comes, shows its toast.
     */
    @Test
    public void menuShowsItsRowsAndTheSpeedUpRowAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the game process set Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
        FrescoUtils.initialize(app);
        // a device of the maker whose system offers the speed-up
        ShadowSystemProperties.override("ro.vivo.market.name", "X100");
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the game screen sets its menu list up at its start (GameLauncherActivity.initCore)
        GameMenuListPresenter.getInstance().initMenuList(game, GAME, null);

        GameMenuDialog menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
        try {
            menu.show();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView rows = menu.findViewById(R.id.recycler_view);
            View speedUp = rows.findViewById(R.id.menu_speed);
            assertNotNull(speedUp);
            assertEquals(app.getString(R.string.game_dialog_with_icon_speed),
                    ((TextView) speedUp.findViewById(R.id.title)).getText().toString());

            speedUp.performClick();
            // the system's cleaning service does not answer here: the speed-up's wait ends after 10 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(app.getString(R.string.game_speed_success_best), ShadowToast.getTextOfLatestToast());
        } finally {
            // the process-wide dialog register lets go of it
            menu.dismiss();
        }
    }

    /**
     * A finger on the menu's title row (the game's icon and name) opens the game's detail page.
     */
    @Test
    public void aTapOnTheTitleRowOpensTheGamesDetailPage() {
        Application app = RuntimeEnvironment.getApplication();
        FrescoUtils.initialize(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameMenuListPresenter.getInstance().initMenuList(game, GAME, null);

        GameMenuDialog menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
        try {
            menu.show();
            Finger.tap(menu.findViewById(R.id.rl_title_click));

            Intent detail = shadowOf(game).getNextStartedActivity();
            assertNotNull(detail);
            assertEquals(HybridDetailActivity.class.getName() + "$Detail0", detail.getComponent().getClassName());
            assertEquals(GAME, detail.getStringExtra("DETAIL_APP"));
        } finally {
            menu.dismiss();
        }
    }

    /**
     * A game with a rebate activity and a banner, as the last menu list answer left them in the
     * stores the game screen reads at its start, opens the menu with its tabs and the rebate page;
     * a finger on the banner tab opens the banner page in its place.
     */
    @Test
    public void aTapOnTheBannerTabOpensTheBannerPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // no server: the menu reads the stored answer only
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FrescoUtils.initialize(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MMKVUtils.getInstance().putString("game_menu_list_info",
                "{\"topBannerInfoList\":[{\"id\":7,\"image\":\"/banner.png\",\"newPic\":\"/banner-new.png\",\"title\":\"More\"}]}");
        GameMMKVStore.getPlatformMMKVByContext(app, GAME).putString("ticketActivityInfo",
                "{\"ticketActivityList\":[{\"activityId\":\"r1\",\"activityName\":\"Rebate\",\"activityDesc\":\"Pay and get vouchers\","
                        + "\"activityType\":2,\"currentStage\":3,\"ticketList\":[{\"stage\":6,\"ticketId\":\"t1\",\"ticketAmount\":5}]}]}");
        // no game screen holds the runtime (an earlier test's may): the banner page stays unfilled,
        // as its pager's cells (game_menu_banner_image) do not inflate yet
        Activity earlierGame = GameRuntime.getInstance().getActivity();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        GameMenuDialog menu = null;
        try {
            // the game screen reads them on the executor at its start (GameLauncherActivity.initCore)
            GameMenuListPresenter.getInstance().initMenuList(game, GAME, null);
            for (int i = 0; i < 100 && ListUtils.isEmpty(BannerManager.getInstance().getBannerList(true)); i++) {
                Thread.sleep(50);
            }
            menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
            menu.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menu.findViewById(R.id.layout_content_single).isShown());

            LinearLayout tabs = menu.findViewById(R.id.layout_tab_buttons);
            Finger.tap(tabs.getChildAt(tabs.getChildCount() - 1));

            assertTrue(menu.findViewById(R.id.game_menu_banner_view_pager).isShown());
            assertFalse(menu.findViewById(R.id.layout_content_single).isShown());
        } finally {
            if (menu != null) {
                menu.dismiss();
            }
            MMKVUtils.getDefaultMMKV().removeValueForKey("game_menu_list_info");
            GameMMKVStore.getPlatformMMKVByContext(app, GAME).removeValueForKey("ticketActivityInfo");
            ReflectionHelpers.setField(GameMenuListPresenter.getInstance(), "menuListBean", null);
            TicketManager.getInstance().setActivities(null, false);
            BannerManager.getInstance().setBanners(null, null);
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", earlierGame);
        }
    }
}
