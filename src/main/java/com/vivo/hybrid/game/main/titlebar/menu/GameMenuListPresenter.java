/*
 * Keeps one shared presenter that builds the game title-bar menu as an ordered map of MenuItem2
 * entries, keyed by resource id or by a server item name. The title bar reads the map through
 * getMenuItems and can be told to reread it through MenuChangeListener. initMenuList builds a
 * default menu at once, then on a background thread reads GameConfig switches, restores the cached
 * server menu and ticket data, and posts the title-bar request. The first successful response
 * replaces the menu bean, rebuilds the map and caches it, while every response refreshes tickets,
 * banners, sold-out data and hanging settings. Before that first success, offline starts and
 * failures arm a connectivity receiver and a resume listener that retry the request.
 */
package com.vivo.hybrid.game.main.titlebar.menu;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.account.NetworkStateReceiver;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.MenuItem2;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingHelper;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketRemindDialog;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityListBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.game.utils.speedup.GameSpeedUp;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameMenuListPresenter {
    /**
     * Key in the shared MMKVUtils store for the last server menu as JSON, saved without its ticket
     * list and read back by the next initMenuList.
     */
    private static final String MENU_LIST_INFO = "game_menu_list_info";

    /**
     * Created lazily by the synchronized getInstance, so initMenuList overwrites context and
     * gamePkg on each call instead of making a new presenter.
     */
    private volatile static GameMenuListPresenter instance = null;
    private Context context;
    private GameMenuListBean menuListBean;
    private String gamePkg;
    /**
     * Live menu, replaced as a whole in updateMenuHashMap and copied out by getMenuItems; both
     * lock on this map, so a reader never sees a half-built menu.
     */
    private final LinkedHashMap<String, MenuItem2> menuItems = new LinkedHashMap<>();
    private boolean scoreSwitch = false;
    /**
     * Filled from the GameConfig key WayofRestart; the value 1 gives the restart entry the flush
     * label, and any other value gives it the restart label.
     */
    private int restartWay = 2;
    /**
     * Starts true, so the synchronous first build in initMenuList includes the collect entry; the
     * background task then replaces it with isCollectEnabled().
     */
    private boolean collectEnabled = true;
    /**
     * Set only after a successful response. Until then, unforced requests are allowed, the menu
     * bean is replaced and failures keep registering retries.
     */
    private boolean menuLoaded;
    private MenuChangeListener menuChangeListener;
    /**
     * Changed by setCollected, but it only affects the collect entry's label and icon at the next
     * updateMenuHashMap.
     */
    private boolean collected;
    /**
     * Server link for the tickets keyword, kept even when the tickets entry itself is left out of
     * the map.
     */
    private String ticketLink;

    /**
     * Prevents a second registration of networkReceiver; it is set after registerReceiver returns
     * and cleared only by unregisterNetworkReceiver.
     */
    private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    private NetworkStateReceiver networkReceiver;
    /**
     * Open id sent with the previous request. A change after the first load forces an extra
     * rebuild, because the tickets entry depends on whether an open id exists.
     */
    private String openId = "";

    /**
     * Single hook fired by notifyMenuChanged, which onMenuListLoaded calls on every successful
     * response.
     */
    public interface MenuChangeListener {
        void onMenuChanged();
    }

    private GameMenuListPresenter() {
    }

    public static synchronized GameMenuListPresenter getInstance() {
        if (instance == null) {
            instance = new GameMenuListPresenter();
        }
        return instance;
    }

    /**
     * Builds the map once, synchronously, so a menu exists right away, then moves the storage,
     * config and network work to ExecutorThread. Any exception in that task is logged and the menu
     * built so far stays.
     */
    public void initMenuList(final Context context, String pgkName, final Source source) {
        this.context = context;
        this.gamePkg = pgkName;

        // menuListBean may still be null here, or may hold a bean from an earlier call, so this
        // build uses either the fixed defaults or the previous server list.
        updateMenuHashMap();
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    collectEnabled = GameMenuListPresenter.this.isCollectEnabled();
                    scoreSwitch = GameConfig.getInstance().getBoolean("ScoreSwitch", true);
                    restartWay = GameConfig.getInstance().getInt("WayofRestart", 2);

                    // The cached menu is restored before the request, so the second
                    // updateMenuHashMap below can show the server layout even when the request
                    // cannot finish now.
                    String menuListStr = MMKVUtils.getInstance().getString(MENU_LIST_INFO, "");
                    if (!TextUtils.isEmpty(menuListStr)) {
                        menuListBean = (GameMenuListBean) JsonUtil.fromJson(menuListStr, GameMenuListBean.class);
                    }
                    // Tickets are cached per game. They are passed to setActivities with false
                    // here, while fresh server tickets in onMenuListLoaded use true.
                    String ticketStr = GameMMKVStore.getPlatformMMKVByContext(context, gamePkg).getString("ticketActivityInfo", "");
                    if (!TextUtils.isEmpty(ticketStr)) {
                        TicketActivityListBean ticketActivityListBean = (TicketActivityListBean) JsonUtil.fromJson(ticketStr, TicketActivityListBean.class);
                        if (ticketActivityListBean != null) {
                            TicketManager.getInstance().setActivities(ticketActivityListBean.getTicketActivityList(), false);
                        }
                    }
                    // showTicket is true only on this path; refreshes and retries pass false, so
                    // only the initial load can show the login ticket dialog.
                    requestMenuList(context, gamePkg, source, true, false);
                    // Rebuilds from the cached bean and the GameConfig values just read; a
                    // successful response rebuilds again inside handleMenuList.
                    updateMenuHashMap();
                    if (menuListBean != null) {
                        // Seeds banners from the cached tickets and cached menu; onMenuListLoaded
                        // resets them when a response arrives.
                        BannerManager.getInstance().setBanners(TicketManager.getInstance().getTicketActivities(), menuListBean.getTopBannerInfoList());
                    }
                } catch (Exception e) {
                    LogUtils.exception("GameMenuListPresenter", "initMenuList failed", e);
                }
            }
        });
    }

    /**
     * Menu list request. The menu list is updated only once.
     *
     * @param showTicket whether show login ticket
     * @param forceUpdate whether to request even if the menu list has already been loaded
     */
    public void requestMenuList(final Context context, final String pkg, Source source, final boolean showTicket, final boolean forceUpdate) {
        // These early returns (missing context or package, a finished load without force, or a
        // virtual package) never register a retry.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        if (menuLoaded && !forceUpdate) {
            return;
        }

        if (GameVirtualPkgManager.getInstance().isVirtualPkg(pkg)) {
            return;
        }

        // A connection type of zero or less is treated as offline. Until the menu is loaded, a
        // retry is registered on this path.
        if (NetUtils.getConnectionType(context) <= 0) {
            LogUtils.info("GameMenuListPresenter", "network unavailable");
            if (!menuLoaded) {
                registerNetworkReceiver(context, pkg);
            }
            return;
        }

        // Example: the first load ran with an empty open id; the user then signs in and a forced
        // refresh reads a non-empty id, so needUpdateMenu becomes true. An id that changes back to
        // empty never sets it.
        String currentOpenId = GameAccountManager.getOpenId(context);
        boolean needUpdateMenu = false;
        if (menuLoaded && !TextUtils.isEmpty(currentOpenId) && !currentOpenId.equals(openId)) {
            needUpdateMenu = true;
        }
        // Stored before sending, so the remembered id changes even when the request then fails.
        openId = currentOpenId;

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("vivoToken", GameAccountManager.getVivoToken(context));
        params.put("pkgName", pkg);
        params.put("apiVersion", String.valueOf(2));
        if (source != null) {
            params.put("sourcePkg", source.getPackageName());
            params.put("sourceType", source.getType());
        }
        // Final copy so the anonymous callback can capture it.
        final boolean updateMenuFinally = needUpdateMenu;
        HttpClientFactory.create(context).setParams(params).setPost(true).setUrl("https://titlebar.example/api/engine/queryTitleBar")
                .setResponseClass(GameMenuListBean.class).setCallback(new SimpleRequestCallback() {
            @Override
            public void onRequestFinish(Object data) {
                // The cast relies on the response class passed to setResponseClass above.
                handleMenuList((GameMenuListBean) data);
            }

            @Override
            public void onRequestError(int code, String msg) {
                // Only failures before the first success arm the retry; later failed refreshes
                // just log.
                LogUtils.warn("GameMenuListPresenter", "loadGameMenuListInfo fail");
                if (!menuLoaded) {
                    registerNetworkReceiver(context, pkg);
                }
            }

            // Ticket and banner handling runs on every response. Replacing the bean, writing the
            // purchase flag, handling the token and writing the cache happen only before
            // menuLoaded is set.
            public void handleMenuList(GameMenuListBean menuListBean) {
                LogUtils.info("GameMenuListPresenter", "loadGameMenuListInfo success");
                onMenuListLoaded(showTicket, menuListBean);
                if (!menuLoaded) {
                    GameMenuListPresenter.this.menuListBean = menuListBean;
                    updateMenuHashMap();
                    // Save internal purchase flag from titleBar.
                    GameMMKVStore.getPlatformMMKVByContext(context, gamePkg).putBoolean("game_internal_purchase", GameMenuListPresenter.this.menuListBean.isInternaPurchase());
                    GameAccountManager.handlePurchaseGameToken(context, gamePkg);
                    // Tickets are stored per game by saveTicketInfo and were already handed to
                    // TicketManager in onMenuListLoaded. Clearing the list here keeps them out of
                    // the cached menu, and it also clears them on the live bean.
                    GameMenuListPresenter.this.menuListBean.setTicketActivityList(null);
                    MMKVUtils.getInstance().putString(MENU_LIST_INFO, JsonUtil.toJson(GameMenuListPresenter.this.menuListBean));
                    // Skipped when the server timestamp is 0. Example: a server time of 1,000,000
                    // ms against a local clock of 1,400,000 ms differs by 400,000, which is above
                    // the 300,000 ms (five minute) limit, so a toast is posted five seconds later
                    // with the presenter's context.
                    if (GameMenuListPresenter.this.menuListBean.timestamp != 0 && Math.abs(System.currentTimeMillis() - GameMenuListPresenter.this.menuListBean.timestamp) > 300000) {
                        WorkerThread.runDelay(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeToast(GameMenuListPresenter.this.context, "\u672c\u5730\u65f6\u95f4\u53ef\u80fd\u88ab\u4fee\u6539~", Toast.LENGTH_SHORT).show();
                            }
                        }, 5000L);
                    }
                }
                // Reached only on a request made after the first load, following an open id
                // change. The bean is not replaced then, but the tickets entry depends on the open
                // id, so the map is rebuilt.
                if (updateMenuFinally) {
                    updateMenuHashMap();
                }
                // Success ends both retry hooks: the connectivity receiver and the resume listener
                // added in registerNetworkReceiver.
                unregisterNetworkReceiver();
                GameRuntime.getInstance().removeLifecycleListener(activityListener);
                // From here on, unforced requests return early and failures no longer register
                // retries.
                menuLoaded = true;
                // Sold-out and hanging data are written on every response, unlike the menu bean.
                saveSoldOutInfo(menuListBean, pkg);
                updateHangingConfig(menuListBean);
            }
        }).request();
    }

    private void updateHangingConfig(GameMenuListBean menuListBean) {
        // Hands the server's on-hook duration threshold and flag straight to GameHangingHelper.
        GameHangingHelper.getInstance().setHangingConfig(menuListBean.getOnHookGameDurationThreshold(),
                menuListBean.isOnHookGameFlag());
    }

    /**
     * Copies the off-sale flag and related game list into a GameSoldOutBean and overwrites
     * game_sold_out_info in the per-game store with its JSON.
     */
    private void saveSoldOutInfo(GameMenuListBean menuListBean, String gamePkg) {
        GameSoldOutBean soldOutBean = new GameSoldOutBean();
        soldOutBean.offSaleWhiteFlag = menuListBean.getOffSaleWhiteFlag();
        soldOutBean.relateGameList = menuListBean.getRelateGameList();
        GameMMKVStore.getPlatformMMKVByContext(context, gamePkg).putString("game_sold_out_info", soldOutBean.toJson().toString());
    }

    /**
     * Requests the menu list again while the game activity is in the foreground.
     * Without force it is skipped when there are no ticket activities.
     */
    public void refreshMenuList(boolean force) {
        // With force off, an empty ticket list skips the request; resumeListener always calls with
        // false.
        if (!force && ListUtils.isEmpty(TicketManager.getInstance().getTicketActivities())) {
            return;
        }
        // Nothing is requested while the activity is invalid or paused.
        if (!GameRuntime.getInstance().isActivityValid() || GameRuntime.getInstance().mIsActivityPause) {
            return;
        }
        // Always forced and always without the ticket dialog; context, app id and source come from
        // GameRuntime, not from the fields set by initMenuList.
        requestMenuList(GameRuntime.getInstance().getContext(), GameRuntime.getInstance().getAppId(),
                GameRuntime.getInstance().getStartSource(), false, true);
    }

    /**
     * Runs for every successful response. It pushes server tickets into TicketManager, rebuilds
     * banners, notifies the listener, saves the time offset on the MMKV worker and may show the
     * login ticket dialog.
     */
    private void onMenuListLoaded(boolean showTicket, final GameMenuListBean menuListBean) {
        TicketManager.getInstance().setActivities(menuListBean.getTicketActivityList(), true);
        final List ticketActivities = TicketManager.getInstance().getTicketActivities();
        BannerManager.getInstance().setBanners(ticketActivities, menuListBean.getTopBannerInfoList());
        notifyMenuChanged();
        // Server minus local time, taken before the worker runs. Example: server 1,000,000 and
        // local 1,400,000 give -400,000 ms, saved as timeDeltaServerLocal.
        final long timeDelta = menuListBean.getTimestamp() - System.currentTimeMillis();
        WorkerThread.runMMKV(() -> {
            saveTicketInfo(timeDelta, ticketActivities);
        });
        // The dialog needs all of: the initial-load path, the server flag, and a valid activity
        // that is not paused.
        if (showTicket && menuListBean.isShowLoginTicket() && GameRuntime.getInstance().isActivityValid()
                && !GameRuntime.getInstance().mIsActivityPause) {
            // Only activity type 1 is checked. Its tickets with receive status 2 go into the
            // dialog, and no dialog appears when checkValid fails or no ticket matches.
            TicketActivityBean loginTicket = TicketManager.getInstance().getActivityByType(1);
            if (null != loginTicket && loginTicket.checkValid()) {
                final List<TicketItemBean> ticketData = new ArrayList<>();
                for (TicketItemBean ticketBean : loginTicket.getTicketList()) {
                    if (ticketBean.getReceiveStatus() == 2) {
                        ticketData.add(ticketBean);
                    }
                }
                if (ticketData.size() > 0) {
                    TicketRemindDialog ticketDialog = new TicketRemindDialog(GameRuntime.getInstance().getActivity(), gamePkg);
                    ticketDialog.setTicketData(ticketData, loginTicket);
                    ticketDialog.show();
                }
            }
        }

        // Removed first so repeated loads do not stack the listener, then added back only while
        // TicketManager holds activities, so later resumes call refreshMenuList(false).
        GameRuntime.getInstance().removeLifecycleListener(resumeListener);
        if (!ListUtils.isEmpty(TicketManager.getInstance().getTicketActivities())) {
            GameRuntime.getInstance().addLifecycleListener(resumeListener);
            // The check date is the server timestamp, not local time.
            TicketManager.getInstance().setCheckDate(menuListBean.getTimestamp());
        }
    }

    /**
     * Refreshes on each resume while registered; refreshMenuList itself stops when tickets are
     * gone or the activity is paused.
     */
    private LifecycleListener resumeListener = new LifecycleListener() {
        @Override
        public void onResume() {
            refreshMenuList(false);
        }
    };


    /**
     * Runs on the MMKV worker. It writes the offset to the shared store, and writes the tickets,
     * wrapped in a TicketActivityListBean, as JSON to the per-game key that initMenuList reads
     * back.
     */
    private void saveTicketInfo(long timeDelta, List ticketActivities) {
        MMKVUtils.getInstance().putLong("timeDeltaServerLocal", timeDelta);
        TicketActivityListBean ticketActivityListBean = new TicketActivityListBean();
        ticketActivityListBean.setTicketActivityList(ticketActivities);
        GameMMKVStore.getPlatformMMKVByContext(context, gamePkg).putString("ticketActivityInfo", JsonUtil.toJson(ticketActivityListBean));
    }

    /**
     * Registered only by registerNetworkReceiver and removed on success. Pause drops the network
     * receiver; resume retries without force, which registers the receiver again if the device is
     * still offline.
     */
    private LifecycleListener activityListener = new LifecycleListener() {
        @Override
        public void onResume() {
            super.onResume();
            // Retry the request on resume until the menu list has been loaded.
            if (!menuLoaded) {
                requestMenuList(context, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource(), false, false);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            unregisterNetworkReceiver();
        }
    };

    /**
     * Registers only when no receiver exists, context is non-null and the flag is clear. The
     * receiver's callback retries without force. The resume listener is removed, then added, so it
     * is never held twice. Exceptions are logged.
     */
    private void registerNetworkReceiver(final Context context, final String pkg) {
        try {
            LogUtils.info("GameMenuListPresenter", "handleRequestError");
            if (networkReceiver == null && context != null && !receiverRegistered.get()) {
                LogUtils.info("GameMenuListPresenter", "registerReceiver network");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                networkReceiver = new NetworkStateReceiver(new NetworkStateReceiver.ICallBack() {
                    @Override
                    public void callback() {
                        requestMenuList(context, pkg, GameRuntime.getInstance().getStartSource(), false, false);
                    }
                });
                GameRuntime.getInstance().removeLifecycleListener(activityListener);
                GameRuntime.getInstance().addLifecycleListener(activityListener);
                // Registered on the application context; unregisterNetworkReceiver reaches the
                // application context through the current activity.
                context.getApplicationContext().registerReceiver(networkReceiver, intentFilter);
                receiverRegistered.set(true);
            }
        } catch (Exception e) {
            LogUtils.error("GameMenuListPresenter", "handleRequestError failed!", e);
        }
    }

    /**
     * Acts only when the flag is set, an activity is current and a receiver exists. It then resets
     * both the receiver and the flag, so a later failure can register again.
     */
    private void unregisterNetworkReceiver() {
        try {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (receiverRegistered.get() && activity != null && activity.getApplicationContext() != null) {
                if (networkReceiver != null) {
                    LogUtils.info("GameMenuListPresenter", "unregisterReceiver network");
                    activity.getApplicationContext().unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                    receiverRegistered.set(false);
                }
            }
        } catch (Exception e) {
            LogUtils.error("GameMenuListPresenter", "unregisterReceiver failed!", e);
        }
    }

    /**
     * Builds a fresh map on the side and swaps it into menuItems under the lock. Any exception,
     * for example from a null context before initMenuList, is logged and leaves the previous menu
     * in place.
     */
    public void updateMenuHashMap() {
        try {
            LinkedHashMap<String, MenuItem2> map = new LinkedHashMap<>();
            // Without a server list, a fixed default order is used. It has no tickets, hanging or
            // fix entry, and a mini window entry only through the debug check below.
            if (null == menuListBean || ListUtils.isEmpty(menuListBean.getTitleBarConfigList())) {
                if (GameSpeedUp.getInstance().isSupported()) {
                    map.put(String.valueOf(R.id.menu_speed), new MenuItem2(R.id.menu_speed, context.getString(R.string.game_dialog_with_icon_speed), R.drawable.game_menu_speed));
                }
                String restartStr;
                // restartWay 1 changes only the label; the id and icon stay the same.
                if (restartWay == 1) {
                    restartStr = context.getString(R.string.flush);
                } else {
                    restartStr = context.getString(R.string.game_dialog_with_icon_restart);
                }
                map.put(String.valueOf(R.id.menu_restart), new MenuItem2(R.id.menu_restart, restartStr, R.drawable.game_menu_restart));
                if (!GameScreenUtils.isRestrictedDevice()) {
                    map.put(String.valueOf(R.id.menu_ad), new MenuItem2(R.id.menu_ad, context.getString(R.string.game_dialog_ad), R.drawable.game_menu_ad));
                }
                map.put(String.valueOf(R.id.menu_quit), new MenuItem2(R.id.menu_quit, context.getString(R.string.game_dialog_with_icon_quit), R.drawable.game_menu_exit));
                // Label and icon follow whether a shortcut for gamePkg exists when the map is
                // built, so they change only on a rebuild.
                if (ShortcutUtils.hasShortcutInstalled(context, gamePkg)) {
                    map.put(String.valueOf(R.id.menu_shortcut), new MenuItem2(R.id.menu_shortcut, context.getString(R.string.game_dialog_with_icon_shortcut_added), R.drawable.game_menu_shorcuted));
                } else {
                    map.put(String.valueOf(R.id.menu_shortcut), new MenuItem2(R.id.menu_shortcut, context.getString(R.string.game_dialog_with_icon_shortcut), R.drawable.game_menu_shorcut));
                }
                map.put(String.valueOf(R.id.menu_clear), new MenuItem2(R.id.menu_clear, context.getString(R.string.game_dialog_clear), R.drawable.game_menu_clear));
                map.put(String.valueOf(R.id.menu_feedback), new MenuItem2(R.id.menu_feedback, context.getString(R.string.game_dialog_with_icon_faq), R.drawable.game_menu_faq));
                map.put(String.valueOf(R.id.menu_home), new MenuItem2(R.id.menu_home, context.getString(R.string.game_dialog_with_icon_home), R.drawable.game_menu_home));
                map.put(String.valueOf(R.id.menu_setting), new MenuItem2(R.id.menu_setting, context.getString(R.string.game_dialog_with_icon_setting), R.drawable.game_menu_setting));
                if (!LocalVideoHelper.getInstance().isNoNetPlayGame(context) && !GameScreenUtils.isRestrictedDevice()) {
                    map.put(String.valueOf(R.id.menu_share), new MenuItem2(R.id.menu_share, context.getString(R.string.game_dialog_with_icon_share), R.drawable.game_menu_share));
                }
                if (collectEnabled) {
                    if (!collected) {
                        map.put(String.valueOf(R.id.menu_collect), new MenuItem2(R.id.menu_collect, context.getString(R.string.game_dialog_with_icon_collect), R.drawable.game_collect));
                    } else {
                        map.put(String.valueOf(R.id.menu_collect), new MenuItem2(R.id.menu_collect, context.getString(R.string.game_dialog_with_icon_cancel_collect), R.drawable.game_menu_collected));
                    }
                }
            } else {
                // Server order sets menu order, since items go into the LinkedHashMap in list
                // order. Each name takes the first keyword branch it contains. A repeated id
                // replaces the item but keeps its first position.
                for (GameMenuListBean.TitleBarConfigList menuItem : menuListBean.getTitleBarConfigList()) {
                    String name = menuItem.name;
                    // Items without a name are dropped.
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (name.contains("加速")) {
                        if (GameSpeedUp.getInstance().isSupported()) {
                            map.put(String.valueOf(R.id.menu_speed), new MenuItem2(R.id.menu_speed, context.getString(R.string.game_dialog_with_icon_speed), R.drawable.game_menu_speed));
                        }
                    } else if (name.contains("重启")||name.contains("刷新")) {
                        String restartStr;
                        if (restartWay == 1) {
                            restartStr = context.getString(R.string.flush);
                        } else {
                            restartStr = context.getString(R.string.game_dialog_with_icon_restart);
                        }
                        map.put(String.valueOf(R.id.menu_restart), new MenuItem2(R.id.menu_restart, restartStr, R.drawable.game_menu_restart));
                    } else if (name.contains("免广告")) {
                        if (!GameScreenUtils.isRestrictedDevice()) {
                            map.put(String.valueOf(R.id.menu_ad), new MenuItem2(R.id.menu_ad, context.getString(R.string.game_dialog_ad), R.drawable.game_menu_ad));
                        }
                    } else if (name.contains("退出")) {
                        map.put(String.valueOf(R.id.menu_quit), new MenuItem2(R.id.menu_quit, context.getString(R.string.game_dialog_with_icon_quit), R.drawable.game_menu_exit));
                    } else if (name.contains("添加") || name.contains("桌面")) {
                        if (ShortcutUtils.hasShortcutInstalled(context, gamePkg)) {
                            map.put(String.valueOf(R.id.menu_shortcut), new MenuItem2(R.id.menu_shortcut, context.getString(R.string.game_dialog_with_icon_shortcut_added), R.drawable.game_menu_shorcuted));
                        } else {
                            map.put(String.valueOf(R.id.menu_shortcut), new MenuItem2(R.id.menu_shortcut, context.getString(R.string.game_dialog_with_icon_shortcut), R.drawable.game_menu_shorcut));
                        }
                    } else if (name.contains("清空数据")) {
                        // The clear-data keyword gives the fix entry instead of the clear entry
                        // while FixStateRecorder reports fixing enabled.
                        if (FixStateRecorder.getInstance().isFixEnabled()) {
                            map.put(String.valueOf(R.id.menu_fix_self), new MenuItem2(R.id.menu_fix_self, context.getString(R.string.game_fix_self_service), R.drawable.game_menu_fix_self));
                        } else {
                            map.put(String.valueOf(R.id.menu_clear), new MenuItem2(R.id.menu_clear, context.getString(R.string.game_dialog_clear), R.drawable.game_menu_clear));
                        }
                    } else if (name.contains("反馈")) {
                        map.put(String.valueOf(R.id.menu_feedback), new MenuItem2(R.id.menu_feedback, context.getString(R.string.game_dialog_with_icon_faq), R.drawable.game_menu_faq));
                    } else if (name.contains("去首页")) {
                        map.put(String.valueOf(R.id.menu_home), new MenuItem2(R.id.menu_home, context.getString(R.string.game_dialog_with_icon_home), R.drawable.game_menu_home));
                    } else if (name.contains("设置")) {
                        map.put(String.valueOf(R.id.menu_setting), new MenuItem2(R.id.menu_setting, context.getString(R.string.game_dialog_with_icon_setting), R.drawable.game_menu_setting));
                    } else if (name.contains("分享")) {
                        if (!LocalVideoHelper.getInstance().isNoNetPlayGame(context) && !GameScreenUtils.isRestrictedDevice()) {
                            map.put(String.valueOf(R.id.menu_share), new MenuItem2(R.id.menu_share, context.getString(R.string.game_dialog_with_icon_share), R.drawable.game_menu_share));
                        }
                    } else if (name.contains("收藏")) {
                        if (collectEnabled) {
                            if (!collected) {
                                map.put(String.valueOf(R.id.menu_collect), new MenuItem2(R.id.menu_collect, context.getString(R.string.game_dialog_with_icon_collect), R.drawable.game_collect));
                            } else {
                                map.put(String.valueOf(R.id.menu_collect), new MenuItem2(R.id.menu_collect, context.getString(R.string.game_dialog_with_icon_cancel_collect), R.drawable.game_menu_collected));
                            }
                        }
                    } else if (name.contains("小窗") && GameStartHelper.isSmartMultiWindowSupported()) {
                        // Uses the server name and icon. When the keyword matches but
                        // isSmartMultiWindowSupported() is false, the condition fails and the name
                        // goes on to the later tests, ending as a generic item if none match.
                        map.put(String.valueOf(R.id.menu_mini), new MenuItem2(R.id.menu_mini, menuItem.name, menuItem.icon, ""));
                    } else if (name.contains("礼券")) {
                        // The link is kept even when the entry is not added below.
                        this.ticketLink = menuItem.link;
                        // The entry needs either the package checked here to be installed or a
                        // non-empty open id.
                        if (GameStartHelper.isAppInstalled(context, "com.vivo.game")
                                || !TextUtils.isEmpty(GameAccountManager.getOpenId(context))) {
                            MenuItem2 ticketsMenuItem = new MenuItem2(R.id.menu_tickets, context.getString(R.string.game_dialog_menu_item_tickets), R.drawable.game_menu_tickets);
                            ticketsMenuItem.setLink(menuItem.link);
                            map.put(String.valueOf(R.id.menu_tickets), ticketsMenuItem);
                        }
                    } else if (name.contains("挂机")){
                        // Requires API 26 or later, the enableGameHanging2 switch (default true)
                        // and a device that the foldable check does not report.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                GameConfig.getInstance().getBoolean("enableGameHanging2", true) && !GameScreenUtils.isVivoFoldable()) {
                            map.put(String.valueOf(R.id.menu_hanging), new MenuItem2(R.id.menu_hanging,
                                    menuItem.name, R.drawable.game_hanging_icon));
                        }
                    }  else {
                        //支持多种类型的menu item。
                        map.put(menuItem.name, new MenuItem2(-1, menuItem.name, menuItem.icon, menuItem.link));
                    }
                }
            }

            //调试图标，无需服务端支持
            if (DebugManager.getInstance().getIsAllGameDebug()&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 or later in debug mode, this puts in a mini window entry with a local
                // icon. It replaces any server mini entry in its position, or is added last.
                map.put(String.valueOf(R.id.menu_mini), new MenuItem2(R.id.menu_mini, "切换小窗" , R.drawable.game_menu_mini));
            }
            // Clear and refill happen under the same lock that getMenuItems takes.
            synchronized (menuItems) {
                menuItems.clear();
                menuItems.putAll(map);
            }
        } catch (Exception e) {
            LogUtils.exception("GameMenuListPresenter", "updateMenuHashMap failed", e);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setMenuChangeListener(MenuChangeListener menuChangeListener) {
        this.menuChangeListener = menuChangeListener;
    }

    /**
     * Calls the listener directly on the caller's thread.
     */
    public void notifyMenuChanged() {
        if (menuChangeListener != null) {
            menuChangeListener.onMenuChanged();
        }
    }

    public String getTicketLink() {
        return ticketLink;
    }

    /**
     * Shows or clears the red dot of every ticket activity held; the title bar reads it at its
     * next menu change (TicketManager.shouldShowRedDot).
     */
    public void setTicketRedDot(boolean show) {
        // A null list returns early, and null entries are skipped.
        List<TicketActivityBean> activities = TicketManager.getInstance().getTicketActivities();
        if (activities == null) {
            return;
        }
        for (TicketActivityBean bean : activities) {
            if (bean != null) {
                bean.setShowRedDot(show);
            }
        }
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * Enabled only when gamecollection is 1 (the default) and at least one version check passes:
     * RpkCollectbutton set to something other than -1 and accepted by shouldGotoMiniGameRpk, or
     * shouldGotoMiniGameApk with 610. Example: gamecollection 1 and no RpkCollectbutton make
     * rpkSupport false, so the apk check alone decides.
     */
    public boolean isCollectEnabled(){
        boolean enable = true;
        boolean switchEnable = GameConfig.getInstance().getInt("gamecollection", 1) == 1;

        int rpkVersion = GameConfig.getInstance().getInt("RpkCollectbutton", -1);
        boolean rpkSupport = rpkVersion != -1 && GameStartHelper.shouldGotoMiniGameRpk(rpkVersion);

        // Reads the context field, which initMenuList sets before its task calls this method.
        boolean shouldGotoMiniGame = GameStartHelper.shouldGotoMiniGameApk(context, 610);

        if (!switchEnable || (!shouldGotoMiniGame && !rpkSupport)) {
            enable = false;
        }
        return enable;
    }

    /**
     * Returns a new map taken under the lock; callers can change it freely, but its MenuItem2
     * values are the same objects the presenter holds.
     */
    public LinkedHashMap<String, MenuItem2> getMenuItems() {
        synchronized (menuItems) {
            return new LinkedHashMap<>(menuItems);
        }
    }
}
