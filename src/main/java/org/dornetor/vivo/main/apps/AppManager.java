/*
 * Keeps the in-memory registry of hybrid apps, keyed by package name, and mirrors each change into
 * AppDataStore so the state persists. Package install and update callbacks from the cache storage
 * rebuild registry entries from the cached AppInfo, and update-check results arrive through the
 * AppUpdateListener methods. Putting a new or rebuilt entry into the registry, or removing one,
 * also schedules the update job on the main thread. Launch and visit reports fill per-app maps of
 * page counts, types and source info, and reportAppVisit clears them once the visit has been
 * reported. The single instance is created lazily and registers itself as a package listener while
 * it is being built.
 */
package org.dornetor.vivo.main.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.game.card.GameCardUpdateManager;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.cache.CacheEntry;
import org.dornetor.cache.PackageListener;
import org.brivirel.common.utils.ProcessUtils;
import org.dornetor.distribution.DistributionCache;
import org.brivirel.distribution.DistributionManager;
import org.dornetor.plugin.PluginUtils.PluginInfo;
import org.dornetor.version.VersionLimitManager;
import org.brivirel.model.AppInfo;
import org.dornetor.model.SubPackageInfo;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.cache.card.CardSignatureUtils;
import org.dornetor.vivo.main.apps.update.AppUpdateJobService;
import org.dornetor.vivo.main.apps.update.AppUpdateManager;
import org.dornetor.vivo.main.apps.update.UpdateAppItem2;
import org.dornetor.vivo.main.store.AppDataStore;
import org.dornetor.vivo.main.store.NotificationSettingsStore;
import org.dornetor.vivo.main.response.CacheAppResponse2;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class AppManager implements PackageListener, AppUpdateListener {
    /**
     * Lazily created singleton; getInstance is synchronized, so only one instance is built and
     * only one package-listener registration is made.
     */
    private static AppManager instance;
    /**
     * Registry keyed by package name. ConcurrentHashMap rejects null keys, which is why getApp
     * screens out empty names before looking one up.
     */
    private final Map<String, AppItem> apps;
    private boolean initialized;
    /**
     * App type per app id, written by onAppLaunched and dropped by removeAppData.
     */
    private Map<String, Integer> appTypes;
    /**
     * Page count per app id, written by setVisitPagesNum and read once by reportAppVisit before
     * removeAppData drops it.
     */
    private Map<String, Integer> visitPages;
    private Map<String, SourceInfo> taskInfos;
    private Context context;
    /**
     * Copy-on-write list, so the loops in onAppLaunched and reportAppVisit iterate over a snapshot
     * and are not disturbed if the list changes during a loop.
     */
    private CopyOnWriteArrayList<AppLaunchListener> launchListeners;
    /**
     * Bound to the main looper, so the job start posted by scheduleJob always runs on the main
     * thread.
     */
    private Handler handler;

    private AppManager() {
        this.initialized = false;
        this.apps = new ConcurrentHashMap();
        this.appTypes = new ConcurrentHashMap();
        this.visitPages = new ConcurrentHashMap();
        this.taskInfos = new ConcurrentHashMap();
        this.launchListeners = new CopyOnWriteArrayList();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = Runtime.getInstance().getContext();
        // Registers for install and update callbacks. From here on the cache storage can call
        // onPackageInstalled and onPackageUpdated, which read the maps set up above.
        org.brivirel.cache.CacheStorage.getInstance(this.context).addPackageListener(this);
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }

        return instance;
    }

    public String getDefaultType(String appId) {
        return "5";
    }

    /**
     * On API 24 (N) and above this posts the job start to the main thread and passes force through
     * unchanged. On older versions it only logs and no job runs.
     */
    public void scheduleJob(final boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUpdateJobService.start(AppManager.this.context, force);
                }
            });
        } else {
            SdkLogger.debug("AppManager", "Do not execute job schedule on SDK_INT: " + Build.VERSION.SDK_INT);
        }
    }

    @Override
    public List<AppItem> getApps() {
        // Returns a fresh list of the values at call time, so callers can sort or change it
        // without touching the registry.
        ArrayList<AppItem> result = new ArrayList();
        result.addAll(this.apps.values());
        return result;
    }

    public AppItem getApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        return this.apps.get(packageName);
    }

    /**
     * The app id is used as a package name. The result is the item's float-button style when the
     * item is installed, and 0 when the item is missing or not installed.
     */
    public int getAppStatus(String appId) {
        AppItem item = getApp(appId);
        if (item != null && item.isInstalled()) {
            return item.getFloatButtonStyle();
        }
        return 0;
    }

    public boolean isCacheValid(String packageName) {
        AppItem item = getApp(packageName);
        // An app with no registry entry falls back to whether the cache storage holds the package
        // at all.
        if (item == null)
            return org.brivirel.cache.CacheStorage.getInstance(context).hasCache(packageName);
        //这边有网络又有更新
        boolean hasUpdate = (item != null && item.isHasUpdate()) && (NetUtils.getConnectionType(context) > 0);
        final int versionLimit = VersionLimitManager.getInstance().getVersionLimit(packageName);
        // A limit of 0 or below turns the check off. For example, with a limit of 120 and an item
        // at version 110, reject is true and the method returns false.
        boolean reject = versionLimit > 0 && item.getVersionCode() < versionLimit;
        return item != null
                && item.isInstalled()
                && !hasUpdate//无网络或者无更新
                && !reject
                && TextUtils.isEmpty(item.getVersionName());
    }

    public void scheduleInstall(String appId, SourceInfo sourceInfo) {
        if (TextUtils.isEmpty(appId)) {
            SdkLogger.error(AppManager.class.getSimpleName(), "scheduleInstall, appId is null!");
            return;
        }
        // Passes the request to the distribution manager with the last flag set to false. An empty
        // id is logged and dropped above.
        DistributionManager.getInstance().scheduleInstall(appId, sourceInfo, false);
    }

    /**
     * Times of 0 or below are ignored. An unknown app id gets a placeholder item through addApp,
     * which also persists it and schedules the job.
     */
    private void recordLaunch(String appId, long time) {
        if (TextUtils.isEmpty(appId) || time <= 0) {
            return;
        }
        AppItem item = getApp(appId);
        if (item == null) {
            item = addApp(new AppItem(appId, appId));
        }
        if (item != null) {
            item.setLastUseTime(time);
            // Each launch resets the source type to STATUS_NONE.
            item.setSourceType(AppItem.STATUS_NONE);
        }
        // The launch time is stored under the app id on its own, separately from the saved item.
        AppDataStore.saveLaunchTime(context, appId, time);
    }

    @Override
    public void notifyUpdateState(UpdateAppItem2 item, boolean hasUpdate) {
        if (item == null || TextUtils.isEmpty(item.packageName)) return;
        AppItem appItem = getApp(item.packageName);
        if (appItem == null)
            return;
        // Returns early when neither the flag nor the type has changed, which avoids a redundant
        // store write.
        if (hasUpdate == appItem.isHasUpdate() && appItem.getUpdateAppType() == item.updateAppType) {
            return;
        }
        appItem.setHasUpdate(hasUpdate);
        // The logged curUpType is still the old value, because setUpdateAppType runs after this
        // line.
        SdkLogger.info("AppManager", "updateAppItem hasUpdate " + hasUpdate + ", item.updateAppType = " + item.updateAppType + ", curUpType = " + appItem.getUpdateAppType() + ", pkg = " + appItem.getPackageName());
        appItem.setUpdateAppType(item.updateAppType);
        AppDataStore.saveUpdateState(context, item.packageName, hasUpdate, item.updateAppType);
    }

    @Override
    public void notifyUpdate(UpdateAppItem2 item) {
        updateAppItem(item.packageName, item);
    }

    public void updateAppItem(String packageName, UpdateAppItem2 item) {
        if (item == null || TextUtils.isEmpty(packageName)) return;
        AppItem appItem = getApp(packageName);
        if (appItem == null)
            return;
        // Continues only when the item reports that the update JSON changed it. Otherwise neither
        // the type nor the store is touched.
        if (!appItem.updateNewPackageName(item.toJson()))
            return;
        SdkLogger.info("AppManager", "updateAppItem packageName = " + packageName + ", curUpType = " + appItem.getUpdateAppType());
        appItem.setUpdateAppType(item.updateAppType);
        AppDataStore.saveAppItem(context, appItem);
    }

    public void setAppStatus(String packageName, int floatButtonStyle) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppItem item = getApp(packageName);
        if (item == null) {
            return;
        }
        // An unchanged style returns early, so the store is written only on a real change.
        if (floatButtonStyle == item.getFloatButtonStyle()) {
            return;
        }
        item.setFloatButtonStyle(floatButtonStyle);
        AppDataStore.saveFloatButtonStyle(context, packageName, floatButtonStyle);
    }

    public void setAppSource(String packageName, int screenAdapter) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppItem item = getApp(packageName);
        if (item == null) {
            return;
        }
        // Same pattern as setAppStatus: the screen adapter is stored only when it differs from the
        // current value.
        if (screenAdapter == item.getScreenAdapter()) {
            return;
        }
        item.setScreenAdapter(screenAdapter);
        AppDataStore.saveScreenAdapter(context, packageName, screenAdapter);
    }

    /**
     * For a new package the given item is stored and the job is scheduled. For a known package the
     * data is merged into the existing instance, and that existing instance is what gets saved and
     * returned, so callers must keep using the returned item. A null item or an empty name returns
     * null.
     */
    public AppItem addApp(AppItem item) {
        if (item == null || TextUtils.isEmpty(item.getPackageName())) return null;
        String packageName = item.getPackageName();
        AppItem app = getApp(packageName);
        if (app == null) {
            apps.put(packageName, item);
            scheduleJob(false);
        } else {
            app.mergeFrom(item);
            item = app;
        }
        AppDataStore.saveAppItem(context, item);
        return item;
    }

    public void removeApp(AppItem item) {
        if (item == null) return;
        uninstallApp(item.getPackageName());
    }

    public void uninstallApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The uninstall broadcast goes out for every non-empty name, even one that is not in the
        // registry.
        Intent intent = new Intent("PLUGIN_UNINSTALL_PKG_BROADCAST");
        intent.putExtra("UNINSTALL_PKG_EXTRA_KEY", packageName);
        context.sendBroadcast(intent);
        AppItem curAppItem = getApp(packageName);
        // Only a registered package is removed from the registry, triggers the job and has its
        // game item deleted. The notification settings and distribution cache below are cleared in
        // every case.
        if (curAppItem != null) {
            apps.remove(packageName);
            scheduleJob(false);
            GameAppManager.getInstance().deleteGameItem(packageName);
        }
        NotificationSettingsStore.clear(context, packageName);
        DistributionCache.clear(context, packageName);
        AppDataStore.removeAppItem(context, curAppItem);
    }

    /**
     * Order: a single-app update check for the launched app, recording of the launch, global app
     * and game-card update checks, storing of the type, and finally a notice to each launch
     * listener.
     */
    public void onAppLaunched(String appId, long launchTime, int appType) {
        AppUpdateManager.getInstance(this.context).checkSingleAppUpdate(appId, Long.valueOf(launchTime));
        this.recordLaunch(appId, launchTime);
        AppUpdateManager.getInstance(this.context).checkUpdate("onHybridAppLaunched", null);
        GameCardUpdateManager.getInstance(this.context).checkUpdate("onHybridAppLaunched");
        this.appTypes.put(appId, appType);
        for (AppLaunchListener listener : this.launchListeners) {
            listener.onLaunch(appId, launchTime, appType);
        }

    }

    /**
     * Card packages and game cards are skipped. App data comes from the cached CacheEntry, not
     * the info argument, and nothing happens if the cache has none.
     */
    @Override
    public void onPackageInstalled(String packageName, AppInfo info) {
        SdkLogger.info("AppManager", "onPackageInstalled, appId = " + packageName);
        if (packageName == null) {
            return;
        }
        if (CardSignatureUtils.isCardPackage(packageName) || GameCardUtils.isGameCard(packageName)) {
            return;
        }
        CacheEntry cardPackage = org.brivirel.cache.CacheStorage.getInstance(context).getCache(packageName);
        AppInfo appInfo2 = cardPackage == null ? null : cardPackage.getAppInfo();
        if (appInfo2 == null) {
            return;
        }
        // Controls the last-use time set below. Pre-cached and pre-launched installs must not look
        // as if the user opened the app.
        boolean preCached = false;
        AppItem appItem = apps.get(packageName);
        // An existing entry is refreshed in place and its update flag is cleared. Otherwise a new
        // item is built from the cached model, and that result is checked for null further down.
        if (appItem != null) {
            appItem.setHasUpdate(false);
            appItem.updateFromModel(appInfo2, true);
        } else {
            appItem = AppItem.createFromModel(appInfo2, true);
        }
        // Any exception in this block is logged and the registration below still runs. preCached
        // keeps the value it had already reached, so an app_type that fails to parse still counts
        // as a pre-launch.
        try {
            SourceInfo sourceInfo = DistributionManager.getInstance().getSourceInfo(packageName);
            String taskType = (String) sourceInfo.getExtras().get("cache_task_type");
            if (!TextUtils.isEmpty(taskType)) {
                if (taskType.equals(CacheAppResponse2.ResponseClassNames.cacheServiceClassName)) {
                    // 预缓存不记录最后一次使用的时间
                    preCached = true;
                    SdkLogger.info("AppManager", "HYBRID_PRECACHE onPackageInstalled preCache, appId = " + packageName);
                    // Adds the package to the stored set of pre-cache hits and writes the set
                    // back.
                    Set<String> preCacheHitFlags = AppPrefs.getPreCacheHitFlags(context);
                    preCacheHitFlags.add(packageName);
                    AppPrefs.setPreCacheHitFlags(context, preCacheHitFlags);
                    CacheAppResponse2.reportPreCacheResult(context, packageName, 1);
                } else if (taskType.equals(CacheAppResponse2.ResponseClassNames.hybridMainClassName)) {
                    // 预拉起不记录最后一次使用的时间
                    preCached = true;
                    String appType = (String) sourceInfo.getExtras().get("app_type");
                    // app_type must be a decimal string. Otherwise parseInt throws, and the catch
                    // below handles it.
                    CacheAppResponse2.reportPreCacheResult(context, packageName, Integer.parseInt(appType), 1);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("AppManager", "HYBRID_PRECACHE pre cache onPackageInstalled error.", e);
        }
        if (appItem != null) {
            long time = System.currentTimeMillis();
            // A pre-cached install gets a last-use time of 0, while a normal install gets the
            // current time. The install time is the current time in both cases.
            if (preCached) {
                appItem.setLastUseTime(0L);
            } else {
                appItem.setLastUseTime(time);
            }
            appItem.setSourceType(AppItem.STATUS_DEFAULT);
            appItem.setInstallTime(time);
            apps.put(appItem.getPackageName(), appItem);
            AppDataStore.saveAppItem(context, appItem);
            scheduleJob(false);
        }
    }

    /**
     * Unlike an install, an update leaves the last-use and install times alone. It saves the item
     * before the source check, and it reports only the cache-service task type.
     */
    @Override
    public void onPackageUpdated(String packageName, AppInfo info) {
        SdkLogger.info("AppManager", "onPackageUpdated, appId = " + packageName);
        if (packageName == null) {
            return;
        }
        if (CardSignatureUtils.isCardPackage(packageName) || GameCardUtils.isGameCard(packageName)) {
            return;
        }
        CacheEntry cardPackage = org.brivirel.cache.CacheStorage.getInstance(context).getCache(packageName);
        AppInfo appInfo2 = cardPackage == null ? null : cardPackage.getAppInfo();
        if (appInfo2 == null) {
            return;
        }
        AppItem appItem = apps.get(packageName);
        if (appItem != null) {
            appItem.setHasUpdate(false);
            appItem.updateFromModel(appInfo2, true);
        } else {
            appItem = AppItem.createFromModel(appInfo2, true);
        }
        if (appItem != null) {
            apps.put(appItem.getPackageName(), appItem);
            AppDataStore.saveAppItem(context, appItem);
            scheduleJob(false);
        }
        try {
            SourceInfo sourceInfo = DistributionManager.getInstance().getSourceInfo(packageName);
            String taskType = (String) sourceInfo.getExtras().get("cache_task_type");
            if (!TextUtils.isEmpty(taskType)) {
                if (taskType.equals(CacheAppResponse2.ResponseClassNames.cacheServiceClassName)) {
                    SdkLogger.info("AppManager", "HYBRID_PRECACHE onPackageUpdated preCache, appId = " + packageName);
                    Set<String> preCacheHitFlags = AppPrefs.getPreCacheHitFlags(context);
                    preCacheHitFlags.add(packageName);
                    AppPrefs.setPreCacheHitFlags(context, preCacheHitFlags);
                    CacheAppResponse2.reportPreCacheResult(context, packageName, 1);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("AppManager", "HYBRID_PRECACHE pre cache onPackageUpdated error.", e);
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (CardSignatureUtils.isCardPackage(packageName)) {
            return;
        }
    }

    @Override
    public void onAppEvent(String packageName, SubPackageInfo subPackageInfo, int eventType) {

    }

    /**
     * Overwrites any earlier count for the app. reportAppVisit reads this value.
     */
    public void setVisitPagesNum(String appId, int num) {
        SdkLogger.debug("AppManager", "onVisitPagesChanged visitPagesNum=" + num + " app:" + appId);
        visitPages.put(appId, num);
    }

    /**
     * Listeners are notified first. The item's previous source type and version code are then
     * captured, and the source type is reset to STATUS_UNKNOWN before the visit is reported.
     */
    public void reportAppVisit(String appId, long costTime, int finalReferrer, boolean dialogDisplay, String replaceCallback) {
        for (int i = 0; i < launchListeners.size(); ++i) {
            AppLaunchListener listener = launchListeners.get(i);
            listener.onVisit(appId, costTime, finalReferrer);
        }
        AppItem item = getApp(appId);
        if (item == null) {
            // A visit for an unknown app creates a placeholder item the same way recordLaunch
            // does.
            item = addApp(new AppItem(appId, appId));
        }
        int sourceType = AppItem.STATUS_UNKNOWN;
        int versionCode = 0;
        if (item != null) {
            sourceType = item.getSourceType();
            versionCode = item.getVersionCode();
            item.setSourceType(AppItem.STATUS_UNKNOWN);
        }
        ReportHelper2.reportOutOfFrontEvent(appId, SourceInfo.parseSourceInfo(replaceCallback), costTime,
                getVisitPagesNum(appId), versionCode, sourceType, 6);
        // Must run after the report, because it drops the page count that getVisitPagesNum read
        // just above.
        removeAppData(appId);
    }

    /**
     * Returns the first IPv4 address that is not loopback, in interface enumeration order, or null
     * when there is none or the enumeration fails.
     */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    // 排除回路和ipv6地址
                    if (!ia.isLoopbackAddress() && (ia instanceof Inet4Address)) {
                        return ia.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            SdkLogger.error("AppManager", "getIP failed,", e);
        } catch (NullPointerException e) {
            SdkLogger.error("AppManager", "getIP failed,", e);
        }
        return null;
    }

    private void removeAppData(String appId) {
        visitPages.remove(appId);
        taskInfos.remove(appId);
        appTypes.remove(appId);
    }

    public void setSourceInfo(String appId, SourceInfo sourceInfo) {
        taskInfos.put(appId, sourceInfo);
    }

    /**
     * Returns 0 when the map is empty or has no entry for the app.
     */
    private int getVisitPagesNum(String appId) {
        if (visitPages == null || visitPages.size() <= 0)
            return 0;
        Integer num = visitPages.get(appId);
        SdkLogger.debug("AppManager", "getVisitPagesNum appId=" + appId + ",num=" + num);
        return num == null ? 0 : num;
    }

    public int getAppCount() {
        return apps.size();
    }

    /**
     * Acts only when the item exists, the plugin info is alive, the device is online with an
     * update pending, and the pending update type differs from the current type. For example, with
     * app type 0 and update type 1, every pid listed under curInfo.lid is killed.
     */
    public void checkAppType(String currentAppId, final PluginInfo curInfo) {
        final AppItem item = getApp(currentAppId);
        if (item == null) {
            SdkLogger.error("AppManager", "checkAppTypeUpdate appItem is NULL, return! hasCache = " + org.brivirel.cache.CacheStorage.getInstance(context).hasCache(currentAppId));
            return;
        }
        if (curInfo == null || !curInfo.alive) {
            SdkLogger.info("AppManager", "checkAppTypeUpdate curInfo is not alive, return. curInfo = " + curInfo);
            return;
        }
        boolean hasUpdate = item != null && item.isHasUpdate();
        boolean upFlag = (NetUtils.getConnectionType(context) > 0) && hasUpdate;
        SdkLogger.info("AppManager", "checkAppTypeUpdate upFlag = " + upFlag + ", upType = " + item.getUpdateAppType() + ", apType = " + item.getAppType() + ", pkg = " + item.getPackageName());
        if (upFlag) {
            boolean upTypeChanged = item.getUpdateAppType() != item.getAppType();//小程序转快应用或者快应用转小程序，需结束当前应用的进程
            if (upTypeChanged) {
                Map<String, List<Integer>> pMap = ProcessUtils.getProcessMap(context);
                SdkLogger.info("AppManager", "rpk type CHANGED getPackageName " + item.getPackageName() + ", lid = " + curInfo.lid + ", pMap = " + pMap);
                if (pMap != null) {
                    List<Integer> pids = pMap.get(curInfo.lid);
                    if (pids != null) {
                        for (Integer targetPid : pids) {
                            if (targetPid != null) {
                                SdkLogger.info("AppManager", "checkAppTypeUpdate type CHANGED targetPid = " + targetPid);
                                android.os.Process.killProcess(targetPid);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * onLaunch is called from onAppLaunched and onVisit from reportAppVisit, once per registered
     * listener.
     */
    public interface AppLaunchListener {
        void onLaunch(String appId, long time, int appType);

        void onVisit(String appId, long time, int appType);
    }
}
