/*
 * Keeps an in-memory registry of quick apps, keyed by package name, that mirrors what AppsModel
 * stores and what CacheManager2 has cached, and carries each app's update, launch and exit state.
 * The lazy singleton registers itself as a cache listener on first getInstance.
 * scheduleInitialCheck then loads stored items on a worker thread, merges them with cache entries
 * and marks the registry initialized, which waitForInit waits for. Later cache callbacks,
 * update-check results and launch or exit calls change items in the map and write them through
 * AppsModel, and the paths that add or remove apps also call scheduleUpdateJob. Per-run data (pid,
 * visited pages, source) lives in separate maps from launch until onAppOutOfFront or
 * reportAppVisit clears it.
 */
package com.vivo.hybrid.main.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.data.WorkNetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.card.GameCardUpdateManager;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.adapter.AppInfoParser;
import com.vivo.hybrid.main.apps.update.AppUpdateJobService;
import com.vivo.hybrid.main.apps.update.AppUpdateManager;
import com.vivo.hybrid.main.apps.update.UpdateAppItem2;
import com.vivo.hybrid.main.appwidget.WidgetCarouselManager;
import com.vivo.hybrid.main.event.RemoveAppItemEvent;
import com.vivo.hybrid.main.push.PushUtils;
import com.vivo.hybrid.main.remote.response.CacheAppResponse;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.AppsModel;
import com.vivo.hybrid.main.storage.NotifySettingsModel;
import com.vivo.hybrid.util.PlatformProcessUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.brivirel.cache.AppCacheListener;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.game.util.AppTypeChecker;
import org.brivirel.config.VersionConfig;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.DistributionStore;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.brivirel.launch.AppRegistry;
import org.brivirel.runtime.Runtime;
import org.brivirel.source.AppSource;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the AppItemRepository that update-check results are written into and as the cache
 * listener for install and update events.
 */
public class AppManager implements AppItemRepository, AppCacheListener {
    private static final String TAG = "AppManager";

    private static AppManager sInstance = null;

    /**
     * Set on the first scheduleInitialCheck call, so later calls return at once and loading runs
     * only once per instance.
     */
    private boolean checkScheduled = false;
    /**
     * The registry, keyed by package name; getAppItemMap hands out this live map, so callers see
     * later changes.
     */
    private final Map<String, AppItem> appItems = new ConcurrentHashMap<>();
    /**
     * Process id of each running app, set at launch and removed when the app leaves the front;
     * getPid answers -1 for an absent app.
     */
    private Map<String, Integer> pids = new ConcurrentHashMap<>();
    /**
     * Page counts from updateVisitPages, read into the exit report and then dropped.
     */
    private Map<String, Integer> visitPages = new ConcurrentHashMap<>();
    private Map<String, AppSource> appSources = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<AppStateListener> appStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last update timestamp of at most five packages; putting a sixth evicts the least
     * recently used one.
     */
    private LruCache<String, Long> updateTimes = new LruCache<>(5);
    /**
     * Milliseconds since the last update check after which needsForceCheck answers true.
     */
    private int forceCheckInterval;

    /**
     * Only stored and returned by setUpdateType and getUpdateType.
     */
    private int updateType = 0;
    // whether has initialized app items or not
    private volatile boolean initialized = false;
    /**
     * Capacity one: loadAppItems offers a single token that lets a thread blocked in waitForInit
     * return before its timeout.
     */
    private BlockingQueue initQueue = new ArrayBlockingQueue(1);
    private Handler mainHandler;
    private Context context;

