/*
 * Keeps the runtime's record of installed games in memory, keyed by package name and also by
 * virtual package name, and mirrors each change into the local database through GamesModel and
 * into the shared GameModelProvider. The constructor subscribes to CacheStorage, so package
 * install and update events create or merge GameItem entries and reconcile virtual package
 * ownership. init loads the stored games and launch-source lists on the database worker thread,
 * and waitAppItemMapInit lets readers block briefly until that load finishes. The class also
 * fetches per-game id and key pairs with a fallback path, picks the download URL for a package,
 * records launch sources, and reports play time and task completion.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.game.config.GameConfigManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotifySettingsMMKV;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubDownloadManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.PackageListener;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.PackageUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.GamePluginInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.GameModelProvider;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsModel;
import com.vivo.hybrid.game.utils.batchcache.BatchCacheManager;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the constructor registers it as a PackageListener on CacheStorage, so
 * package events reach the callbacks below for as long as the instance lives.
 */
@SuppressWarnings("unused")
public class GameAppManager implements PackageListener {

    /**
     * Play-time values under 2000 ms are dropped by both send methods, which return before the
     * stored counter is reset.
     */
    public static final long MIN_RECORD_TIME = 2000;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static final long RECORD_TIME_NEW_5MIN = 5 * 60 * 1000;
    private static final String TAG = "GameAppManager";
    /**
     * Created lazily by getInstance and never replaced.
     */
    private static GameAppManager sAppManager;
    private Context mContext;
    public final static String SQ_ACTION_QUERYGAMECHANNELINFO = "queryGameChannelInfo";
    public static final String GAME_SQ_HELPER = "gameSQHelper";
    public static final String GAME_SQ_HELPER_ACTION = "SQAction";
    public static final String GAME_SQ_HELPER_PARAMS = "SQParams";
    private static final int BLOCK_QUEUE_WAIT_TIMEOUT = 500;
    public static final String SQ_ACTION_UPDATEGAMEADCHANNELINFO = "updateGameADChannelInfo";
    /**
     * One-shot switch: when true, the next onPackageInstalled records a last open time of 0
     * instead of now and sets it back to false.
     */
    private Boolean mCacheFlag = false;
    /**
     * Volatile so a thread calling waitAppItemMapInit sees the flag written by gameCheckout on the
     * database thread without taking a lock.
     */
    private volatile boolean mIsAppItemMapInit = false;
    /**
     * Single-slot queue used as a ready signal: gameCheckout offers one token and the first
     * waiter's poll takes it, while later callers return early through mIsAppItemMapInit.
     */
    private BlockingQueue mBlockingQueue = new ArrayBlockingQueue(1);

    /**
     * Makes init schedule the database load only the first time it is called.
     */
    private boolean mInited = false;
    /**
     * One GameItem can sit here under two keys, its real package name and its virtual package name
     * (added by updateVirtualPkg), so values() can contain the same item twice.
     */
    private final Map<String, GameItem> mGameItems = new ConcurrentHashMap<>();
    private GameModelProvider mGameModelProvider;
    /**
     * Runtime-only GameInfo per appId; it is never persisted, and calls with an empty appId are
     * ignored.
     */
    private final Map<String, GameInfo> mGameInfoMap = new ConcurrentHashMap<>();
    /**
     * In-memory copies of the stored launch-source records, filled by gameCheckout and extended by
     * addGameLaunchSource.
     */
    private List<String> mGamesLaunchByHybrid = new ArrayList<>();
    private List<String> mGamesLaunchByBrowser = new ArrayList<>();
    /**
     * 标识当前来源为 hybrid
     */
    public static final String LAUNCH_SOURCE_HYBRID = "com.vivo.hybrid";
    /**
     * 标识当前来源为浏览器
     */
    public static final String LAUNCH_SOURCE_BROWSER = "com.vivo.browser";

    /**
     * Synchronized so two threads cannot both see null and build two instances; because the
     * constructor registers the package listener, the first call also starts event delivery.
     */
    public synchronized static GameAppManager getInstance() {
        if (sAppManager == null) {
            sAppManager = new GameAppManager();
        }
        return sAppManager;
    }

    /**
     * When ObjectStore holds nothing under "GameModelProvider", mGameModelProvider stays null and
     * every provider call in this class is skipped, leaving only the local map and database
     * updated.
     */
    private GameAppManager() {
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
        CacheStorage.getInstance(mContext).addPackageListener(this);
        mGameModelProvider = (GameModelProvider) ObjectStore.getInstance().get("GameModelProvider");
    }

