/*
 * Checks installed quick apps for newer versions on a remote endpoint and then asks the hybrid
 * runtime to pre-cache selected packages. A full check is rate-limited by a stored last-check time
 * against updateInterval. It walks the app list in pages of pageSize, posting one
 * "package|versionCode|id" entry per eligible app, and starts the next page from the previous
 * page's load callback, so pages run strictly one after another. After the last page, a precache
 * set is built on a background thread from stored JSON preferences and app state, then sent as a
 * "preCacheRPK" request. Single-app and game checks post one entry with "single"=1 and report
 * through their own callbacks.
 */
package com.vivo.hybrid.main.apps.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.AieHelper;
import com.vivo.hybrid.HybridApplication;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppItemRepository;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brivirel.common.utils.QuickAppShortcuts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    private static AppUpdateManager sInstance;
    private Context appContext;
    /**
     * Milliseconds between full update checks. It is persisted in AppPrefs and can be replaced by
     * the server's "interval" value through setUpdateInterval.
     */
    private long updateInterval;
    /**
     * Number of apps sent per batch request, taken from config (default 100).
     */
    private int pageSize;
    /**
     * Minimum gap in milliseconds between single-app checks, taken from config (default 4 *
     * 3,600,000 = 14,400,000, that is 4 hours).
     */
    private long checkInterval;

    public interface UpdateCheckCallback {
        void onResult(boolean success, UpdateAppItem2 item);
    }

    public interface UpdateStatusCallback {
        void onGetUpdateStatus(String status);
    }

    private AppUpdateManager(Context context) {
        appContext = context.getApplicationContext();
        updateInterval = AppPrefs.getUpdateInterval(appContext);
        pageSize = ConfigManager2.getInstance(appContext).getInt("rpkCheckPagination", 100);
        checkInterval = ConfigManager2.getInstance(appContext).getLong("ckInterval", 4 * 60 * 60 * 1000);
    }

    /**
     * Lazily creates the singleton under the class lock. Any context passed after the first call
     * is ignored.
     */
    public static synchronized AppUpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppUpdateManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Only a positive value that differs from the current one is stored, and only then is the
     * update job rescheduled, so repeated identical server values cause no extra rescheduling.
     */
    public void setUpdateInterval(long newInterval) {
        if (newInterval > 0 && updateInterval != newInterval) {
            updateInterval = newInterval;
            AppPrefs.setUpdateInterval(appContext, updateInterval);
            AppManager.getInstance().scheduleUpdateJob(true);
        }
    }

    /**
     * The first full check (source 6) runs only once AppManager reports it is ready, because the
     * check reads its app list.
     */
    public void init() {
        GameAppManager.getInstance().init();
        AppManager.getInstance().scheduleInitialCheck(new AppManager.ReadyCallback() {
            @Override
            public void onReady() {
                checkUpdateFromSource(6, null);
            }
        });
    }

    public void checkUpdateOnLaunch(UpdateCallbacks.UpdateResultCallback callback) {
        checkUpdateFromSource(2, callback);
    }

    public void checkUpdateOnResume(UpdateCallbacks.UpdateResultCallback callback) {
        checkUpdateFromSource(5, callback);
    }

    /**
     * The check is skipped when the last check lies less than updateInterval in the past. For
     * example, with a 24h interval and a check 10h ago, deltaTime = 36,000,000 < 86,400,000, so
     * the callback receives success with times 0 and 0. A negative delta, from a clock moved
     * backwards, lets the check run.
     */
    public void checkUpdateFromSource(int source, UpdateCallbacks.UpdateResultCallback callback) {
        long lastUpdateCheckTime = AppPrefs.getLastUpdateCheckTime(appContext);
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastUpdateCheckTime;
        if (deltaTime >= 0 && deltaTime < updateInterval) {
            Logger.info(TAG, "checkUpdate return, source = " + source + ", deltaTime = " + deltaTime + ", mUpdateInterval = " + updateInterval);
            if (callback != null) {
                callback.onUpdateResult(true, 0, 0);
            }
            return;
        }
        Logger.info(TAG, "checkUpdate, source = " + source + ", deltaTime = " + deltaTime + ", mUpdateInterval = " + updateInterval);
        // The time is stored before any request is made, so a check that later fails still counts
        // as done for the rate limit.
        AppPrefs.setLastUpdateCheckTime(appContext, currentTime);
        checkUpdatePage(source, 0, AppManager.getInstance().getAppItemList(), callback);
    }

    /**
     * Slices one page out of allApps. For example, 250 apps with pageSize 100 give [0,100),
     * [100,200) and [200,250); end == 250 marks the third page as last. An empty list reports
     * success at once. An exception is only logged and the callback is not called.
     */
    private void checkUpdatePage(int source, int page, List<AppItem> allApps, UpdateCallbacks.UpdateResultCallback callback) {
        try {
            int allAppsCount = allApps.size();
            int start = pageSize * page;
            int end = pageSize * (page + 1);
            if (end > allAppsCount) {
                end = allAppsCount;
            }
            if (allAppsCount <= 0 || start > allAppsCount) {
                if (callback != null) {
                    callback.onUpdateResult(true, 0, 0);
                    return;
                }
                return;
            }
            // subList is a view over allApps, so the list must not be structurally changed while
            // the page is being read.
            List<AppItem> appItemList = allApps.subList(start, end);
            queryUpdateInfo(source, page, end == allAppsCount, allApps, appItemList, callback);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to check update for pagination.", e);
        }
    }

    /**
     * Builds the request body for one page and drives the chain. Success or failure of a non-last
     * page both move on to the next page, so the final callback only reflects the last page's
     * result.
     */
    private void queryUpdateInfo(final int source, final int page, final boolean isLastPage, final List<AppItem> allApps, List<AppItem> appItemList, final UpdateCallbacks.UpdateResultCallback callback) {
        final List<String> packageNames = new ArrayList<>();
        StringBuilder rpks = null;
        if (appItemList != null) {
            rpks = new StringBuilder();
            int length = appItemList.size();
            for (int i = 0; i < length; i++) {
                AppItem item = appItemList.get(i);
                // An app is sent only if it is installed and either has no pending update or
                // already has a new package name; installed apps with a pending update and no new
                // package name are left out.
                if (!(item == null || !item.isInstalled() || (item.isUpdateAvailable() && TextUtils.isEmpty(item.getNewPackageName())))) {
                    if (rpks.length() > 0) {
                        rpks.append(',');
                    }
                    rpks.append(item.getPackageName());
                    rpks.append('|');
                    rpks.append(item.getVersionCode());
                    rpks.append('|');
                    rpks.append(item.getId());
                    // packageNames follows the same order as the entries in rpkInfos; it is handed
                    // to updateAppsBatch together with the parsed results.
                    packageNames.add(item.getPackageName());
                }
            }
        }
        String rpkInfos = null;
        if (rpks != null) {
            rpkInfos = rpks.toString();
        }
        if (!TextUtils.isEmpty(rpkInfos)) {
            Map<String, String> params = new HashMap<>();
            params.put("rpkInfos", rpkInfos);
            new NetDataLoader<ArrayList<UpdateAppItem2>>(appContext).loadWithRetry("https://update-api.example/interfaces/rpk/versions", params, new UpdateListParser(), new DataLoader2.LoadCallback<ArrayList<UpdateAppItem2>>() {
                @Override
                public void onSuccess(LoadResult<ArrayList<UpdateAppItem2>> data) {
                    ArrayList<UpdateAppItem2> updateItems = data.getData();
                    AppManager.getInstance().updateAppsBatch(source, packageNames, updateItems, System.currentTimeMillis());
                    if (isLastPage) {
                        // Precaching runs only after the last page succeeds; a failed last page
                        // skips it.
                        runPreCacheCheck();
                    }
                    if (isLastPage) {
                        if (callback != null) {
                            callback.onUpdateResult(true, data.getStartTime(), data.getEndTime());
                        }
                    } else {
                        checkUpdatePage(source, page + 1, allApps, callback);
                    }
                }

                @Override
                public void onFailure(LoadResult<ArrayList<UpdateAppItem2>> data) {
                    if (isLastPage) {
                        if (callback != null) {
                            callback.onUpdateResult(false, data.getStartTime(), data.getEndTime());
                        }
                    } else {
                        checkUpdatePage(source, page + 1, allApps, callback);
                    }
                }
            }, 1);
            return;
        }
        // Reached when this page yields no entries. Later pages are still checked; the chain
        // stops here, reporting success, only on the last page.
        if (!isLastPage) {
            checkUpdatePage(source, page + 1, allApps, callback);
            return;
        }
        Logger.info(TAG, "have no apps, do not need to check update");
        runPreCacheCheck();
        if (callback != null) {
            callback.onUpdateResult(true, 0, 0);
        }
        // The job is scheduled here only on the path where the last page had nothing to send, and
        // only on API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUpdateJobService.schedule(appContext, false);
        } else {
            Logger.debug(TAG, "Do not execute job schedule on SDK_INT: " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * 负责执行预缓存操作
     */
    private void runPreCacheCheck() {
        // The set is computed on the thread pool because it parses preferences and queries
        // shortcuts. onPostExecute then hands the result to applyPreCacheSet on the main thread.
        new AsyncTask<Void, Void, Set<String>>() {

            @Override
            protected Set<String> doInBackground(Void... voids) {
                return computePreCacheSet();
            }

            @Override
            protected void onPostExecute(Set<String> preCacheList) {
                applyPreCacheSet(preCacheList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null, meaning nothing is cached, when the running platform version is empty, when it
     * appears as a substring of the stored shield-version string, or on any exception.
     */
    private Set<String> computePreCacheSet() {
        try {
            String preCacheShieldVersion = AppPrefs.getPreCacheShieldVersion(appContext);
            Logger.info(TAG, "HYBRID_PRECACHE get preCacheShieldVersion when checkUpdate, shield version json = " + preCacheShieldVersion);
            String currentHybridVersion = HybridApplication.getPlatformInfo(appContext).getPkgVersionName();
            Logger.info(TAG, "HYBRID_PRECACHE current hybrid version is " + currentHybridVersion);
            if (!TextUtils.isEmpty(currentHybridVersion) && !preCacheShieldVersion.contains(currentHybridVersion)) {
                String preCacheJson = AppPrefs.getPreCacheJson(appContext);
                Logger.info(TAG, "HYBRID_PRECACHE get preCacheJson when checkUpdate, preCacheJson = " + preCacheJson);
                // lastPreCacheList holds the package names saved from the previous precache round,
                // as a JSON string array.
                Set<String> lastPreCacheList = new HashSet<>();
                if (!TextUtils.isEmpty(preCacheJson)) {
                    JSONArray array = new JSONArray(preCacheJson);
                    for (int i = 0; i < array.length(); i++) {
                        lastPreCacheList.add(array.getString(i));
                    }
                }

                // installList starts as the previous precache list. The loop below removes every
                // installed package, so what remains are packages precached earlier but still not
                // installed, and these are cached again.
                Set<String> installList = new HashSet<>(lastPreCacheList);
                Set<String> updatePreCacheList = new HashSet<>();
                Set<String> preUpdateList = new HashSet<>();
                Set<String> tempPreCacheList = new HashSet<>();

                String preUpdateJson = AppPrefs.getPreUpdateJson(appContext);
                Logger.info(TAG, "HYBRID_PRECACHE get preUpdateJson when checkUpdate, preUpdateJson = " + preUpdateJson);
                boolean flag = false;
                // Hours of recent use that count as "recently opened". The default is 72 unless
                // preUpdateJson gives "lastOpenIntervel".
                int interval = 72;
                List<String> shield = new ArrayList<>();
                if (!TextUtils.isEmpty(preUpdateJson)) {
                    JSONObject object = new JSONObject(preUpdateJson);
                    flag = object.optBoolean("flag", false);
                    interval = object.optInt("lastOpenIntervel", 72);
                    if (object.has("shield")) {
                        JSONArray shieldArray = object.getJSONArray("shield");
                        for (int j = 0; j < shieldArray.length(); j++) {
                            shield.add(shieldArray.getString(j));
                        }
                    }
                }
                List<AppItem> appItems = AppManager.getInstance().getAppItemList();

                if (appItems != null) {
                    for (int i = 0; i < appItems.size(); i++) {
                        AppItem appItem = appItems.get(i);
                        if (appItem != null) {
                            if (appItem.isInstalled()) {
                                installList.remove(appItem.getPackageName());
                            }
                            // The branches are exclusive and checked in this order: previously
                            // precached and has an update or new package; otherwise installed and
                            // flagged for force update; otherwise recently used or has a shortcut
                            // and has an update. The first two feed the set that is always cached;
                            // the third is cached only when flag is true.
                            if (lastPreCacheList.contains(appItem.getPackageName()) && appItem.isInstalled() && (appItem.isUpdateAvailable() || !TextUtils.isEmpty(appItem.getNewPackageName()))) {
                                tempPreCacheList.add(appItem.getPackageName());
                                //已安装且需要强制升级
                            } else if (appItem.isInstalled() && AieHelper.needsForceUpdate(appContext.getApplicationContext(), appItem.getPackageName(), appItem.getVersionCode(), 2)) {
                                tempPreCacheList.add(appItem.getPackageName());
                                //预下载逻辑
                            } else if (needsUpdateCheck(appItem, interval) && (appItem.isUpdateAvailable() || !TextUtils.isEmpty(appItem.getNewPackageName()))) {
                                updatePreCacheList.add(appItem.getPackageName());
                            }
                        }
                    }
                }
                tempPreCacheList.addAll(installList);
                // The shield list is removed only from the recent-use set. Packages in
                // tempPreCacheList or installList are cached even if they appear in it.
                updatePreCacheList.removeAll(shield);//排除屏蔽列表
                preUpdateList.addAll(tempPreCacheList);
                //1、flag标志是否开启预下载
                //2、tempPreCacheList：上次预缓存中未安装或有更新的应用 + 需强制升级的应用
                //3、updatePreCacheList：最近打开或有快捷方式且有更新的应用
                if (flag) {
                    preUpdateList.addAll(updatePreCacheList);
                }
                return preUpdateList;
            }
            Logger.info(TAG, "HYBRID_PRECACHE current hybrid version is shielded or null, stop preCacheCheck");
            return null;
        } catch (Exception e) {
            Logger.error(TAG, "HYBRID_PRECACHE preCache check error: ", e);
            return null;
        }
    }

    /**
     * 判断应用是否在配置的interval小时内使用过，或已添加桌面快捷方式
     */
    private boolean needsUpdateCheck(AppItem item, long interval) {
        if (item == null) {
            return false;
        }
        boolean insideOpenInterval = false;
        if (System.currentTimeMillis() - item.getLastUseTime() <= interval * 60 * 60 * 1000) { //默认72小时内
            insideOpenInterval = true;
        }
        boolean isInShortcutList = false;
        String packageName = item.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            isInShortcutList = QuickAppShortcuts.hasShortcutInstalled(appContext, packageName);
        }
        return insideOpenInterval || isInShortcutList;
    }

    /**
     * 请求对给定的应用列表进行预缓存
     */
    private void applyPreCacheSet(Set<String> preCacheSet) {
        // A null or empty set, for example from a shielded version, sends nothing.
        if (preCacheSet != null && preCacheSet.size() > 0) {
            String[] packageList = preCacheSet.toArray(new String[0]);
            final Request request = new Request("cacheApp");
            request.setAction("preCacheRPK");
            request.addParam("packageList", packageList);
            // The deadline is an absolute timestamp: now plus 46,800,000 ms.
            request.addParam("deadline", System.currentTimeMillis() + 13 * 60 * 60 * 1000);//默认13小时
            Hybrid.execute(appContext, request, null);
        }
    }

    /**
     * Matches the package name exactly against the strings in the "forceUpgradeWhitelist" config
     * array. A missing or empty list, or an empty name, logs an error and gives false. A JSON
     * error while reading also gives false.
     */
    private boolean isInForceUpgradeWhitelist(final String userPackageName) {
        JSONArray engineVersionSets = ConfigManager2.getInstance(appContext).getJSONArray("forceUpgradeWhitelist");
        if (!(TextUtils.isEmpty(userPackageName) || engineVersionSets == null || engineVersionSets.length() <= 0)) {
            try {
                for (int i = 0; i < engineVersionSets.length(); i++) {
                    if (TextUtils.equals(userPackageName, engineVersionSets.getString(i))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "Failed to parse upgrade list", e);
            }
            return false;
        }
        Logger.error(TAG, "null of upgrade list.");
        return false;
    }

    /**
     * Returns true only when a request was actually sent; the callback then fires later from the
     * load result. Every other path calls the callback with false and null at once. Games are not
     * handled here.
     */
    public boolean checkSingleAppUpdate(final int source, final String packageName, final Long lastUseTime, final boolean callFromJsb, final UpdateCheckCallback callback) {
        if (!(TextUtils.isEmpty(packageName) || lastUseTime <= 0)) {
            AppItem item = AppManager.getInstance().getAppItem(packageName);
            if (item != null && !item.isGame()) {
                // The gap is measured between the given use time and the item's stored last-use
                // time. For example, a stored 10:00 and a given 15:00 give 5h, which is at least
                // the default 4h checkInterval, so a request is sent.
                long deltaTime = lastUseTime - item.getLastUseTime();
                //判断包名是否在配置的强更列表中
                boolean isForceUpdateApp = isInForceUpgradeWhitelist(packageName);
                if (callFromJsb || deltaTime >= checkInterval || isForceUpdateApp) {
                    NetDataLoader<UpdateAppItem2> netDataLoader = new NetDataLoader<>(appContext);
                    StringBuilder rpks = null;
                    // Same eligibility rule as the batch request: installed, and either no pending
                    // update or a new package name already known.
                    if (item.isInstalled() && (!item.isUpdateAvailable() || !TextUtils.isEmpty(item.getNewPackageName()))) {
                        rpks = new StringBuilder();
                        rpks.append(item.getPackageName());
                        rpks.append('|');
                        rpks.append(item.getVersionCode());
                        rpks.append('|');
                        rpks.append(item.getId());
                    }
                    String rpkInfos = null;
                    if (rpks != null) {
                        rpkInfos = rpks.toString();
                    }
                    if (!TextUtils.isEmpty(rpkInfos)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("rpkInfos", rpkInfos);
                        params.put("single", "1");
                        netDataLoader.loadWithRetry("https://update-api.example/interfaces/rpk/versions", params, new UpdateSingleParser(), new DataLoader2.LoadCallback<UpdateAppItem2>() {
                            @Override
                            public void onSuccess(LoadResult<UpdateAppItem2> data) {
                                UpdateAppItem2 updateItem = data.getData();
                                AppManager.getInstance().updateSingleApp(source, packageName, updateItem, System.currentTimeMillis());
                                if (callback != null) {
                                    callback.onResult(true, updateItem);
                                }
                            }

                            @Override
                            public void onFailure(LoadResult<UpdateAppItem2> data) {
                                if (callback != null) {
                                    callback.onResult(false, null);
                                }
                            }
                        }, 1);
                        return true;
                    }
                    Logger.info(TAG, "null of rpkInfo");
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                    return false;
                }
                if (callback != null) {
                    callback.onResult(false, null);
                }
                return false;
            }
        }
        if (callback != null) {
            callback.onResult(false, null);
        }
        return false;
    }

    //检测当前游戏是否有更新
    public void checkGameUpdate(final String packageName, final UpdateStatusCallback callback) {
        Logger.info(TAG, "checkGameUpdateSingle  packageName = " + packageName);
        if (!TextUtils.isEmpty(packageName)) {
            final AppItemRepository repository = AppManager.getInstance();
            final AppItem appItem = repository.getAppItem(packageName);
            if (appItem != null) {
                Logger.debug(TAG, "checkGameUpdateSingle " + appItem + " isGame " + appItem.isGame());
            }
            if (appItem != null && appItem.isGame()) {
                NetDataLoader<UpdateAppItem2> netDataLoader = new NetDataLoader<>(appContext);
                Logger.debug(TAG, "checkGameUpdateSingle isInstalled " + appItem.isInstalled() + " isGame " + !appItem.isUpdateAvailable());
                StringBuilder rpks = null;
                if (appItem.isInstalled() && (!appItem.isUpdateAvailable() || !TextUtils.isEmpty(appItem.getNewPackageName()))) {
                    rpks = new StringBuilder();
                    rpks.append(appItem.getPackageName());
                    rpks.append('|');
                    rpks.append(appItem.getVersionCode());
                    rpks.append('|');
                    rpks.append(appItem.getId());
                }
                String rpkInfos = null;
                if (rpks != null) {
                    rpkInfos = rpks.toString();
                }
                Logger.debug(TAG, "checkGameUpdateSingle rpkInfo " + rpkInfos);
                if (!TextUtils.isEmpty(rpkInfos)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("rpkInfos", rpkInfos);
                    params.put("single", "1");
                    netDataLoader.loadWithRetry("https://update-api.example/interfaces/rpk/versions", params, new UpdateSingleParser(), new DataLoader2.LoadCallback<UpdateAppItem2>() {
                        @Override
                        public void onSuccess(LoadResult<UpdateAppItem2> data) {
                            GameApiReport.apiReport(packageName, true, "check_up", "0");
                            UpdateAppItem2 updateItem = data.getData();
                            if (updateItem != null) {
                                Logger.debug(TAG, "checkGameUpdateSingle data " + updateItem.toJson());
                                // A response without packageName carries only float-button data,
                                // which is applied under pkgForFloatButton. A packageName without
                                // newPackageName means the game itself has an update.
                                if (TextUtils.isEmpty(updateItem.newPackageName)) {
                                    if (TextUtils.isEmpty(updateItem.packageName)) {
                                        repository.checkUpdate(updateItem.pkgForFloatButton, updateItem);
                                        callback.onGetUpdateStatus("0");
                                    } else {
                                        //游戏需要更新
                                        repository.checkUpdates(updateItem, true);
                                        callback.onGetUpdateStatus("1");
                                    }
                                    return;
                                }
                                // A non-empty newPackageName takes this path: the item is
                                // registered for the repository's update callback and the status
                                // is "0".
                                repository.registerUpdateCallback(updateItem);
                                callback.onGetUpdateStatus("0");
                            }
                        }

                        @Override
                        public void onFailure(LoadResult<UpdateAppItem2> data) {
                            GameApiReport.apiReport(packageName, false, "check_up", "1");
                            //获取更新失败
                            callback.onGetUpdateStatus("2");
                        }
                    }, 1);
                    return;
                }
                // Nothing eligible to send, for example the game is not installed or has a pending
                // update without a new package name, so "0" is reported without a request.
                callback.onGetUpdateStatus("0");
                return;
            }
        }
        callback.onGetUpdateStatus("2");
    }
}
