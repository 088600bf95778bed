package com.vivo.hybrid.game.main.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.util.ListUtils;
import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeConfig;
import com.vivo.hybrid.game.feature.service.share.GameShareDialog;
import com.vivo.hybrid.game.feature.service.share.PlatformManager;
import com.vivo.hybrid.game.feature.service.share.platform.QQ;
import com.vivo.hybrid.game.feature.service.share.platform.QZone;
import com.vivo.hybrid.game.feature.service.share.platform.WeChat;
import com.vivo.hybrid.game.feature.service.share.platform.WeChatMoments;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeBean;
import com.vivo.hybrid.game.main.detail.HybridDetailActivity;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.distribute.QuitDistributeHelper;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.slide.SlideTitleBarHelper;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketRemindDialog;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.main.titlebar.tickets.widgets.TicketItemView;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;
import com.vivo.hybrid.game.runtime.rating.GameRatingManager;
import com.vivo.hybrid.game.runtime.rating.RatingResult;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.remote.HybridServerService;
import com.vivo.hybrid.main.remote.RequestExecutor;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameMenuDialogTest {

    private static final String GAME = "com.example.menugame";

    /** The game screen that the runtime held before a test put its own there, if one did. */
    private Activity earlierGame;
    private boolean gameHeld;
    /** The runtime's orientation before a test drew its screens in landscape. */
    private final boolean earlierLand = GameRuntime.getInstance().isLand();

    @After
    public void tearDown() {
        // the rom version is read once a process; the next test's device is not this one
        ReflectionHelpers.setStaticField(SystemPropertiesUtils.class, "romVersion", -1d);
        // the menu list's stored answer and what the game screen read from it are the process's
        MMKVUtils.getDefaultMMKV().removeValueForKey("game_menu_list_info");
        GameMMKVStore.getPlatformMMKVByContext(RuntimeEnvironment.getApplication(), GAME).removeValueForKey("ticketActivityInfo");
        ReflectionHelpers.setField(GameMenuListPresenter.getInstance(), "menuListBean", null);
        TicketManager.getInstance().setActivities(null, false);
        BannerManager.getInstance().setBanners(null, null);
        // the game's notices, as the notice server's answer left them
        ReflectionHelpers.setField(GameNoticeManager.getInstance(), "gameNoticeConfig", null);
        if (gameHeld) {
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", earlierGame);
        }
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", earlierLand);
        // a title bar made here listens to the menu list, and the slide bar's helper keeps its game screen
        ReflectionHelpers.setField(GameMenuListPresenter.getInstance(), "menuChangeListener", null);
        ReflectionHelpers.setStaticField(SlideTitleBarHelper.class, "instance", null);
    }

    /** Screens drawn at a size from here on (the game screen made after), the runtime in its orientation. */
    private static void drawnAt(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", qualifiers.endsWith("land"));
    }

    /** A game screen with no network: the menu reads the menu list's stored answer only. */
    private static Activity gameScreenOffline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FrescoUtils.initialize(app);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game screen holds the runtime, as in a running game (the banner page fills its pager then). */
    private void holdInRuntime(Activity game) {
        if (!gameHeld) {
            earlierGame = GameRuntime.getInstance().getActivity();
            gameHeld = true;
        }
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
    }

    /**
     * The game screen sets its menu list up at its start (GameLauncherActivity.initCore), and the
     * menu opens after that start work on the executor has ended: it refills the menu's rows in place.
     */
    private static void startMenuList(Activity game) throws InterruptedException {
        GameMenuListPresenter.getInstance().initMenuList(game, GAME, null);
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ExecutorThread.class, "INSTANCE");
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * The game screen reads the stored answer on the executor at its start
     * (GameLauncherActivity.initCore) until ready holds; then the menu opens as showMenuDialog
     * builds it.
     */
    private static GameMenuDialog showMenuOnStoredAnswer(Activity game, BooleanSupplier ready)
            throws InterruptedException {
        startMenuList(game);
        for (int i = 0; i < 100 && !ready.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        GameMenuDialog menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * The in-game menu, built as the title bar's showMenuDialog builds it, lays out its rows; a
     * finger on the speed-up row shows its spinner in the icon's place and its loading word, asks
     * the system to clean up and, when no answer comes, shows its toast, at 360x800 and 800x360.
     */
    @Test
    public void menuShowsItsRowsAndTheSpeedUpRowAnswers() throws InterruptedException {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // the game process set Fresco up at its start (GameApplication, RuntimeApplicationDelegate)
            FrescoUtils.initialize(app);
            // a device of the maker whose system offers the speed-up
            ShadowSystemProperties.override("ro.vivo.market.name", "X100");
            ShadowSystemProperties.override("ro.vivo.rom.version", "rom_13.0");
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            startMenuList(game);

            GameMenuDialog menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
            try {
                menu.show();
                shadowOf(Looper.getMainLooper()).idle();

                RecyclerView rows = menu.findViewById(R.id.recycler_view);
                View speedUp = rows.findViewById(R.id.menu_speed);
                assertNotNull(size, speedUp);
                TextView title = speedUp.findViewById(R.id.title);
                assertEquals(app.getString(R.string.game_dialog_with_icon_speed), title.getText().toString());

                Finger.tap(speedUp);
                // the row's spinner stands on screen in the icon's place while the speed-up runs
                ViewGroup loading = speedUp.findViewById(R.id.icon_loading);
                OnScreen.assertWhole(size, loading.getChildAt(0));
                assertFalse(size, speedUp.findViewById(R.id.icon).isShown());
                assertEquals(app.getString(R.string.speed_text_loading), title.getText().toString());
                // the system's cleaning service does not answer here: the speed-up's wait ends after 10 s
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                assertEquals(app.getString(R.string.game_speed_success_best), ShadowToast.getTextOfLatestToast());
                assertFalse(size, loading.isShown());
                // the ad row stands beside it in the strip; a finger on it (no game centre, no ad card) goes to the app store
                int at = adRowPosition();
                Finger.tap((View) rows.getLayoutManager().findViewByPosition(at).findViewById(R.id.title).getParent());
                assertEquals(app.getString(R.string.game_menu_ad_toast_2), ShadowToast.getTextOfLatestToast());
            } finally {
                // the process-wide dialog register lets go of it
                menu.dismiss();
            }
        }
    }

    /**
     * A finger on the menu's title row (the game's icon and name) opens the game's detail page.
     */
    @Test
    public void aTapOnTheTitleRowOpensTheGamesDetailPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        FrescoUtils.initialize(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        startMenuList(game);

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
     * The menu's setting row opens the settings, whose volume and vibrate rows show their titles; a
     * finger on the vibrate row's switch turns vibration off (or on), stores it and shows the hint
     * of the new state.
     */
    @Test
    public void theSettingsRowsShowTheirTitlesAndASwitchTapIsStored() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        FrescoUtils.initialize(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        startMenuList(game);

        GameMenuDialog menu = new GameMenuDialog(game, GAME, "Menu game", "/icon.png", "portrait", false);
        Dialog settings = null;
        boolean vibrate = MMKVUtils.getDefaultMMKV().getBoolean("key_vibrate_set", true);
        try {
            menu.show();
            shadowOf(Looper.getMainLooper()).idle();
            // the setting row, scrolled into the menu's row list
            RecyclerView rows = menu.findViewById(R.id.recycler_view);
            rows.scrollToPosition(new ArrayList<>(GameMenuListPresenter.getInstance().getMenuItems().keySet())
                    .indexOf(String.valueOf(R.id.menu_setting)));
            shadowOf(Looper.getMainLooper()).idle();
            Finger.tap(rows.findViewById(R.id.menu_setting));
            settings = ShadowDialog.getLatestDialog();
            assertNotEquals(menu, settings);

            View volume = settings.findViewById(R.id.volume_setting);
            assertEquals(app.getString(R.string.game_volume_setting),
                    ((TextView) volume.findViewById(R.id.setting_text)).getText().toString());
            View vibrateRow = settings.findViewById(R.id.vibrate_setting);
            assertEquals(app.getString(R.string.game_vibrate_setting),
                    ((TextView) vibrateRow.findViewById(R.id.setting_text)).getText().toString());

            // a finger scrolls the row into the list's view and flips its switch
            settings.findViewById(R.id.dl_scrollview).scrollTo(0, vibrateRow.getTop());
            Finger.tap(vibrateRow.findViewById(R.id.setting_switch));
            assertEquals(!vibrate, MMKVUtils.getDefaultMMKV().getBoolean("key_vibrate_set", vibrate));
            assertEquals(app.getString(vibrate ? R.string.game_vibrate_setting_hint_closed : R.string.game_vibrate_setting_hint),
                    ((TextView) vibrateRow.findViewById(R.id.setting_hint)).getText().toString());

            // the back arrow closes the settings and brings the menu back
            Finger.tap(settings.findViewById(R.id.setting_back));
            assertFalse(settings.isShowing());
            assertTrue(menu.isShowing());
        } finally {
            MMKVUtils.getDefaultMMKV().putBoolean("key_vibrate_set", vibrate);
            if (settings != null) {
                settings.dismiss();
            }
            menu.dismiss();
        }
    }

    /**
     * A game with a rebate activity and a banner, as the last menu list answer left them in the
     * stores the game screen reads at its start, opens the menu with its tabs and the rebate page
     * (its ticket and the menu's rows on screen, at 360x800 and 800x360, the speed-up's spinner
     * hidden); a finger on the banner tab opens the banner page in its place.
     */
    @Test
    public void aTapOnTheBannerTabOpensTheBannerPage() throws InterruptedException {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            MMKVUtils.getInstance().putString("game_menu_list_info",
                    "{\"topBannerInfoList\":[{\"id\":7,\"image\":\"/banner.png\",\"newPic\":\"/banner-new.png\",\"title\":\"More\"}]}");
            GameMMKVStore.getPlatformMMKVByContext(game.getApplication(), GAME).putString("ticketActivityInfo",
                    "{\"ticketActivityList\":[{\"activityId\":\"r1\",\"activityName\":\"Rebate\",\"activityDesc\":\"Pay and get vouchers\","
                            + "\"activityType\":2,\"currentStage\":3,\"ticketList\":[{\"stage\":6,\"ticketId\":\"t1\",\"ticketAmount\":5}]}]}");
            holdInRuntime(game);
            GameMenuDialog menu = showMenuOnStoredAnswer(game,
                    () -> !ListUtils.isEmpty(BannerManager.getInstance().getBannerList(true)));
            try {
                assertTrue(size, menu.findViewById(R.id.layout_content_single).isShown());
                // the rebate page's ticket, its amount, and the menu's rows under it on screen
                OnScreen.assertWhole(size, menu.findViewById(R.id.layout_content_single).findViewById(R.id.tv_ticket_amount));
                // the current stage's word beside the amount
                OnScreen.assertWords(size, menu.findViewById(R.id.tv_rebate_cur_stage_single));
                OnScreen.assertWhole(size, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getChildAt(0));
                // the speed-up's spinner stands hidden until a speed-up runs
                ViewGroup loading = menu.findViewById(R.id.icon_loading);
                assertTrue(size, loading.getChildAt(0) instanceof ProgressBar);
                assertFalse(size, loading.getChildAt(0).isShown());

                LinearLayout tabs = menu.findViewById(R.id.layout_tab_buttons);
                Finger.tap(tabs.getChildAt(tabs.getChildCount() - 1));

                ViewGroup pager = menu.findViewById(R.id.game_menu_banner_view_pager);
                assertTrue(pager.isShown());
                assertTrue(pager.getChildCount() > 0);
                assertFalse(menu.findViewById(R.id.layout_content_single).isShown());
            } finally {
                menu.dismiss();
            }
        }
    }

    /** A game with a banner and no ticket activity opens the menu with its banner, the pager filled. */
    @Test
    public void aGameWithABannerOpensTheMenuWithItsBanner() throws InterruptedException {
        Activity game = gameScreenOffline();
        MMKVUtils.getInstance().putString("game_menu_list_info",
                "{\"topBannerInfoList\":[{\"id\":8,\"image\":\"/banner.png\",\"title\":\"More\"}]}");
        holdInRuntime(game);
        GameMenuDialog menu = showMenuOnStoredAnswer(game,
                () -> !ListUtils.isEmpty(BannerManager.getInstance().getBannerList(false)));
        try {
            assertTrue(menu.isShowing());
            ViewGroup pager = menu.findViewById(R.id.game_menu_banner_view_pager);
            assertTrue(pager.isShown());
            assertTrue(pager.getChildCount() > 0);
        } finally {
            menu.dismiss();
        }
    }

    /**
     * A game with a start notice (as the notice server's answer left it) opens the menu with the
     * notice in its banner, its text and its button's word on screen, at 360x800 and 800x360.
     */
    @Test
    public void aGameWithAStartNoticeShowsItInTheMenusBanner() throws InterruptedException {
        // the banner asks the game's install source of the distribution service, as in a game's process
        Application app = RuntimeEnvironment.getApplication();
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            ReflectionHelpers.setField(GameNoticeManager.getInstance(), "gameNoticeConfig", JSON.parseObject(
                    "{\"gameNoticeList\":[{\"id\":5,\"type\":1,\"source\":\"2\","
                            + "\"introduction\":\"Servers down for upkeep at 2:00\"}]}", GameNoticeBean.class));
            holdInRuntime(game);
            GameMenuDialog menu = showMenuOnStoredAnswer(game, () -> true);
            try {
                TextView notice = menu.findViewById(R.id.game_banner_notice_content);
                assertEquals(size, "Servers down for upkeep at 2:00", notice.getText().toString());
                OnScreen.assertWhole(size, notice);
                OnScreen.assertWords(size, menu.findViewById(R.id.banner_notice_btn_text));
            } finally {
                menu.dismiss();
            }
        }
    }

    /**
     * A game with a sign-in ticket activity opens the menu on its login tab, which lists the
     * tickets, drawn at 360x800 and at 800x360 (the landscape layout).
     */
    @Test
    public void aGameWithASignInActivityListsItsTickets() throws InterruptedException {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            GameMMKVStore.getPlatformMMKVByContext(game.getApplication(), GAME).putString("ticketActivityInfo",
                    "{\"ticketActivityList\":[{\"activityId\":\"l1\",\"activityName\":\"Sign in\",\"activityDesc\":\"Sign in for vouchers\","
                            + "\"activityType\":1,\"currentStage\":1,\"ticketList\":[{\"stage\":1,\"ticketId\":\"t1\",\"ticketAmount\":2},"
                            + "{\"stage\":2,\"ticketId\":\"t2\",\"ticketAmount\":3}]}]}");
            GameMenuDialog menu = showMenuOnStoredAnswer(game,
                    () -> TicketManager.getInstance().getActivityByType(1) != null);
            try {
                RecyclerView tickets = menu.findViewById(R.id.rv_ticket_login);
                assertTrue(size, tickets.isShown());
                assertEquals(size, 2, tickets.getChildCount());
                // each ticket, its amount and its state on screen, the receive button and the menu's rows under them
                for (int i = 0; i < 2; i++) {
                    OnScreen.assertWhole(size, tickets.getChildAt(i).findViewById(R.id.tv_ticket_amount));
                    OnScreen.assertWhole(size, tickets.getChildAt(i).findViewById(R.id.tv_ticket_state));
                }
                OnScreen.assertWhole(size, menu.findViewById(R.id.rl_title_click));
                OnScreen.assertWhole(size, menu.findViewById(R.id.tv_ticket_receive));
                OnScreen.assertWhole(size, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getChildAt(0));
            } finally {
                menu.dismiss();
            }
        }
    }

    /**
     * The game's title bar, as the game screen attaches it over the game: a finger on the menu
     * button opens the in-game menu, one on the close button the game centre, and a tap on the game
     * reaches the game (the bar pins no shortcut).
     */
    @Test
    public void theTitleBarsMenuAndCloseAnswerAndTheGameTakesItsTaps() throws Exception {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            startMenuList(game);
            RelativeLayout container = new RelativeLayout(game);
            View scene = new View(game);
            int[] sceneTaps = {0};
            scene.setOnClickListener(v -> sceneTaps[0]++);
            container.addView(scene, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            game.setContentView(container);
            // the game centre is installed
            ComponentName centre = new ComponentName("com.vivo.minigamecenter", "com.vivo.minigamecenter.Main");
            shadowOf(game.getPackageManager()).addActivityIfNotPresent(centre);
            IntentFilter vmini = new IntentFilter(Intent.ACTION_VIEW);
            vmini.addCategory(Intent.CATEGORY_DEFAULT);
            vmini.addDataScheme("vmini");
            shadowOf(game.getPackageManager()).addIntentFilterForActivity(centre, vmini);
            new QuickGamePagePresenter(game, AppInfo.fromString(game, "{\"package\":\"" + GAME + "\",\"name\":\"Menu game\",\"icon\":\"/icon.png\"}"),
                    container, new QuitDistributeHelper(game)).setupTitleBar();

            Finger.tap(scene);
            assertEquals(1, sceneTaps[0]);

            Finger.tap(game.findViewById(R.id.titlebar_left));
            Dialog menu = ShadowDialog.getLatestDialog();
            try {
                assertTrue(menu instanceof GameMenuDialog && menu.isShowing());
            } finally {
                menu.dismiss();
            }

            Finger.tap(game.findViewById(R.id.titlebar_right));
            Intent opened = null;
            for (int i = 0; i < 100 && opened == null; i++) {
                Thread.sleep(50);
                opened = shadowOf(game).getNextStartedActivity();
            }
            assertNotNull(opened);
            assertEquals("com.vivo.minigamecenter", opened.getPackage());
        }
    }

    /**
     * On a phone with WeChat installed, a finger on the menu's share row opens the share sheet with
     * WeChat and Moments whole inside its window, at 360x800 and 800x360; a finger on either closes
     * the sheet and starts that platform's share, whose report (share_id 2 for WeChat, 3 for
     * Moments) reaches the platform's server.
     */
    @Test
    public void theShareSheetShowsWeChatAndMomentsAndEachTakesItsTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object earlierPlatforms = ReflectionHelpers.getStaticField(PlatformManager.class, "platformMap");
        AppInfo earlierInfo = GameRuntime.getInstance().getAppInfo();
        Class<?> sdk = Class.forName("com.vivo.hybrid.sdk.HybridManager2");
        try {
            // the game process binds the platform's server anew, which sends the reports
            ReflectionHelpers.setStaticField(sdk, "instance", null);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HybridServerService.class),
                    Robolectric.buildService(HybridServerService.class).create().get()
                            .onBind(new Intent("com.vivo.hybrid.main.BindHybrid")));
            ReportHelper2.setReportEnabled(true);
            // WeChat, of an open SDK version its share takes
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            wechat.applicationInfo = new ApplicationInfo();
            wechat.applicationInfo.packageName = "com.tencent.mm";
            wechat.applicationInfo.metaData = new Bundle();
            wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 587268097);
            shadowOf(app.getPackageManager()).installPackage(wechat);
            AppInfo info = AppInfo.fromString(app, "{\"package\":\"" + GAME + "\",\"name\":\"Menu game\",\"icon\":\"/icon.png\"}");
            GameRuntime.getInstance().setAppInfo(info);
            int[] entries = {R.id.wechat_layout, R.id.wechat_circle_layout};
            for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                for (int e = 0; e < entries.length; e++) {
                    drawnAt(size);
                    Activity game = gameScreenOffline();
                    holdInRuntime(game);
                    // PlatformManager makes its platforms once a process, with the game screen the runtime holds then
                    ReflectionHelpers.setStaticField(PlatformManager.class, "platformMap", new HashMap<>(Map.of(QZone.NAME, new QZone(),
                            QQ.NAME, new QQ(), WeChat.NAME, new WeChat(), WeChatMoments.NAME, new WeChatMoments())));
                    startMenuList(game);
                    RelativeLayout container = new RelativeLayout(game);
                    game.setContentView(container);
                    new QuickGamePagePresenter(game, info, container, new QuitDistributeHelper(game)).setupTitleBar();

                    Finger.tap(game.findViewById(R.id.titlebar_left));
                    RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
                    // the strip dragged to the share row
                    rows.scrollToPosition(new ArrayList<>(GameMenuListPresenter.getInstance().getMenuItems().keySet())
                            .indexOf(String.valueOf(R.id.menu_share)));
                    shadowOf(Looper.getMainLooper()).idle();
                    Finger.tap(rows.findViewById(R.id.menu_share));
                    Dialog sheet = ShadowDialog.getLatestDialog();
                    assertTrue(size, sheet instanceof GameShareDialog && sheet.isShowing());
                    OnScreen.assertWhole(size, sheet.findViewById(R.id.wechat));
                    OnScreen.assertWhole(size, sheet.findViewById(R.id.wecircle));

                    ShadowLog.clear();
                    Finger.tap(sheet.findViewById(entries[e]));
                    assertFalse(size, sheet.isShowing());
                    String reported = "";
                    for (int i = 0; i < 200 && reported.isEmpty(); i++) {
                        Thread.sleep(20);
                        shadowOf(Looper.getMainLooper()).idle();
                        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoDataReport")) {
                            if (item.msg.contains("00026|068")) {
                                reported = item.msg;
                            }
                        }
                    }
                    assertTrue(size + ": " + reported, reported.contains("share_id=" + (e + 2)));
                }
            }
        } finally {
            ReflectionHelpers.setStaticField(PlatformManager.class, "platformMap", earlierPlatforms);
            GameRuntime.getInstance().setAppInfo(earlierInfo);
            ReflectionHelpers.setStaticField(sdk, "instance", null);
            RequestExecutor.getInstance().clear();
        }
    }

    /**
     * The ticket reminder shows one, two and five tickets of a rebate activity, each with its
     * amount and state on screen, in portrait and landscape; its confirm closes it.
     */
    @Test
    public void theTicketReminderShowsItsTicketsAndItsConfirmClosesIt() {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            for (int count : new int[]{1, 2, 5}) {
                ArrayList<TicketItemBean> list = new ArrayList<>();
                List<String> amounts = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    TicketItemBean ticket = new TicketItemBean();
                    ticket.setTicketId("t" + i);
                    ticket.setStage(i);
                    ticket.setTicketAmount(i + 1);
                    ticket.setThresholdAmount(10 * i);
                    list.add(ticket);
                    amounts.add(String.valueOf(i + 1));
                }
                TicketActivityBean rebate = new TicketActivityBean();
                rebate.setActivityId("r1");
                rebate.setActivityType(2);
                rebate.setCurrentStage(1);
                rebate.setTicketList(list);
                TicketRemindDialog reminder = new TicketRemindDialog(game, GAME);
                reminder.setTicketData(list, rebate);
                reminder.show();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(size + " " + count, reminder.isShowing());

                List<String> shown = new ArrayList<>();
                collectShownTickets(reminder.findViewById(R.id.layout_multi_ticket), shown);
                assertEquals(size + " " + count, amounts, shown);
                Finger.tap(reminder.findViewById(R.id.btn_confirm));
                assertFalse(reminder.isShowing());
            }
        }
    }

    /** The amounts of the tickets shown in the group, each ticket's amount and state checked on screen. */
    private static void collectShownTickets(View group, List<String> amounts) {
        if (group instanceof TicketItemView) {
            TextView amount = group.findViewById(R.id.tv_ticket_amount);
            OnScreen.assertWhole("ticket", amount);
            OnScreen.assertWhole("ticket", group.findViewById(R.id.tv_ticket_limit));
            amounts.add(amount.getText().toString());
        } else if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                collectShownTickets(((ViewGroup) group).getChildAt(i), amounts);
            }
        }
    }

    /**
     * A game with fewer than 50 ratings, none of them the user's (as the rating server's answer left
     * them), opens the menu with the rate button on screen at 360x800 and 800x360; a finger on it
     * closes the menu and opens the rating dialog. With 50 ratings the score block shows instead.
     */
    @Test
    public void aGameWithFewRatingsOffersTheRateButton() throws InterruptedException {
        Object earlierResult = ReflectionHelpers.getField(GameRatingManager.getInstance(), "mRatingResult");
        try {
            for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                drawnAt(size);
                Activity game = gameScreenOffline();
                ReflectionHelpers.setField(GameRatingManager.getInstance(), "mRatingResult",
                        JSON.parseObject("{\"userScore\":-1,\"total\":\"12\",\"averageScore\":90}", RatingResult.class));
                GameMenuDialog menu = showMenuOnStoredAnswer(game, () -> true);
                try {
                    OnScreen.assertWhole(size, menu.findViewById(R.id.game_value_view));
                    assertFalse(size, menu.findViewById(R.id.game_valued_layout).isShown());
                    Finger.tap(menu.findViewById(R.id.game_value_view));
                    assertFalse(size, menu.isShowing());
                    Dialog rating = ShadowDialog.getLatestDialog();
                    assertTrue(size, rating.isShowing());
                    assertNotNull(size, OnScreen.shownText(rating.getWindow().getDecorView(), game.getString(R.string.game_value_dlg_value_title)));
                    rating.dismiss();
                } finally {
                    menu.dismiss();
                }
            }
            Activity game = gameScreenOffline();
            ReflectionHelpers.setField(GameRatingManager.getInstance(), "mRatingResult",
                    JSON.parseObject("{\"userScore\":-1,\"total\":\"50\",\"averageScore\":90}", RatingResult.class));
            GameMenuDialog menu = showMenuOnStoredAnswer(game, () -> true);
            try {
                assertTrue(menu.findViewById(R.id.game_valued_layout).isShown());
                assertFalse(menu.findViewById(R.id.game_value_view).isShown());
            } finally {
                menu.dismiss();
            }
        } finally {
            ReflectionHelpers.setField(GameRatingManager.getInstance(), "mRatingResult", earlierResult);
        }
    }

    /**
     * The login and the rebate ticket pages show the rules mark beside the activity's duration, at
     * 360x800 and 800x360; a finger on it opens the rules dialog with the activity's description.
     */
    @Test
    public void theTicketPagesRulesMarkOpensTheActivitysRules() throws InterruptedException {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            for (int type : new int[]{1, 2}) {
                drawnAt(size);
                Activity game = gameScreenOffline();
                GameMMKVStore.getPlatformMMKVByContext(game.getApplication(), GAME).putString("ticketActivityInfo",
                        "{\"ticketActivityList\":[{\"activityId\":\"a" + type + "\",\"activityName\":\"Tickets\",\"activityDesc\":\"Rules of activity " + type + "\","
                                + "\"activityType\":" + type + ",\"currentStage\":1,\"ticketList\":[{\"stage\":1,\"ticketId\":\"t1\",\"ticketAmount\":2}]}]}");
                holdInRuntime(game);
                GameMenuDialog menu = showMenuOnStoredAnswer(game,
                        () -> TicketManager.getInstance().getActivityByType(type) != null);
                try {
                    View page = menu.findViewById(type == 1 ? R.id.rv_ticket_login : R.id.layout_content_single);
                    page = (View) page.getParent();
                    TextView duration = page.findViewById(R.id.tv_activity_rules);
                    View mark = page.findViewById(R.id.iv_activity_rules);
                    OnScreen.assertWords(size + " " + type, duration);
                    OnScreen.assertWhole(size + " " + type, mark);
                    assertTrue(size + " " + type, mark.getLeft() >= duration.getRight() && mark.getTop() < duration.getBottom());
                    Finger.tap(mark);
                    Dialog rules = ShadowDialog.getLatestDialog();
                    assertNotEquals(menu, rules);
                    assertNotNull(size + " " + type, OnScreen.shownText(rules.getWindow().getDecorView(), "Rules of activity " + type));
                    rules.dismiss();
                } finally {
                    menu.dismiss();
                }
            }
        }
    }

    /** A received sign-in ticket shows its background across the ticket and its received mark. */
    @Test
    public void aReceivedTicketShowsItsBackgroundAndMark() throws InterruptedException {
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            drawnAt(size);
            Activity game = gameScreenOffline();
            GameMMKVStore.getPlatformMMKVByContext(game.getApplication(), GAME).putString("ticketActivityInfo",
                    "{\"ticketActivityList\":[{\"activityId\":\"l1\",\"activityName\":\"Sign in\",\"activityDesc\":\"Sign in for vouchers\","
                            + "\"activityType\":1,\"currentStage\":1,"
                            + "\"ticketList\":[{\"stage\":1,\"ticketId\":\"t1\",\"ticketAmount\":2,\"receiveStatus\":1}]}]}");
            GameMenuDialog menu = showMenuOnStoredAnswer(game,
                    () -> TicketManager.getInstance().getActivityByType(1) != null);
            try {
                View ticket = ((RecyclerView) menu.findViewById(R.id.rv_ticket_login)).getChildAt(0).findViewById(R.id.layout_ticket_item);
                View background = ticket.findViewById(R.id.iv_ticket_bg);
                OnScreen.assertWhole(size, background);
                assertEquals(size, ticket.getWidth(), background.getWidth());
                assertEquals(size, ticket.getHeight(), background.getHeight());
                OnScreen.assertWhole(size, ticket.findViewById(R.id.iv_ticket_received));
            } finally {
                menu.dismiss();
            }
        }
    }

    /** The ad row's place in the menu's list. */
    private static int adRowPosition() {
        return new ArrayList<>(GameMenuListPresenter.getInstance().getMenuItems().keySet()).indexOf(String.valueOf(R.id.menu_ad));
    }

    /**
     * Only the menu's ad row shows its dot, and only with the ad card in effect (as the privilege
     * answer left it), at 360x800 and 800x360; the rows up to it lie in the strip without a drag.
     */
    @Test
    public void theAdRowShowsItsDotWhenTheAdCardIsInEffect() throws InterruptedException {
        Object earlierConfig = ReflectionHelpers.getField(GameAdCardManager.getInstance(), "mAdPrivilegeConfig");
        try {
            for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                for (boolean effect : new boolean[]{true, false}) {
                    drawnAt(size);
                    ReflectionHelpers.setField(GameAdCardManager.getInstance(), "mAdPrivilegeConfig", effect ? JSON.parseObject(
                            "{\"adCardCrowd\":true,\"hasOpenMember\":true,\"checkLatestDevice\":true,\"adFreeCardUserInfoEntity\":{}}",
                            GameAdPrivilegeConfig.class) : null);
                    Activity game = gameScreenOffline();
                    GameMenuDialog menu = showMenuOnStoredAnswer(game, () -> true);
                    try {
                        RecyclerView rows = menu.findViewById(R.id.recycler_view);
                        int at = adRowPosition();
                        assertTrue(size, rows.getChildCount() > at);
                        for (int i = 0; i < rows.getChildCount(); i++) {
                            View hint = rows.getChildAt(i).findViewById(R.id.menu_hint);
                            if (effect && rows.getChildAdapterPosition(rows.getChildAt(i)) == at) {
                                OnScreen.assertWhole(size, hint);
                            } else {
                                assertFalse(size + " " + effect + " " + i, hint.isShown());
                            }
                        }
                    } finally {
                        menu.dismiss();
                    }
                }
            }
        } finally {
            ReflectionHelpers.setField(GameAdCardManager.getInstance(), "mAdPrivilegeConfig", earlierConfig);
        }
    }
}