    private AppManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        context = Runtime.getInstance().getContext();
        // Registers this instance, an AppCacheListener, with CacheManager2.
        CacheManager2.getInstance(context).addListener(this);
        // Days from the forceCheckStepDay setting, default 1, turned into milliseconds: 1 day
        // gives 86,400,000.
        forceCheckInterval =
                24 * 60 * 60 * 1000 * ConfigManager2.getInstance(context).getInt("forceCheckStepDay", 1);
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls build one instance only.
     */
    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    /**
     * Loads the registry on ScheduleWorker, then, if a callback is given, calls onReady on the
     * main thread after a random delay. Calls after the first are ignored, their callbacks
     * included.
     */
    public void scheduleInitialCheck(ReadyCallback readyCallback) {
        if (checkScheduled) {
            return;
        }

        checkScheduled = true;

        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                loadAppItems();
                if (readyCallback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readyCallback.onReady();
                        }
                    }, randomDelay());
                }
            }

            // Uniform delay below the salt setting in minutes: the default 5 gives 300,000 ms, so
            // the wait falls in [0, 300000) ms.
            private long randomDelay() {
                long salt =
                        ConfigManager2.getInstance(context).getInt("salt", 5) * 60 * 1000L;
                return (long) (Math.random() * salt);
            }
        });
    }

    /**
     * A copy of the current values, so changes to the returned list do not reach the registry.
     */
    public List<AppItem> getAppItemList() {
        List<AppItem> appItems = new ArrayList<>();
        appItems.addAll(this.appItems.values());
        return appItems;
    }

    public Map<String, AppItem> getAppItemMap() {
        return appItems;
    }

    /**
     * 从本地缓存获取所有的game的JSONObject
     */
    public List<JSONObject> getGameItemsJsonList() {
        // Only items whose isGame is true are turned into JSON; an item whose toLocalJson text
        // does not parse is logged and left out.
        List<JSONObject> gameItemsJson = new ArrayList<>();
        JSONObject gameItemJsonObject;
        Map<String, AppItem> appItemMap = getAppItemMap();
        if (null == appItemMap) {
            return null;
        }
        for (Map.Entry<String, AppItem> entry : appItemMap.entrySet()) {
            final AppItem appItem = entry.getValue();
            if (appItem == null) {
                continue;
            }
            Logger.debug(TAG, "getGameItemsJson appItem " + appItem.getPackageName() + " isGame " + appItem.isGame());
            if (appItem.isGame()) {
                try {
                    gameItemJsonObject = new JSONObject(appItem.toLocalJson());
                    gameItemsJson.add(gameItemJsonObject);
                } catch (JSONException e) {
                    Logger.verbose(TAG, "getGameItemsJson ", e);
                }
            }
        }
        return gameItemsJson;
    }

    /**
     * Returns the JSON of any stored item, game or not; null when the package is unknown or its
     * local JSON fails to parse.
     */
    public JSONObject getGameItemJson(String pkgName) {
        final AppItem appItem;
        JSONObject gameItemJsonObject = null;
        Map<String, AppItem> appItemMap = getAppItemMap();
        if (null == appItemMap) {
            return null;
        }
        appItem = appItemMap.get(pkgName);
        if (appItem == null) {
            return null;
        }
        Logger.debug(TAG, "getGameItemsJson appItem " + appItem.getPackageName() + " isGame " + appItem.isGame());
        try {
            gameItemJsonObject = new JSONObject(appItem.toLocalJson());
        } catch (JSONException e) {
            Logger.verbose(TAG, "getGameItemsJson ", e);
        }
        return gameItemJsonObject;
    }

    @Override
    public AppItem getAppItem(String appId) {
        // Empty or null ids answer null without touching the map, which matters because
        // ConcurrentHashMap rejects null keys.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return appItems.get(appId);
    }

    /**
     * Answers 0 both for unknown and for not-installed apps.
     */
    public int getVersionCode(String packageName) {
        AppItem info = getAppItem(packageName);
        return info != null && info.isInstalled() ? info.getVersionCode() : 0;
    }


    /**
     * 判断应用是否已缓存好，可以使用
     * 没有 AppItem 时看缓存是否存在；
     * 否则需已安装、无可用更新（无网络时不算）、版本不低于配置的最低版本，且没有 newPackageName
     */
    public boolean isAppReady(String packageName) {
        AppItem item = getAppItem(packageName);
        if (item == null) {
            // Without an item, readiness rests only on whether the cache holds the package.
            return CacheManager2.getInstance(context).hasCache(packageName);
        } else {
            boolean updateFlag = item != null && item.isUpdateAvailable();

            // With no connection (type 0 or less) a pending update does not block readiness, so an
            // offline app with a pending update can still count as ready.
            updateFlag = (NetUtils.getConnectionType(context) > 0) ? updateFlag : false;

            // 配置了最低版本号且应用当前版本低于它时，版本无效
            int minCode  = VersionConfig.getInstance().getMinVersionCode(packageName);
            // A minCode of 0 or below means no floor; with minCode 120, version 118 is invalid and
            // 120 is valid.
            boolean isVersionValid = (minCode <= 0 || item.getVersionCode() >= minCode);

            if ((item != null && item.isInstalled() && !updateFlag && isVersionValid && TextUtils.isEmpty(item.getNewPackageName()))) {
                return true;
            } else {
                Logger.info(TAG, "isAppReady  false appId:" + packageName + "appItem\uff1a" + item
                        + " updateFlag;" + updateFlag + " isVersionValid:" + isVersionValid);
                return false;
            }
        }
    }

    /**
     * Compares wall-clock time with the item's last check: with the default one-day interval, a
     * check made 25 hours ago gives true and one made an hour ago gives false. Unknown packages
     * give false.
     */
    public boolean needsForceCheck(String packageName) {
        AppItem item = getAppItem(packageName);
        if (item != null) {
            long lastCheckUpdateTime = item.getLastCheckUpdateTime();
            if (System.currentTimeMillis() - lastCheckUpdateTime > forceCheckInterval) {
                // 离上次检查更新的时间超过了配置值，需要强制检查更新
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the install to DistributionManager; an empty id is logged and dropped.
     */
    public void scheduleInstall(String appId, AppSource appSource) {
        if (TextUtils.isEmpty(appId)) {
            Logger.error(TAG, "scheduleInstall, appId is null!");
            return;
        }
        DistributionManager.getInstance().scheduleInstall(appId, appSource, false);
    }

    public void scheduleInstallWithPath(String appId, AppSource source, String filePath) {
        if (TextUtils.isEmpty(appId)) {
            Logger.error(TAG, "scheduleInstall, appId is null!");
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            // Everything from the first '?' is dropped, so the page "/a?x=1" becomes "/a". An
            // empty path is passed on unchanged.
            String[] paths = filePath.split("\\?");
            filePath = paths[0];
        }
        DistributionManager.getInstance().scheduleInstall(appId, filePath, source, false);
    }

    /**
     * Stored items are merged with cache entries: a cached package with no stored item gets a new
     * item, a stored one is refreshed from its AppInfo, and only new or changed items are written
     * back. Cache entries without AppInfo are skipped.
     */
    private void loadAppItems() {
        // step 1: load saved app items
        Map<String, AppItem> cacheAppItems = AppsModel.queryAllApps(context);
        if (cacheAppItems == null) {
            Logger.debug(TAG, "checkout cacheItems is null!");
            cacheAppItems = new HashMap<>();
        }
        // step 2: merge with cache entries
        List<AppItem> toUpdateAppItems = new ArrayList<>();
        List<CacheEntry> cacheEntries = CacheManager2.getInstance(context).getCacheEntries();
        if (cacheEntries != null) {
            for (CacheEntry entry : cacheEntries) {
                AppInfo info = entry.getAppInfo();
                if (info == null) {
                    continue;
                }
                AppItem appItem = cacheAppItems.get(info.getPackageName());
                if (appItem == null) {
                    appItem = AppItem.createFromInfo(info, true);
                    if (appItem != null) {
                        cacheAppItems.put(appItem.getPackageName(), appItem);
                        toUpdateAppItems.add(appItem);
                    }
                } else {
                    boolean changed = appItem.updateFromInfo(info, true);
                    if (changed){
                        toUpdateAppItems.add(appItem);
                    }
                }

                // An item still lacking an icon URL triggers an asynchronous server lookup, which
                // may finish after this method returns.
                if ((appItem != null) && TextUtils.isEmpty(appItem.getIconUrl())) {
                    Logger.debug(TAG, "fill AppItem:" + appItem.getPackageName());
                    fillServerIcon(appItem);
                }
            }
        }
        // The map is filled before initialized is set and the token offered, so a thread released
        // by waitForInit finds every loaded item.
        appItems.putAll(cacheAppItems);
        initialized = true;
        initQueue.offer(1);

        scheduleUpdateJob(false);

        // step 3: try to update app items
        int size = toUpdateAppItems.size();
        Logger.info(TAG, "checkout, toUpdateSize = " + size);
        if (size > 0) {
            // Written back after the registry is published, so readers do not wait for storage.
            AppsModel.updateAppItems(context, new ArrayList<AppItem>(toUpdateAppItems));
        }
    }

    /**
     * Blocks for at most 500 ms and then returns whether or not loading finished, so callers must
     * still cope with a missing item. The single token wakes one waiter; once initialized is true,
     * later calls return at once.
     */
    public void waitForInit() {
        if (initialized) {
            return;
        }
        try {
            initQueue.poll(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.warn(TAG, "waitAppItemMapInit fail", e);
        }
    }

    /**
     * Requests the package's server record with rpkId -1. When the answer carries an icon URL, it
     * is copied into the given item and persisted; failures are only logged.
     */
    public void fillServerIcon(final AppItem appItem) {
        DataLoader2<AppItem> loader = new WorkNetDataLoader<>(context);
        Map<String, String> params = new HashMap<>(); // 请求服务端app信息时一个接口传入多个参数的方法
        params.put("rpkPkg", appItem.getPackageName());
        params.put("rpkId", String.valueOf(-1));
        loader.load(ApiUrls.downloadUrl, params, new AppInfoParser(), new DataLoader2.LoadCallback<AppItem>() {
            @Override
            public void onSuccess(LoadResult<AppItem> result) {
                AppItem serverAppItem = result.getData();
                if (serverAppItem != null && !TextUtils.isEmpty(serverAppItem.getIconUrl())) {
                    appItem.setIconUrl(serverAppItem.getIconUrl());
                    AppsModel.updateAppItem(context, appItem);
                }
            }

            @Override
            public void onFailure(LoadResult<AppItem> result) {
                Logger.warn(TAG, "fill server icon failed", result.getError());
            }
        });
    }

    /**
     * Ignores empty ids and times of zero or less. Rank 0 is set on the in-memory item, while the
     * launch time is persisted even when the item is not in the map.
     */
    private void updateLastUsedTime(String appId, long lastuseTime) {
        if (TextUtils.isEmpty(appId) || lastuseTime <= 0) {
            return;
        }
        AppItem item = getAppItem(appId);
        if (item != null) {
            item.setLastUseTime(lastuseTime);
            item.setRank(0);
        }
        AppsModel.updateAppLaunchTime(context, appId, lastuseTime);
    }

    /**
     * Here isExternalPkg is stored as the update-available flag. Storage is written only when that
     * flag or the update type differs from the item's, so repeating an equal result writes
     * nothing.
     */
    @Override
    public void checkUpdates(UpdateAppItem2 updateAppItem, boolean isExternalPkg) {
        if ((updateAppItem == null) || TextUtils.isEmpty(updateAppItem.packageName)) {
            return;
        }
        AppItem item = getAppItem(updateAppItem.packageName);
        if (item == null) {
            return;
        }
        if (isExternalPkg != item.isUpdateAvailable() || item.getUpdateAppType() != updateAppItem.updateAppType) {
            item.setUpdateAvailable(isExternalPkg);
            Logger.info(TAG, "updateAppItem hasUpdate " + isExternalPkg + ", item.updateAppType = "
                    + updateAppItem.updateAppType + ", curUpType = " + item.getUpdateAppType()
                    + ", pkg = " + item.getPackageName());
            item.setUpdateAppType(updateAppItem.updateAppType);
            AppsModel.updateAppUpdateState(context, updateAppItem.packageName, isExternalPkg, updateAppItem.updateAppType);
        }
    }

    // 批量更新
    public void updateAppsBatch(int checkUpdateType, List<String> checkedPkgs, ArrayList<UpdateAppItem2> updateApps,
                                long timeStart) {
        // 更新所有已检查应用列表中应用最近一次检查更新的时间
        if ((checkedPkgs != null) && (checkedPkgs.size() > 0)) {
            // Check times are set in memory only for packages present in the map; the storage call
            // below receives the whole list.
            for (String pkg : checkedPkgs) {
                AppItem item = getAppItem(pkg);
                if (item != null) {
                    item.setLastCheckUpdateTime(timeStart);
                }
            }
        }
        // 更新所有可更新应用的状态
        final Map<String, UpdateAppItem2> updateAppMap;
        if ((updateApps == null) || updateApps.isEmpty()) {
            updateAppMap = null;
        } else {
            updateAppMap = new HashMap<>();
            ArrayList<String> updateAppArrays = new ArrayList<>();
            for (UpdateAppItem2 updateAppItem : updateApps) {
                if ((updateAppItem == null) || TextUtils.isEmpty(updateAppItem.packageName)) {
                    continue;
                }
                AppItem item = getAppItem(updateAppItem.packageName);
                if (item == null) {
                    continue;
                }
                // An update with no new package name is skipped when the item already shows an
                // update of the same type; an entry with a new package name always marks the item
                // again.
                if (TextUtils.isEmpty(updateAppItem.newPackageName)) {
                    if (item.isUpdateAvailable() && (item.getUpdateAppType() == updateAppItem.updateAppType)) {
                        continue;
                    }
                } else {
                    item.setNewPackageName(updateAppItem.newPackageName);
                }
                item.setUpdateAvailable(true);
                item.setUpdateAppType(updateAppItem.updateAppType);
                item.setCheckUpdateType(checkUpdateType);
                updateAppMap.put(updateAppItem.packageName, updateAppItem);
                updateAppArrays.add(updateAppItem.packageName);
            }
            // Sent whenever updateApps is non-empty, even if every entry was skipped and the list
            // is empty.
            sendUpdateAppListBroadcast(updateAppArrays);

        }
        // 更新存储中的信息
        AppsModel.updateAppCheckTimes(context, checkedPkgs, updateAppMap, timeStart, checkUpdateType);
    }

    // 单个更新
    public void updateSingleApp(int checkUpdateType, String checkPkg, UpdateAppItem2 updateAppItem, long timeStart) {
        // Unknown packages change nothing. The check time is set in memory first, but it reaches
        // storage only through updateAppCheckTime, which runs only when updateAppItem is present.
        AppItem item = getAppItem(checkPkg);
        if (item == null) {
            return;
        }
        // 更新检查更新状态时间
        item.setLastCheckUpdateTime(timeStart);
        // 更新 是否 有可用的更新
        if (updateAppItem != null){
            // An entry with an empty package name still updates float button style and screen
            // adapter, but marks no update and sends no broadcast.
            if (!TextUtils.isEmpty(updateAppItem.packageName)) {
                if (!TextUtils.isEmpty(updateAppItem.newPackageName)) {
                    item.setNewPackageName(updateAppItem.newPackageName);
                }
                item.setUpdateAvailable(true);
                item.setUpdateAppType(updateAppItem.updateAppType);
                item.setCheckUpdateType(checkUpdateType);
                ArrayList<String> updateAppArrays = new ArrayList<>();
                updateAppArrays.add(updateAppItem.packageName);
                sendUpdateAppListBroadcast(updateAppArrays);
            }
            // 更新浮动按钮样式和屏幕适配
            if (updateAppItem.floatButton != item.getFloatButtonStyle()) {
                item.setFloatButtonStyle(updateAppItem.floatButton);
            }
            if (updateAppItem.screenAdapter != item.getScreenAdapter()) {
                item.setScreenAdapter(updateAppItem.screenAdapter);
            }
            // 更新存储中的信息
            AppsModel.updateAppCheckTime(context, checkPkg, updateAppItem, timeStart, checkUpdateType);
        } else {
            Logger.info(TAG, "null of updateAppItem");
        }
    }

    @Override
    public void registerUpdateCallback(UpdateAppItem2 updateAppItem) {
        // Delegates to checkUpdate using the entry's own package name.
        checkUpdate(updateAppItem.packageName, updateAppItem);
    }

    @Override
    public void checkUpdate(String packageName, UpdateAppItem2 updateAppItem) {
        if ((updateAppItem == null) || TextUtils.isEmpty(packageName)) {
            return;
        }
        AppItem item = getAppItem(packageName);
        if (item == null) {
            return;
        }
        // Nothing is persisted unless applyNewPackageName returns true.
        if (!item.applyNewPackageName(updateAppItem.toJson())) {
            return;
        }
        Logger.info(TAG, "updateAppItem packageName = " + packageName + ", curUpType = " + item.getUpdateAppType());
        item.setUpdateAppType(updateAppItem.updateAppType);
        AppsModel.updateAppItem(context, item);
    }

    /**
     * A new package is added as given and an update job is scheduled. A known one is merged in
     * place, so the returned object is the one held in the map. Either way the result is saved;
     * null items or empty names give null.
     */
    public AppItem putAppItem(AppItem appItem) {
        if (appItem == null || TextUtils.isEmpty(appItem.getPackageName())) {
            return null;
        }
        final String packageName = appItem.getPackageName();
        AppItem curItem = getAppItem(packageName);
        if (curItem == null) {
            appItems.put(packageName, appItem);
            scheduleUpdateJob(false);
            curItem = appItem;
        } else {
            curItem.mergeFrom(appItem);
        }
        AppsModel.updateAppItem(context, curItem);
        return curItem;
    }

    public void removeAppItem(AppItem appItem) {
        if (appItem == null) {
            return;
        }
        uninstallApp(appItem.getPackageName());
    }

    /**
     * A broadcast carrying the package name goes out first. The item leaves the map and the game
     * records only if it was there, while notify settings, the distribution record, storage, the
     * widget carousel and the removal event are handled in every case, with item possibly null.
     */
    public void uninstallApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent("PLUGIN_UNINSTALL_PKG_BROADCAST");
        intent.putExtra("UNINSTALL_PKG_EXTRA_KEY", packageName);
        context.sendBroadcast(intent);

        AppItem item = getAppItem(packageName);
        if (item != null) {
            appItems.remove(packageName);
            scheduleUpdateJob(false);
            GameAppManager.getInstance().deleteGameItem(packageName);
        }

        NotifySettingsModel.scheduleDeleteNotifySettings(context, packageName);

        DistributionStore.getInstance().removeApp(context, packageName);
        AppsModel.deleteAppItem(context, item);
        WidgetCarouselManager.getInstance(context).onAppLaunched(item, true,
                false);
        EventBus.getDefault().post(new RemoveAppItemEvent(packageName));
    }

    public void deleteCacheEntry(Context context, String packageName) {
        AppsModel.removeRpkConfig(context.getApplicationContext(), packageName);
    }

    /**
     * Saves the id and key only when both are non-empty and the item exists; returns the item
     * found, which may be unchanged or null.
     */
    private AppItem updateAppInfo(String packageName, String vivoId, String key) {
        AppItem appItem = getAppItem(packageName);
        if (appItem != null && !TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(key)) {
            appItem.setVivoInfo(vivoId, key);
            AppsModel.updateAppItem(context, appItem);
        }
        return appItem;
    }

    /**
     * Each launch starts a check of this app with check type 4, a check of all apps from source
     * and a game card check. It then records the time and pid and tells the listeners. The widget
     * carousel is told only for installed items.
     */
    public void onAppLaunched(String appId, long time, int pid, boolean flag_alwaysOn) {
        // 快应用启动时，检查当前应用是否有可用的更新，只检查当前应用。
        AppUpdateManager.getInstance(context).checkSingleAppUpdate(4,
                appId, time, flag_alwaysOn, null);
        // step update last used time
        updateLastUsedTime(appId, time);
        // 检查所有应用是否有可用的更新
        AppUpdateManager.getInstance(context).checkUpdateFromSource(4, null);

        // 游戏卡片更新
        GameCardUpdateManager.getInstance(context).checkUpdate("onHybridAppLaunched");

        // step app pid
        pids.put(appId, pid);
        // The listeners sit in a CopyOnWriteArrayList, so one added or removed during this loop
        // does not disturb it.
        for (AppStateListener listener : appStateListeners) {
            listener.onHybridAppLaunched(appId, time, pid);
        }

        // 对于卡片位置进行重绘
        AppItem appItem = getAppItem(appId);
        if (appItem != null && appItem.isInstalled()) {
            WidgetCarouselManager.getInstance(context).onAppLaunched(appItem, false,
                    false);
        }
    }

    /**
     * Fetches an id and key pair for the package. The callback, if any, receives both strings, or
     * null and null when the request fails or the answer lacks either value. A successful pair is
     * also saved on the item.
     */
    public void requestVivoId(final String packageName, final VivoIdCallback callback) {
        NetDataLoader<String[]> loader = new NetDataLoader<>(context);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", packageName);
        final JsonResultParser<String[]> parser = new JsonResultParser<String[]>() {

            @Override
            public String[] parse(JSONObject resultJson) throws JSONException {
                final JSONObject value = resultJson.getJSONObject("value");
                if (value != null) {
                    String appId = value.optString("appId");
                    String key = value.optString("appKey");
                    // Both appId and appKey must be non-empty; otherwise the parser yields null
                    // and the callback gets nulls.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(key)) {
                        return new String[]{appId, key};
                    }
                }
                return null;
            }
        };
        loader.load("https://api.example/interfaces/rpk/key", params, parser, new DataLoader2.LoadCallback<String[]>() {
            @Override
            public void onSuccess(LoadResult<String[]> result) {
                // The report is sent with status 0 on success and 1 on failure, before the
                // callback runs.
                GameApiReport.apiReport(packageName, true, "getAPPid", "0");
                if (callback != null) {
                    if ((result != null) && (result.getData() != null)) {
                        String[] data = result.getData();
                        // This parser yields either null or two elements, so every parsed pair
                        // passes this length check.
                        if (data.length == 2) {
                            updateAppInfo(packageName, data[0], data[1]);
                            callback.onVivoIdRequested(data[0], data[1]);
                            return;
                        }
                    }
                    callback.onVivoIdRequested(null, null);
                }
            }

            @Override
            public void onFailure(LoadResult<String[]> result) {
                GameApiReport.apiReport(packageName, false, "getAPPid", "1");
                if (callback != null) {
                    callback.onVivoIdRequested(null, null);
                }
            }
        });
    }

    public interface VivoIdCallback {
        void onVivoIdRequested(String appId, String key);
    }

    public interface ReadyCallback {
        void onReady();
    }

    @Override
    public void onPackageInstalled(String packageName, AppInfo info) {
        Logger.info(TAG, "onPackageInstalled, appId = " + packageName);

        if (packageName == null) {
            return;
        }
        // Games and game cards return here without touching the registry.
        if (AppTypeChecker.isGame(packageName) || GameCardUtils.isGameCard(packageName)) {
            // 小游戏和游戏卡片不处理
            return;
        }
        CacheEntry entry = CacheManager2.getInstance(context).getCacheEntry(packageName);
        // The info passed in is replaced by the cache entry's own AppInfo; no entry, or an entry
        // without info, ends the call.
        info = entry != null ? entry.getAppInfo() : null;
        if (info == null) return;

        AppItem appItem = appItems.get(packageName);
        if (appItem != null) {
            // 安装后将 更新提示复位
            appItem.setUpdateAvailable(false);
            // The changed result of updateFromInfo is not needed here, since the item is saved
            // below in any case.
            appItem.updateFromInfo(info, true);
        } else {
            appItem = AppItem.createFromInfo(info, true);
        }

        // Set when the install came from a pre-cache task; such an item gets last use time 0
        // instead of now.
        boolean preCacheState = false;

        try {
            AppSource appSource = DistributionManager.getInstance().getInstallSource(packageName);
            if (appSource != null) {
                // The install source's extras tell a normal pre-cache task from the other
                // pre-cache type. Any exception in this block, such as a NumberFormatException
                // from a missing or non-numeric app_type, is logged, and the install goes on with
                // preCacheState as set so far.
                String cache_task_type = appSource.getExtras().get("cache_task_type");
                if (!TextUtils.isEmpty(cache_task_type)) {
                    if (cache_task_type.equals(CacheAppResponse.CacheTaskType.TYPE_NORMAL)) {
                        // 如果是普通的预缓存包
                        Logger.info(TAG, "HYBRID_PRECACHE onPackageInstalled preCache, appId = " + packageName);
                        preCacheState = true;
                        // The package joins the stored set of pre-cache hits before the result is
                        // reported with code 1.
                        Set<String> preCacheHitFlags = AppPrefs.getPreCacheHitFlags(context);
                        preCacheHitFlags.add(packageName);
                        AppPrefs.setPreCacheHitFlags(context, preCacheHitFlags);
                        CacheAppResponse.rpkPreCacheResult(context, packageName,
                                appItem != null ? appItem.getVersionName() : null, 1);
                    } else if (cache_task_type.equals(CacheAppResponse.CacheTaskType.TYPE_JOVI)) {
                        // 如果是Jovi预缓存包
                        preCacheState = true;
                        String appType = appSource.getExtras().get("app_type");
                        CacheAppResponse.cacheResult(context, packageName, Integer.parseInt(appType), 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "HYBRID_PRECACHE pre cache onPackageInstalled error.", e);
        }

        if (appItem != null) {
            long now = System.currentTimeMillis();
            if (preCacheState) {
                appItem.setLastUseTime(0);
            } else {
                appItem.setLastUseTime(now);
            }
            // Rank 1 on install. The launch path sets 0, and the exit paths read the rank and
            // reset it to -1.
            appItem.setRank(1);
            appItem.setInstallTime(now);
            appItem.setLastCheckUpdateTime(now);  // 安装升级后应直接更新检查更新的时间
            // Put into the map because a new item may have been created above when none existed.
            appItems.put(appItem.getPackageName(), appItem);
            AppsModel.updateAppItem(context, appItem);
            scheduleUpdateJob(false);
            // 刷新卡片显示
            WidgetCarouselManager.getInstance(context).onAppLaunched(appItem, false, true);
        }
    }

    /**
     * Same filtering and item refresh as onPackageInstalled, but the item is saved before the
     * pre-cache check. Use time, install time and rank are left alone, and only the normal
     * pre-cache type is reported.
     */
    @Override
    public void onPackageUpdated(String packageName, AppInfo info) {
        Logger.info(TAG, "onPackageUpdated, appId = " + packageName);

        if (packageName == null) {
            return;
        }
        if (AppTypeChecker.isGame(packageName) || GameCardUtils.isGameCard(packageName)) {
            // 小游戏和游戏卡片不处理
            return;
        }
        CacheEntry entry = CacheManager2.getInstance(context).getCacheEntry(packageName);
        info = entry != null ? entry.getAppInfo() : null;
        if (info == null) return;

        AppItem appItem = appItems.get(packageName);
        if (appItem != null) {
            // 更新后将 更新提示复位
            appItem.setUpdateAvailable(false);
            appItem.updateFromInfo(info, true);
        } else {
            appItem = AppItem.createFromInfo(info, true);
        }

        if (appItem != null) {
            appItems.put(appItem.getPackageName(), appItem);
            AppsModel.updateAppItem(context, appItem);
            scheduleUpdateJob(false);
        }

        try {
            AppSource appSource = DistributionManager.getInstance().getInstallSource(packageName);
            if (appSource != null) {
                String cache_task_type = appSource.getExtras().get("cache_task_type");
                if (!TextUtils.isEmpty(cache_task_type)
                        && cache_task_type.equals(CacheAppResponse.CacheTaskType.TYPE_NORMAL)) {
                    // 如果是普通的预缓存包
                    Logger.info(TAG, "HYBRID_PRECACHE onPackageUpdated preCache, appId = " + packageName);
                    Set<String> preCacheHitFlags = AppPrefs.getPreCacheHitFlags(context);
                    preCacheHitFlags.add(packageName);
                    AppPrefs.setPreCacheHitFlags(context, preCacheHitFlags);
                    CacheAppResponse.rpkPreCacheResult(context, packageName,
                            appItem != null ? appItem.getVersionName() : null, 1);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "HYBRID_PRECACHE pre cache onPackageUpdated error.", e);
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (AppTypeChecker.isGame(packageName)) {
        }
    }

    public void addAppStateListener(AppStateListener listener) {
        appStateListeners.add(listener);
    }

    public void removeAppStateListener(AppStateListener listener) {
        appStateListeners.remove(listener);
    }

    @Override
    public void onAppEvent(String appId, AppInstallType eventType, int state) {

    }

    /**
     * Callbacks run on whatever thread calls onAppLaunched or onAppOutOfFront.
     */
    public interface AppStateListener {
        void onHybridAppLaunched(String appId, long time, int pid);

        void onHybridAppOutOfFront(String appId, long time, int pid);
    }

    /**
     * Overwrites the app's count, so the latest value is the one reported on exit.
     */
    public void updateVisitPages(String appId, int num) {
        Logger.debug(TAG, "onVisitPagesChanged visitPagesNum=" + num);
        visitPages.put(appId, num);
    }

    /**
     * Listeners are told first, then the exit is reported and the per-run state cleared.
     */
    public void onAppOutOfFront(final String appId, final long time, long launchTime, int tempRank, int pid,
                                boolean duration, int appType, String launchSource,
                                String launchId, String appSource) {
        for (AppStateListener listener : appStateListeners) {
            listener.onHybridAppOutOfFront(appId, time, pid);
        }

        AppItem item = getAppItem(appId);
        long foreDuration = 0;
        int versionCode = 0;
        if (item != null) {
            // A tempRank of -1 falls back to the item's rank, and a launchTime of 0 or less falls
            // back to its last use time. With rank 1, launch 4,000 and time 10,000, foreDuration
            // is 6,000; if the rank is still -1, foreDuration is time itself.
            tempRank = (-1 == tempRank) ? item.getRank() : tempRank;
            launchTime = (launchTime <= 0) ? item.getLastUseTime() : launchTime;
            foreDuration = (-1 != tempRank) ? time - launchTime : time;
            versionCode = item.getVersionCode();
            // The rank is reset to -1 after it was read, as reportAppVisit also does.
            item.setRank(-1);
        }
        ReportHelper2.reportAppExit(appId, getAppSource(appId), foreDuration, time, launchTime, getVisitPagesNum(appId),
                versionCode, tempRank, appType, launchSource, launchId, appSource);

        // Cleared only after the report, since getAppSource and getVisitPagesNum above read these
        // maps.
        clearAppRuntimeState(appId);

        PushUtils.recordDayUseDuration(context, appId, foreDuration);
    }

    /**
     * Returns a long, with -1 when no pid was recorded or it was already cleared on exit.
     */
    public long getPid(String appId) {
        if (pids != null && pids.size() > 0) {
            Integer pid = pids.get(appId);
            if (pid != null) {
                return pid;
            }
        }
        Logger.debug(TAG, "Failed to get the pid of the rpk running foreground.");
        return -1;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are listed, or null.
     * A null interface enumeration throws NullPointerException, which is caught like
     * SocketException.
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress inetAddress;
            NetworkInterface networkInterface;
            Enumeration<InetAddress> ipAddr;
            while (networkInterfaces.hasMoreElements()) {
                networkInterface = networkInterfaces.nextElement();
                ipAddr = networkInterface.getInetAddresses();
                while (ipAddr.hasMoreElements()) {
                    inetAddress = ipAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Logger.warn(TAG, "getIP failed,", e);
        } catch (NullPointerException e1) {
            Logger.warn(TAG, "getIP failed,", e1);
        }
        return null;
    }

    /**
     * Drops the three per-run entries of one app; an app with no entries is unaffected.
     */
    private void clearAppRuntimeState(String appId) {
        visitPages.remove(appId);
        appSources.remove(appId);
        pids.remove(appId);
    }

    public void setAppSource(String appId, AppSource appSource) {
        appSources.put(appId, appSource);
    }

    private int getVisitPagesNum(String appId) {
        if (visitPages != null && visitPages.size() > 0) {
            Logger.debug(TAG, "getVisitPagesNum appId=" + appId + ",num=" + String.valueOf(visitPages.get(appId)));
            Integer num = visitPages.get(appId);
            return num != null ? num : 0;
        } else {
            return 0;
        }
    }

    private AppSource getAppSource(String appId) {
        if (appSources != null && appSources.size() > 0) {
            Logger.debug(TAG, "getAppSource appId=" + appId + ",source=" + String.valueOf(appSources.get(appId)));
            return appSources.get(appId);
        } else {
            return null;
        }
    }

    /**
     * Replaces any existing item without merging, unlike putAppItem, and saves it; the JSON is
     * read as a GameItem2.
     */
    public void putAppItemFromJson(String packageName, JSONObject localJson) {
        AppItem item = GameItem2.fromLocalJson(localJson);
        appItems.put(packageName, item);
        AppsModel.updateAppItem(context, item);
        scheduleUpdateJob(false);
    }

    public int getAppCount() {
        return appItems.size();
    }

    /**
     * 调度更新任务
     */
    public void scheduleUpdateJob(final boolean force) {
        // Job scheduling is skipped below API 24. On newer systems it is posted to the main
        // thread, so it runs after the caller returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppUpdateJobService.schedule(context, force);
                }
            });
        } else {
            Logger.debug(TAG, "Do not execute job schedule on SDK_INT: " + Build.VERSION.SDK_INT);
        }
    }

    /** The engine type reports carry for packageName: its app type, as getAppType gives it. */
    public String getEngineType(String packageName) {
        return getAppType(packageName);
    }

    /**
     * GET APP TYPE DIRECTLY
     */
    public String getAppType(String packageName) {
        // The codes are "2" for a custom-type app, else "1" for a game, else "0". The code is "-1"
        // when the package is not cached or its entry has no AppInfo.
        if (CacheManager2.getInstance(context).hasCache(packageName)) {
            AppInfo appInfo = CacheManager2.getInstance(context).getCacheEntry(packageName).getAppInfo();
            if (appInfo != null) {
                return appInfo.isCustomType() ? "2" : (AppTypeChecker.isGame(packageName) ? "1" : "0");
            } else {
                Logger.info(TAG, "getAppType, appInfo == null");
                return "-1";
            }
        } else {
            return "-1";
        }
    }

    /**
     * The process is killed only when the app is running (alive entry), a connection exists, and
     * the pending update's type differs from the current app type: type 0 now and update type 1
     * gives a kill.
     */
    public void checkAppTypeUpdate(String packageName, AppRegistry.AppEntry currInfo) {
        AppItem item = getAppItem(packageName);

        if (item == null) {
            Logger.error(TAG, "checkAppTypeUpdate appItem is NULL, return! hasCache = "
                    + CacheManager2.getInstance(context).hasCache(packageName));
            return;
        }
        if ((currInfo != null) && currInfo.alive) {
            boolean upFlag = (item != null && item.isUpdateAvailable());
            upFlag = (NetUtils.getConnectionType(context) > 0) ? upFlag : false;

            // 有可用更新且 rpk 类型发生变化时，先杀掉进程
            Logger.info(TAG, "checkAppTypeUpdate upFlag = " + upFlag + ", upType = "
                    + item.getUpdateAppType() + ", apType = " + item.getAppType() + ", pkg = " + item.getPackageName());
            if (upFlag && (item.getUpdateAppType() != item.getAppType())) {
                Logger.info(TAG, "rpk type CHANGED getPackageName " + item.getPackageName() + ", lid = " + currInfo.launchId);
                PlatformProcessUtils.killApp(context, item.getPackageName());
            }
        } else {
            Logger.info(TAG, "checkAppTypeUpdate curInfo is not alive, return. curInfo = " + currInfo);
        }
    }

    public void putUpdateTime(String packageName, Long timeStamp) {
        // Nothing is stored while PackageUtils2 reports that the checked package needs an update.
        if (PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
            Logger.info(TAG, "putUpdateTimeMap V5 not ready, return. packageName = " + packageName);
            return;
        }
        updateTimes.put(packageName, timeStamp);
        Logger.info(TAG, "putUpdateTimeMap mLastUpdateTimeMap = " + updateTimes.snapshot());
    }

    /**
     * Returns null for an empty name and for a package that was never put or has been evicted.
     */
    public Long getUpdateTime(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.error(TAG, "getUpdateTimeMap packageName is null ,return!");
            return null;
        }
        Logger.info(TAG, "getUpdateTimeMap mLastUpdateTimeMap = " + updateTimes.snapshot());
        return updateTimes.get(packageName);
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * setPackage limits the broadcast to this app's own package.
     */
    private void sendUpdateAppListBroadcast(final ArrayList<String> updateAppList) {
        Intent intent = new Intent("action.UPDATE_APP_LIST");
        intent.setPackage(context.getPackageName());
        intent.putStringArrayListExtra("EXTRA_UPDATE_APP_ARRAYS", updateAppList);
        context.sendBroadcast(intent);
    }

    /** The installed app of packageName with its version and type; null when it is not installed. */
    public InstalledAppInfo getInstalledApp(String packageName) {
        AppItem appItem = getAppItem(packageName);
        if (appItem == null || !appItem.isInstalled()) {
            return null;
        }
        return new InstalledAppInfo(packageName, appItem.getVersionCode(), appItem.getAppType());
    }

    /**
     * Written only by cacheLauncherInfo, which ignores empty ids and null slots.
     */
    private final Map<String, org.brivirel.d.LauncherSlotTable.LauncherSlot> launcherInfos = new ConcurrentHashMap<>();

    /** Keeps the launcher slot the app was given at its launch, by app id. */
    public void cacheLauncherInfo(String appId, org.brivirel.d.LauncherSlotTable.LauncherSlot launcherInfo) {
        if (!TextUtils.isEmpty(appId) && launcherInfo != null) {
            launcherInfos.put(appId, launcherInfo);
        }
    }

    /**
     * Plugin mode: a quick app run inside a host app reports the time it stayed in front. The
     * item's rank is read and reset to -1, so each launch source goes with one visit only; visit
     * pages, source and pid are cleared after the report.
     */
    public void reportAppVisit(String appId, long costTime, int pid, boolean dialogDisplay, String pluginHost) {
        AppItem item = getAppItem(appId);
        int sourceType = -1;
        int versionCode = 0;
        if (item != null) {
            sourceType = item.getRank();
            versionCode = item.getVersionCode();
            item.setRank(-1);
        }
        // sourceType is the rank read above, or -1 when the item is unknown, and the host string
        // is parsed into the source info.
        org.dornetor.vivo.main.upgrade.ReportHelper2.reportOutOfFrontEvent(appId,
                org.dornetor.statistics.SourceInfo.parseSourceInfo(pluginHost), costTime,
                getVisitPagesNum(appId), versionCode, sourceType, 6);
        clearAppRuntimeState(appId);
    }
}