    /**
     * Returns at once; the load runs on the database worker, so callers that read the map right
     * after init should call waitAppItemMapInit first.
     */
    public void init() {
        if (mInited) return;
        mInited = true;
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                gameCheckout();
            }
        });
    }

    /**
     * Loads all stored games and both launch-source lists, merging them into the in-memory fields,
     * then marks the map ready and releases a waiting thread.
     */
    public void gameCheckout() {
        final Map<String, GameItem> apps = GamesModel.queryAllGamesSync(mContext);
        if (apps != null && apps.size() != 0) {
            // putAll overwrites any entry already added for the same key before the load finished.
            mGameItems.putAll(apps);
        }
        List<String> gamesLaunchByHybrid = GameLaunchSourceModel.queryGameLaunchSource(mContext, LAUNCH_SOURCE_HYBRID);
        if (gamesLaunchByHybrid != null && gamesLaunchByHybrid.size() > 0) {
            mGamesLaunchByHybrid.addAll(gamesLaunchByHybrid);
        }
        List<String> gamesLaunchByBrowser = GameLaunchSourceModel.queryGameLaunchSource(mContext, LAUNCH_SOURCE_BROWSER);
        if (gamesLaunchByBrowser != null && gamesLaunchByBrowser.size() > 0) {
            mGamesLaunchByBrowser.addAll(gamesLaunchByBrowser);
        }

        // The flag is set before the token is offered, so a thread woken by the token, or one
        // checking the flag later, finds the collections filled.
        mIsAppItemMapInit = true;
        mBlockingQueue.offer(1);
    }

    /**
     * Reads from the provider rather than the local map and returns null when there is no
     * provider, unlike getLocalGameItems.
     */
    public List<GameItem> getGameItems() {
        if (mGameModelProvider != null) {
            return mGameModelProvider.getGameItems();
        }
        return null;
    }

    /**
     * A fresh list copied from the map; changing it does not affect the map, and an item stored
     * under both a real and a virtual key appears twice.
     */
    public List<GameItem> getLocalGameItems() {
        List<GameItem> items = new ArrayList<>();
        items.addAll(mGameItems.values());
        return items;
    }

    /**
     * Waits at most 500 ms; on timeout or interrupt it returns without an error, so the caller may
     * still see a partly filled map.
     */
    public void waitAppItemMapInit() {
        if (mIsAppItemMapInit) {
            return;
        }
        try {
            mBlockingQueue.poll(BLOCK_QUEUE_WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.d(TAG, "waitAppItemMapInit fail", e);
        }
    }


    /**
     * Provider lookup, which can differ from getGameItem's local map lookup; null when no provider
     * is set.
     */
    public GameItem getGameItemFromAppManager(String appId) {
        if (mGameModelProvider != null) {
            return mGameModelProvider.getGameItem(appId);
        }
        return null;
    }

    /**
     * The three GameInfo accessors all treat a null or empty appId as a no-op, returning null or
     * doing nothing.
     */
    public GameInfo getGameInfo(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return mGameInfoMap.get(appId);
    }

    public GameInfo removeGameInfo(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return mGameInfoMap.remove(appId);
    }

    public void updateGameInfo(String appId, GameInfo info) {
        if (TextUtils.isEmpty(appId) || info == null) {
            return;
        }
        mGameInfoMap.put(appId, info);
    }

    /**
     * The key may be a real or a virtual package name, since updateVirtualPkg stores the item
     * under both.
     */
    public GameItem getGameItem(String pkg) {
        return mGameItems.get(pkg);
    }

    /**
     * Same lookup as getGameItem, against the local map.
     */
    public GameItem getGameItemFromGameModel(String pkg) {
        return mGameItems.get(pkg);
    }

    /**
     * Resolves a virtual name in two steps: the map entry stored under that virtual key, then the
     * MMKV mapping written by updateVirtualPkg, defaulting to the input. Example: for virtual "v1"
     * not yet in the map but saved earlier as "v1" to "com.a", the result is "com.a"; a
     * non-virtual name comes back unchanged.
     */
    public String getRealNameByVirtualPkg(String pkg) {
        if (!GameVirtualPkgManager.getInstance().isVirtualPkg(pkg)) {
            return pkg;
        }
        GameItem item = getGameItem(pkg);
        if (item != null) {
            return item.getPackageName();
        }
        return MMKVUtils.getInstance().getString(pkg, pkg);
    }

    /**
     * Taken from the provider item, not the local map; 0 when the provider or item is missing.
     */
    public long getLastOpenTime(String pkg) {
        GameItem item = getGameItemFromAppManager(pkg);
        long lastOpenTime = 0;
        if (item != null) {
            lastOpenTime = item.getLastOpenTime();
        }
        return lastOpenTime;
    }

    /**
     * Defaults to also clearing the fix backup.
     */
    public void deleteGameItem(String pkg) {
        deleteGameItem(pkg, true);
    }

    /**
     * Does nothing when the package is not in the local map, even if the provider still has it.
     * Otherwise it removes the entry from the map, database and provider, and then clears
     * notification settings.
     */
    public void deleteGameItem(String pkg, boolean deleteFaq) {
        if (getGameItem(pkg) != null) {
            GameItem item = getGameItem(pkg);
            mGameItems.remove(pkg);
            GamesModel.deleteAppItem(mContext, item);
            if (mGameModelProvider != null) {
                mGameModelProvider.deleteGameItem(pkg);
            }
            // Marking the game uninstalled in the batch cache, killing its live process and
            // clearing the fix backup happen only in the main process; other processes only drop
            // the stored data.
            if (ProcessUtils.isMainProcess(mContext)) {
                BatchCacheManager.getInstance().markGameUninstalled(pkg);
                GameAliveManager.getInstance().killGameIfAlive(mContext, pkg);
                if (deleteFaq) {
                    FixStateRecorder.getInstance().clearFixBackup(mContext, pkg);
                }
            }
            NotifySettingsMMKV.deleteSettingByPkg(mContext, pkg);
        }
    }

    /**
     * Replaces the stored item with the given object as a whole, without merging, while keeping
     * the last open time from the provider. It writes to the provider, then the database, then the
     * map, then reconciles the virtual name.
     */
    public void updateGameItem(String pkg, GameItem gameItem) {
        if (gameItem != null && !TextUtils.isEmpty(pkg)) {
            try {
                // Copies the provider's last open time so an item built elsewhere does not reset
                // it.
                gameItem.setLastOpenTime(getLastOpenTime(pkg));
                LogUtils.logInfo(TAG, "updateGameItem gameItem:" + gameItem.toJson());
                if (mGameModelProvider != null) {
                    mGameModelProvider.updateGameItem(pkg, new JSONObject(gameItem.toJson()));
                }
                GamesModel.updateGameItem(mContext, gameItem);
                mGameItems.put(pkg, gameItem);
                // An empty old virtual name skips the process-kill step in updateVirtualPkg, so
                // only the new virtual name is claimed.
                updateVirtualPkg(pkg, gameItem, "");
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
        }
    }

    /**
     * First, if the game's virtual name changed from a still-valid old one, the process running
     * under the old name is killed. Then, if the game has a virtual name, any other game holding
     * that key loses its virtual name and is saved, and the key plus the MMKV virtual-to-real
     * mapping point at this game. Example: game A moves from "v1" to "v2", which game B held; v1's
     * process is killed, B's virtual name becomes "", and "v2" maps to A. Any exception is logged
     * and swallowed.
     */
    private void updateVirtualPkg(String appId, GameItem gameItem, String oldVirtualPkg) {
        try {
            if (!TextUtils.isEmpty(oldVirtualPkg) && !TextUtils.equals(oldVirtualPkg, gameItem.getVirtualPackageName()) && GameVirtualPkgManager.getInstance().isVirtualPkg(oldVirtualPkg)) {
                LogUtils.logInfo(TAG, "appId:" + appId + " gameItem:" + gameItem.getVirtualPackageName() + "kill oldVirtualPkg:" + oldVirtualPkg);
                ProcessUtils.killGameProcess(mContext, oldVirtualPkg);
            }
            if (gameItem != null && !TextUtils.isEmpty(gameItem.getVirtualPackageName())) {
                GameItem oldGame = mGameItems.get(gameItem.getVirtualPackageName());
                // Only a different game is stripped; the same game under its own virtual key is
                // simply overwritten below.
                if (oldGame != null && !TextUtils.equals(oldGame.getPackageName(), appId)) {
                    oldGame.setVirtualPackageName("");
                    GamesModel.updateGameItem(mContext, oldGame);
                    mGameItems.put(oldGame.getPackageName(), oldGame);
                }
                mGameItems.put(gameItem.getVirtualPackageName(), gameItem);
                // The MMKV entry lets getRealNameByVirtualPkg resolve the name when the map has no
                // entry for it.
                MMKVUtils.getInstance().putString(gameItem.getVirtualPackageName(), gameItem.getPackageName());
            }
        } catch (Exception e) {
            LogUtils.logVerbose(TAG, "updateVirtualPkg failed", e);
        }
    }

    /**
     * Rejects an empty appId with a log; otherwise hands off to the distribution manager with its
     * boolean argument set to false.
     */
    public void scheduleInstall(String appId, Source source) {
        if (TextUtils.isEmpty(appId)) {
            LogUtils.logWtf(TAG, "scheduleInstall, appId is null!");
            return;
        }
        GameDistributionManager.getInstance().scheduleInstall(appId, source, false);
    }

    /**
     * onPackageInstalled unboxes this value, so it has to be non-null.
     */
    public void setCacheFlag(Boolean cacheFlag) {
        mCacheFlag = cacheFlag;
    }

    /**
     * Merges the incoming item into the cached one through update() and returns the cached
     * instance, or the argument itself when nothing was cached; returns null for a missing item or
     * package name. The provider's last open time is kept, and the old virtual name is passed on
     * so a changed one is cleaned up.
     */
    public GameItem updateGameItem(GameItem gameItem) {
        if (gameItem == null || TextUtils.isEmpty(gameItem.getPackageName())) {
            return null;
        }

        String pkg = gameItem.getPackageName();
        GameItem cacheItem = getGameItem(pkg);
        String oldVirtualPkg = "";
        if (cacheItem == null) {
            cacheItem = gameItem;
        } else {
            oldVirtualPkg = cacheItem.getVirtualPackageName();
            cacheItem.update(gameItem);
        }
        try {
            cacheItem.setLastOpenTime(getLastOpenTime(pkg));
            LogUtils.logInfo(TAG, "updateGameItem cacheItem:" + cacheItem.toJson());
            if (mGameModelProvider != null) {
                mGameModelProvider.updateGameItem(pkg, new JSONObject(cacheItem.toJson()));
            }
            GamesModel.updateGameItem(mContext, cacheItem);
            mGameItems.put(pkg, cacheItem);
            updateVirtualPkg(pkg, cacheItem, oldVirtualPkg);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "updateGameItem ", e);
        }
        return cacheItem;
    }

    /**
     * Same merge-and-save path as updateGameItem(GameItem), except that the last open time is not
     * copied from the provider, so the value left after the merge is what gets saved.
     */
    public GameItem updateGameItemFromHuchuan(GameItem gameItem) {
        if (gameItem == null || TextUtils.isEmpty(gameItem.getPackageName())) {
            return null;
        }

        String pkg = gameItem.getPackageName();
        GameItem cacheItem = getGameItem(pkg);
        String oldVirtualPkg = "";
        if (cacheItem == null) {
            cacheItem = gameItem;
        } else {
            oldVirtualPkg = cacheItem.getVirtualPackageName();
            cacheItem.update(gameItem);
        }
        try {
            LogUtils.logInfo(TAG, "updateGameItem cacheItem:" + cacheItem.toJson());
            if (mGameModelProvider != null) {
                mGameModelProvider.updateGameItem(pkg, new JSONObject(cacheItem.toJson()));
            }
            GamesModel.updateGameItem(mContext, cacheItem);
            mGameItems.put(pkg, cacheItem);
            updateVirtualPkg(pkg, cacheItem, oldVirtualPkg);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "updateGameItem ", e);
        }
        return cacheItem;
    }

    /**
     * With no local item, readiness is just whether CacheStorage holds the package. With an item,
     * it also needs the item installed, no pending update, and an empty new package name.
     */
    public boolean isAppReady(String appId) {
        GameItem gameItem = getGameItem(appId);
        boolean appReady = CacheStorage.getInstance(mContext).hasCache(appId);
        if (gameItem == null) {
            return appReady;
        }

        boolean hasUpdate = gameItem.hasUpdate();
        // Offline, meaning a connection type of 0 or below, a pending update is ignored. Example:
        // cached, installed, hasUpdate true and no network gives ready = true.
        if (NetUtils.getConnectionType(mContext) <= 0) {
            hasUpdate = false;
        }
        return appReady && gameItem.isInstalled() && !hasUpdate
                && TextUtils.isEmpty(gameItem.getNewPackageName());
    }

    /**
     * Skips null and card packages and uses the AppInfo read from CacheStorage rather than the
     * argument; it returns when the cache has none. The item is then created or merged, stamped,
     * persisted, and its server info is requested.
     */
    @Override
    public void onPackageInstalled(String appId, AppInfo appInfo) {
        LogUtils.logWarning(TAG, "onPackageInstalled, appId = " + appId);
        if (appId == null) {
            return;
        }
        if (PackageUtils.isCardPackage(appId)) {
            return;
        }
        AppInfo appInfoFromCache = null;
        Cache cache =
                CacheStorage.getInstance(mContext).getCache(appId);
        if (cache != null) {
            appInfoFromCache = cache.getAppInfo();
        }
        if (appInfoFromCache == null) {
            return;
        }
        GameItem appItem = mGameItems.get(appId);
        LogUtils.logWarning(TAG, "appItem:" + appItem);
        String oldVirtualPkg = "";
        if (appItem == null) {
            appItem = GameItem.generateGameItem(appInfoFromCache, true);
        } else {
            oldVirtualPkg = appItem.getVirtualPackageName();
            // A fresh install clears the pending-update mark before the cached AppInfo is merged
            // in.
            appItem.setHasUpdate(false);
            appItem.update(appInfoFromCache, true);
        }
        if (appItem != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Consumes the one-shot flag, so only this install gets a last open time of 0.
            if (mCacheFlag) {
                mCacheFlag = false;
                appItem.setLastOpenTime(0L);
            } else {
                appItem.setLastOpenTime(currentTimeMillis);
            }
            // Install time is set to now on every install event, even when the last open time was
            // zeroed.
            appItem.setInstallTime(currentTimeMillis);
            try {
                if (mGameModelProvider != null) {
                    mGameModelProvider.updateGameItem(appId, new JSONObject(appItem.toJson()));
                }
                mGameItems.put(appId, appItem);
                GamesModel.updateGameItem(mContext, appItem);
                updateVirtualPkg(appId, appItem, oldVirtualPkg);
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
            // Requested after the save, so it runs even if JSON serialisation failed above.
            GameUpdateManager.getInstance().getGameServerInfo(mContext, appId);
        }
    }

    /**
     * Like onPackageInstalled, but it keeps the provider's last open time, leaves the install time
     * alone, and does not request server info.
     */
    @Override
    public void onPackageUpdated(String appId, AppInfo appInfo) {
        LogUtils.logWarning(TAG,
                "onPackageUpdated, appId = " + appId + appInfo);
        if (appId == null) {
            return;
        }
        if (PackageUtils.isCardPackage(appId)) {
            return;
        }
        Cache cache = CacheStorage.getInstance(mContext)
                .getCache(appId);
        AppInfo appInfoFromCache = null;
        if (cache != null) {
            // Refreshes the cache's AppInfo first, so the merge below uses the updated package
            // data rather than a stale copy.
            cache.updateAppInfo();
            appInfoFromCache = cache.getAppInfo();
        }
        if (appInfoFromCache == null) {
            return;
        }
        GameItem appItem = mGameItems.get(appId);
        String oldVirtualPkg = "";
        if (appItem == null) {
            appItem = GameItem.generateGameItem(appInfoFromCache, true);
        } else {
            oldVirtualPkg = appItem.getVirtualPackageName();
            appItem.setHasUpdate(false);
            appItem.update(appInfoFromCache, true);
        }

        if (appItem != null) {
            try {
                appItem.setLastOpenTime(getLastOpenTime(appId));
                LogUtils.logInfo(TAG, "updateGameItem onPackageUpdated:" + appItem.toJson());
                if (mGameModelProvider != null) {
                    mGameModelProvider.updateGameItem(appId, new JSONObject(appItem.toJson()));
                }
                mGameItems.put(appId, appItem);
                GamesModel.updateGameItem(mContext, appItem);
                updateVirtualPkg(appId, appItem, oldVirtualPkg);
            } catch (JSONException e) {
                LogUtils.logError(TAG, "updateGameItem ", e);
            }
        }
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void onPackageRemoved(String appId) {
        if (PackageUtils.isCardPackage(appId)) {
        }
    }

    /**
     * Gets the id and key pair; through requestHybridVivoId it may be called with empty values,
     * while the server path calls it only with a non-empty pair.
     */
    public interface VivoIdCallback {

        void onVivoIdRequested(String vivoId, String vivoKey);
    }

    /**
     * When config "enableGameRpkServer" (default true) is off, it goes straight to the provider
     * path. Otherwise it loads the pair from the server with "rpkPkg" = appId, and any failure,
     * empty result or incomplete pair falls back to requestHybridVivoId.
     */
    public void requestVivoId(final String appId, final VivoIdCallback callback) {
        // 配置关闭时直接走hybridServer
        if (!GameConfigManager.getInstance().getBoolean("enableGameRpkServer", true)) {
            requestHybridVivoId(appId, callback);
            return;
        }
        LogUtils.logInfo(TAG, "GameServer requestVivoId...");
        NetDataLoader<String[]> loader = new AutoRetryDataLoader<String[]>(
                mContext, 0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("rpkPkg", appId);
        loader.load("https://quickgame.example/api/engine/rpk/key", params, new JsonResultParser<String[]>() {
            @Override
            public String[] parse(JSONObject jsonObject) throws JSONException {
                // getJSONObject throws JSONException when "value" is absent or not an object; the
                // parse returns null unless both "appId" and "appKey" are non-empty.
                JSONObject dataObj = jsonObject.getJSONObject("value");
                if (dataObj != null) {
                    String vivoId = dataObj.optString("appId");
                    String vivoKey = dataObj.optString("appKey");
                    if (!TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(vivoKey)) {
                        return new String[]{vivoId, vivoKey};
                    }
                }
                return null;
            }
        }, new DataLoader2.LoadCallback<String[]>() {
            @Override
            public void onSuccess(LoadResult<String[]> result) {
                // The API report is sent as a success as soon as the load succeeds, before the
                // payload is checked.
                GameApiReport.apiReport(appId, true, "getAPPid", "0");
                // A null callback also goes to the fallback path, which still saves a returned
                // pair into the stored item.
                if (callback == null || result == null) {
                    // 返回为空切换到hybridServer获取vivoId获取
                    requestHybridVivoId(appId, callback);
                    return;
                }
                final String[] vivoId = result.getData();
                // 返回数据不完整时切换到hybridServer获取vivoId
                if (vivoId == null || vivoId.length != 2
                        || TextUtils.isEmpty(vivoId[0]) || TextUtils.isEmpty(vivoId[1])) {
                    requestHybridVivoId(appId, callback);
                    return;
                }
                final String vivoAppId = vivoId[0];
                final String vivoAppKey = vivoId[1];
                // The caller is notified first; saving the pair happens afterwards on
                // ExecutorThread and only when the game is already in the local map.
                callback.onVivoIdRequested(vivoAppId, vivoAppKey);
                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameItem item = GameAppManager.getInstance().getGameItem(appId);
                        if (item == null) {
                            return;
                        }

                        item.setVivoId(vivoAppId, vivoAppKey);
                        // The two-argument overload saves the whole item and keeps the provider's
                        // last open time.
                        GameAppManager.getInstance().updateGameItem(appId, item);
                    }
                });
            }

            @Override
            public void onFailure(LoadResult<String[]> result) {
                // server返回异常状态吗时也切换到hybridServer来获取vivoId
                requestHybridVivoId(appId, callback);
            }
        });
    }

    /**
     * Does nothing when there is no provider, in which case the callback is never invoked. The
     * provider's result is passed to the callback even when empty, but only a complete pair is
     * saved into the item.
     */
    public void requestHybridVivoId(final String appId, final VivoIdCallback callback) {
        LogUtils.logInfo(TAG, "GameServer retry requestHybridVivoId hybridServer...");
        if (mGameModelProvider == null) {
            return;
        }
        mGameModelProvider.requestVivoId(appId, new VivoIdCallback() {

            @Override
            public void onVivoIdRequested(final String vivoId, final String vivoKey) {
                if (callback != null) {
                    callback.onVivoIdRequested(vivoId, vivoKey);
                }
                if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
                    return;
                }

                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        GameItem item = GameAppManager.getInstance().getGameItem(appId);
                        if (item == null) {
                            return;
                        }

                        item.setVivoId(vivoId, vivoKey);
                        GameAppManager.getInstance().updateGameItem(appId, item);
                    }
                });
            }
        });
    }

    /**
     * Starts from the item's download URL and returns "" when there is none. For type 3 with
     * subpackages, the "main" subpackage's src is used when it exists. For types 4 or 5, a
     * non-empty plugin main src is used. Example: type 4 with no plugin info returns the plain
     * download URL.
     */
    public String getRpkDownloadUrl(GameItem gameItem) {
        if (gameItem == null || TextUtils.isEmpty(gameItem.getDownloadUrl())) {
            return "";
        }
        String srcDownloadUrl = gameItem.getDownloadUrl();
        int rpkUrlType = gameItem.getRpkUrlType();
        final List<SubpackageInfo> subPackages = gameItem.getSubpackageInfo();
        if (rpkUrlType == 3 && !ListUtils.isEmpty(subPackages)) {
            SubpackageInfo mainPkgInfo = SubpackageInfo.getTargetSubpackage(subPackages, "main");
            if (mainPkgInfo != null) {
                srcDownloadUrl = mainPkgInfo.getSrc();
            }
        }
        GamePluginInfo gamePluginInfo = gameItem.getGamePluginInfo();
        if ((rpkUrlType == 4 || rpkUrlType == 5)
                && gamePluginInfo != null && !TextUtils.isEmpty(gamePluginInfo.getMainSrc())) {
            srcDownloadUrl = gamePluginInfo.getMainSrc();
        }
        return srcDownloadUrl;
    }

    /**
     * Sets the channel on the local runtime, then sends an IPC request carrying the action and a
     * JSON string holding appId and channelInfo, without a result callback.
     */
    public void updateADChannelInfo(String appId, String channelInfo) {
        GameRuntime.getInstance().setChannelInfo(channelInfo);

        Request request = new Request(GAME_SQ_HELPER);
        request.addParam(GAME_SQ_HELPER_ACTION, SQ_ACTION_UPDATEGAMEADCHANNELINFO);
        JSONObject params = new JSONObject();

        try {
            params.put("appId", appId);
            params.put("channelInfo", channelInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.addParam(GAME_SQ_HELPER_PARAMS, params.toString());
        // Falls back to the runtime's current activity as the IPC context when no application
        // context was obtained.
        if (mContext == null) {
            mContext = GameRuntime.getInstance().getActivity();
        }
        Hybrid.execute(mContext, request, null);
    }

    /**
     * Reads straight from the database on each call, with no in-memory cache.
     */
    public String queryGameChannelInfo(String appId) {
        return GamesModel.queryGameChannelInfo(mContext, appId);
    }

    /**
     * Only the hybrid and browser sources are added to the in-memory lists, while any source
     * string is persisted. Example: "other" is stored in the database but appears in neither list.
     */
    public void addGameLaunchSource(String appId, String launchSource) {
        if (LAUNCH_SOURCE_HYBRID.equals(launchSource)) {
            mGamesLaunchByHybrid.add(appId);
        } else if (LAUNCH_SOURCE_BROWSER.equals(launchSource)) {
            mGamesLaunchByBrowser.add(appId);
        }
        GameLaunchSourceModel.addGameLaunchSource(mContext, appId, launchSource);
    }

    /**
     * Both getters return the field itself, so changes a caller makes to the list show up here.
     */
    public List<String> getGamesLaunchByBrowser() {
        return mGamesLaunchByBrowser;
    }

    public List<String> getGamesLaunchByHybrid() {
        return mGamesLaunchByHybrid;
    }

    /**
     * Queries the database on each call, unlike getGamesLaunchByHybrid, which returns the
     * in-memory list.
     */
    public List<String> queryGamesLaunchByHybrid() {
        return GameLaunchSourceModel.queryGameLaunchSource(mContext, LAUNCH_SOURCE_HYBRID);
    }

    public List<String> getGamesLaunchBySource(String launchSource) {
        return GameLaunchSourceModel.queryGameLaunchSource(mContext, launchSource);
    }

    public List<String> getAllGamesLaunchSource() {
        return GameLaunchSourceModel.queryAllGameLaunchSource(mContext);
    }

    /**
     * 获取所有安装的游戏中未被记录过启动来源的游戏
     *
     * @return 未启动过的游戏包名列表
     */
    public List<String> getAllNotLaunchGames() {
        // Returns an empty list on any exception or when no games are in the map.
        List<String> notLaunchGame = new ArrayList<>();
        try {
            List<GameItem> installedGames = new ArrayList<>(mGameItems.values());
            // Sorted with the oldest last open time first, and maxNum 0 keeps every item.
            List<GameItem> allInstalledApps = sortByTime(installedGames, 0, true);
            if (ListUtils.isEmpty(allInstalledApps)) {
                return notLaunchGame;
            }
            // Fetched once from the database; each game's package name is then checked against
            // this whole list.
            List<String> allLaunchedApps = getAllGamesLaunchSource();
            for (GameItem game : allInstalledApps) {
                String pkgName = game.getPackageName();
                if (!ListUtils.isEmpty(allLaunchedApps) && allLaunchedApps.contains(pkgName)) {
                    // 说明已经被记录过启动来源
                    continue;
                }
                notLaunchGame.add(pkgName);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getAllNotLaunchGames failed", e);
        }
        return notLaunchGame;
    }

    /**
     * 获取所有安装的游戏是否为无网游戏并且分包全部下载完成的游戏
     *
     * @return 断网游戏列表
     */
    public List<String> getAllNoNetGames() {
        // Lists games whose per-game MMKV flag "is_no_net_game" is true and whose subpackages are
        // all ready, with the most recently opened first; an exception ends the scan with the
        // games found so far.
        List<String> noNetGames = new ArrayList<>();
        try {
            List<GameItem> installedGames = new ArrayList<>(mGameItems.values());
            List<GameItem> allInstalledApps = sortByTime(installedGames, 0, false);
            for (GameItem apps : allInstalledApps) {
                String pkgName = apps.getPackageName();
                boolean isNoNetGame = GameMMKVStore.getPlatformMMKVByContext(mContext, pkgName)
                        .getBoolean("is_no_net_game", false);
                if (isNoNetGame && GameSubDownloadManager.getInstance().isAllSubPkgReady(mContext, apps)) {
                    noNetGames.add(pkgName);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getAllNotLaunchGames failed", e);
        }
        return noNetGames;
    }

    /**
     * 按最近打开时间排序
     *
     * @param allApps      待排序的游戏列表
     * @param maxNum       返回的最大数量，小于等于 0 时返回全部
     * @param sortReverse  为 true 时从小到大排序，否则从大到小（最近的在前）
     * @return 排序后的新列表，allApps 为 null 时返回 null
     */
    private List<GameItem> sortByTime(List<GameItem> allApps, int maxNum, final boolean sortReverse) {
        // Sorts the given list in place, so both callers pass a copy of the map values, then
        // returns a new list holding everything or the first maxNum items. Example: 5 items with
        // maxNum 3 gives the first 3; maxNum 10 gives all 5.
        List<GameItem> sortAps = null;
        if (allApps != null) {
            Collections.sort(allApps, new Comparator<GameItem>() {
                @Override
                public int compare(GameItem g1, GameItem g2) {
                    final long time1;
                    final long time2;
                    if (!sortReverse) {
                        //倒序排列
                        time1 = g2.getLastOpenTime();
                        time2 = g1.getLastOpenTime();
                    } else {
                        time1 = g1.getLastOpenTime();
                        time2 = g2.getLastOpenTime();
                    }
                    // Compares the longs directly instead of returning their difference as an int,
                    // which could overflow for large time gaps.
                    return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
                }
            });
            if (maxNum <= 0) {
                sortAps = new ArrayList<>(allApps);
            } else {
                int listLength = maxNum > allApps.size() ? allApps.size() : maxNum;
                sortAps = new ArrayList<GameItem>(allApps.subList(0, listLength));
            }
        }
        return sortAps;
    }


    /**
     * 通过 IPC 获取最近游戏列表，对当前游戏以外仍有未上报时长记录的游戏补报游戏时长
     *
     * @param context
     * @param currentGamePkg 当前运行的游戏包名
     */
    public void reportHistoryGameTime(final Context context, final String currentGamePkg) {
        // Asks the host over IPC for up to 10 recent games. On code 0 it parses them on
        // ExecutorThread, skipping the current game and empty ids, and sends any stored play time
        // whose game has been closed long enough.
        Request request = new Request("getRecentGameList");
        request.addParam("count", 10);
        Hybrid.execute(context, request, new Hybrid.Callback() {
            @Override
            public void callback(final int code, final String responseJson) {
                //0 success
                if (code == 0) {
                    ExecutorThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.logInfo(TAG, "responseJson:" + responseJson);
                            try {
                                JSONArray jsonArray = new JSONArray(responseJson);
                                JSONObject jsonObject;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    String appId = jsonObject.optString("package_name");
                                    if (TextUtils.isEmpty(appId) || TextUtils.equals(currentGamePkg, appId)) {
                                        continue;
                                    }
                                    long reportTime = GameMMKVStore.getPlatformMMKVByContext(context, appId)
                                            .getLong("mmkv_vgame_time_used", 0L);

                                    long lastOpenTime = jsonObject.optLong("last_open_time", 0L);
                                    // A last open time in the future gives an elapsed time of 0,
                                    // so that entry is always skipped by the check below.
                                    long timeSinceLastOpen = lastOpenTime < System.currentTimeMillis()
                                            ? System.currentTimeMillis() - lastOpenTime : 0L;
                                    // Example: with 60000 ms stored and the game opened 50 s ago,
                                    // 50000 < 70000 and it is skipped; opened 2 minutes ago,
                                    // 120000 >= 70000 and the time is reported. A last open time
                                    // of 0 always reports.
                                    if (lastOpenTime != 0L && timeSinceLastOpen < 10000L + reportTime) {
                                        // 距上次打开的时间未超出已记录时长 10s 以上时不补报
                                        continue;
                                    }
                                    if (reportTime > 0L) {
                                        LogUtils.logInfo(TAG, "RecorderTimer TimeUsed sendOldTime time : " + reportTime + " appId:" + appId);
                                        // No traffic is passed, and the time is marked as appended
                                        // and effective.
                                        sendAndResetTimeUsed(context, appId, reportTime, 0L, true, true);
                                    }
                                    long reportTimeNew = GameMMKVStore.getPlatformMMKVByContext(context, appId)
                                            .getLong("mmkv_vgame_time_used_new", 0L);
                                    if (reportTimeNew > 0L) {
                                        LogUtils.logInfo(TAG, "RecorderTimer TimeUsed sendOldTime timeNew : " + reportTimeNew + " appId:" + appId);
                                        sendAndResetTimeUsedNew(context, appId, reportTimeNew, true, true);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.logError(TAG, "RecorderTimer responseJson failed", e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上报与重置记时功能
     * 1 上报 游戏时长数据
     * <p>
     * 2 更新个人中心游戏时长缓存数据
     *
     * @param context    上下文
     * @param packageName 包名
     * @param timeUsed   游戏时长 单位是毫秒
     */
    public void sendAndResetTimeUsed(Context context, String packageName, long timeUsed, long flowBytes,
                                     boolean isAppend, boolean isEffective) {

        // Times under 2000 ms and a null context return early with the stored counter untouched.
        if (timeUsed < MIN_RECORD_TIME) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            // The counter is zeroed before anything is sent, so an exception later in this block
            // leaves it at zero without a report.
            GameMMKVStore.getPlatformMMKVByContext(context, packageName).putInt("mmkv_vgame_time_used", 0);

            Source curSource = GameDistributionManager.getInstance().getInstallSource(packageName);
            String source = curSource != null ? curSource.getPackageName() : "";
            String channel = curSource != null ? curSource.getType() : "";
            Map<String, String> dataMap = new HashMap<>();
            // Duration is sent in whole seconds, truncated: 125900 ms becomes "125".
            dataMap.put("duration", Long.toString(timeUsed / 1000));
            dataMap.put("package", packageName);
            dataMap.put("source_pkg", source);
            dataMap.put("source_type", channel);
            dataMap.put("is_effective", isEffective ? "1" : "0");
            dataMap.put("type", "0");
            String openid = GameAccountManager2.getInstance(context).getOpenid2();
            dataMap.put("openid", openid);
            dataMap.put("is_append", isAppend ? "1" : "0");
            // The flow field is included only for non-zero traffic.
            if (flowBytes != 0) {
                dataMap.put("flow", Long.toString(flowBytes));
            }
            GameReportHelper.reportSingle(context, "00002|068", dataMap, false);
            // On Wi-Fi the traffic goes into the first traffic slot of the statistics update;
            // otherwise it goes into the second.
            if (NetworkUtils.isWifiConnected(context)) {
                GameStatisticsModel.update(context, packageName, timeUsed, flowBytes,
                        0L);
            } else {
                GameStatisticsModel.update(context, packageName, timeUsed, 0,
                        flowBytes);
            }
            // 累计当天游戏时长，用于广告控制
            GameAdControlMmkvStore.getInstance().setOneDayGameTime(context, timeUsed, packageName);
            LogUtils.logInfo(TAG, "RecorderTimer sendAndResetTimeUsed time params:" + dataMap.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "RecorderTimer sendAndResetTimeUsed failed!", e);
        }
    }

    /**
     * 上报与重置记时功能
     * 上报 游戏时长数据
     *
     * @param context    上下文
     * @param packageName 包名
     * @param timeUsed   游戏时长 单位是毫秒
     */
    public void sendAndResetTimeUsedNew(Context context, String packageName, long timeUsed, boolean isAppend,
                                        boolean isEffective) {
        // Same gate and reset order as sendAndResetTimeUsed, but it uses the "_new" counter and a
        // different event id, never sends flow, and skips the statistics and daily ad-control
        // updates.
        if (timeUsed < MIN_RECORD_TIME) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            GameMMKVStore.getPlatformMMKVByContext(context, packageName).putInt("mmkv_vgame_time_used_new", 0);

            Source curSource = GameDistributionManager.getInstance().getInstallSource(packageName);
            String source = curSource != null ? curSource.getPackageName() : "";
            String channel = curSource != null ? curSource.getType() : "";
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("duration", Long.toString(timeUsed / 1000)); // 单位是 秒
            dataMap.put("package", packageName);
            dataMap.put("source_pkg", source);
            dataMap.put("source_type", channel);
            dataMap.put("is_effective", isEffective ? "1" : "0");
            dataMap.put("type", "0");
            String openid = GameAccountManager2.getInstance(context).getOpenid2();
            dataMap.put("openid", openid);
            dataMap.put("is_append", isAppend ? "1" : "0");
            GameReportHelper.reportSingle(context, "00608|068", dataMap, false);
            LogUtils.logInfo(TAG, "RecorderTimer sendAndResetTimeUsedNew time params:" + dataMap.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "RecorderTimer sendAndResetTimeUsed failed!", e);
        }
    }

    /**
     * Does nothing when any argument is null or empty. Otherwise it posts the account openId and
     * token, package, hybrid source constant and task type; the response carries no data and
     * success or failure is only logged.
     */
    public void reportTaskComplete(Context context, String pkgName, String taskType) {
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(taskType)) {
            return;
        }

        HashMap<String, String> postParams = new HashMap<>();
        // 增加相关参数
        postParams.put("openId", GameAccountManager.getOpenId(context));
        postParams.put("vivoToken", GameAccountManager.getVivoToken(context));
        postParams.put("pkgName", pkgName);
        postParams.put("from", GameAppManager.LAUNCH_SOURCE_HYBRID);
        postParams.put("taskType", taskType);

        HttpClientFactory.create(context)
                .params(postParams)
                .usePost(true)
                .url("https://quickgame.example/api/quickgame/goldCoin/completeTicketTask")
                .parseType(NullDataBean.class)
                .callback(new SimpleRequestCallback<NullDataBean>() {
                    @Override
                    public void onRequestFinish(NullDataBean response) {
                        LogUtils.logInfo(TAG, "loadGameMenuListInfo success");
                    }

                    @Override
                    public void onRequestError(int errorCode, String errorMsg) {
                        LogUtils.logWtf(TAG, "reportTaskComplete fail");
                    }

                }).execute();
    }
}
