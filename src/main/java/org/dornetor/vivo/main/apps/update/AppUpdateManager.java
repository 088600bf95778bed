/*
 * Singleton that decides when to ask the server for newer versions of installed apps, sends the
 * request, and passes each returned update to AppManager. checkUpdate gates on an interval kept
 * both in memory and in AppPrefs, and the parser can change it through setUpdateInterval.
 * requestAppVersions builds the request and reports back through AppUpdateCallback. Each batch
 * check then chooses packages for precaching and hands them to the Hybrid SDK on the main thread.
 * checkSingleAppUpdate sends a separate request for one package, given a launch time.
 */
package org.dornetor.vivo.main.apps.update;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.HybridApplication;
import org.dornetor.vivo.VivoHybridUtils;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.apps.AppUpdateListener;
import org.dornetor.vivo.main.apps.update.AppUpdateJobService.AppUpdateCallback;

public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    private static AppUpdateManager instance;
    private Context context;

    /**
     * 检查更新的时间间隔
     */
    private long updateInterval;

    /**
     * Holds only the application context, so the singleton does not keep an Activity or Service
     * alive.
     */
    private AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
        updateInterval = AppPrefs.getUpdateInterval(this.context);
    }

    /**
     * The first caller's context creates the instance; later contexts are ignored.
     */
    public synchronized static AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only a positive interval that differs from the current one is persisted. It then triggers
     * AppManager.scheduleJob(true), so a repeated server value causes no rescheduling.
     */
    public void setUpdateInterval(long interval) {
        if (interval > 0 && updateInterval != interval) {
            updateInterval = interval;
            AppPrefs.setUpdateInterval(context, updateInterval);
            AppManager.getInstance().scheduleJob(true);
        }
    }

    public void checkUpdateFromJobSchedule(AppUpdateCallback appUpdateCallback) {
        checkUpdate("fromUpdateJobSchedule", appUpdateCallback);
    }

    /**
     * Skips when 0 <= now − last < interval, e.g. last check 1 h ago with a 4 h interval, and
     * reports success with 0 and 0. A negative delta, from a clock set back, does not skip. The
     * timestamp is saved before the request, so a failed request still counts as a check until the
     * next interval.
     */
    public void checkUpdate(String from, AppUpdateCallback appUpdateCallback) {
        long lastTime = AppPrefs.getLastUpdateCheckTime(context);
        long now = System.currentTimeMillis();
        long deltaTime = now - lastTime;
        if (deltaTime >= 0 && deltaTime < updateInterval) {
            SdkLogger.info(TAG, "checkUpdate return, from = " + from + ", deltaTime = " + deltaTime
                    + ", mUpdateInterval = " + updateInterval);
            if (appUpdateCallback != null) {
                appUpdateCallback.onUpdateChecked(true, 0, 0);
            }
            return;
        }

        SdkLogger.info(TAG, "checkUpdate, from = " + from + ", deltaTime = " + deltaTime
                + ", mUpdateInterval = " + updateInterval);
        AppPrefs.setLastUpdateCheckTime(context, now);
        AppUpdateListener listener = AppManager.getInstance();
        requestAppVersions(listener, appUpdateCallback);
    }

    /**
     * Each installed app with no pending update, or with a non-empty version name, adds
     * "package|versionCode|id", joined by commas, e.g. "a.b|3|7,c.d|1|9".
     */
    private void requestAppVersions(final AppUpdateListener listener, final AppUpdateCallback appUpdateCallback) {
        StringBuilder rpkInfos = null;
        final List<AppItem> apps = listener.getApps();
        if (apps != null) {
            rpkInfos = new StringBuilder();
            final int length = apps.size();
            for (int i = 0; i < length; i++) {
                AppItem app = apps.get(i);
                if (app != null && app.isInstalled()) {
                    if (!app.isHasUpdate() || !TextUtils.isEmpty(app.getVersionName())){
                        if (rpkInfos.length() > 0) {
                            rpkInfos.append(',');
                        }
                        rpkInfos.append(app.getPackageName()).append('|').append(app.getVersionCode()).append('|')
                                .append(app.getId());
                    }
                }
            }
        }
        String rpkInfosStr;
        if (rpkInfos == null) {
            rpkInfosStr = null;
        } else {
            rpkInfosStr = rpkInfos.toString();
        }
        // Nothing to send covers a null app list, an empty list and a list with no qualifying app.
        // In that case precaching runs without server data, the callback gets success, and the job
        // cancels itself.
        if (!TextUtils.isEmpty(rpkInfosStr)) {
            NetDataLoader<ArrayList<UpdateAppItem2>> loader = new NetDataLoader<ArrayList<UpdateAppItem2>>(context);
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("rpkInfos", rpkInfosStr);

            DataLoader2.LoadCallback<ArrayList<UpdateAppItem2>> loadCallback = new DataLoader2.LoadCallback<ArrayList<UpdateAppItem2>>() {

                @Override
                public void onSuccess(LoadResult<ArrayList<UpdateAppItem2>> loadResult) {
                    ArrayList<UpdateAppItem2> updateList = loadResult.getData();
                    if (updateList != null && !updateList.isEmpty()) {
                        for (UpdateAppItem2 update : updateList) {
                            if (update != null) {
                                // An empty new package name is sent to notifyUpdateState;
                                // otherwise the package is being replaced and notifyUpdate
                                // receives the item.
                                if (TextUtils.isEmpty(update.newPackageName)) {
                                    listener.notifyUpdateState(update, true);
                                } else {
                                    listener.notifyUpdate(update);
                                }
                            }
                        }
                    }
                    // 服务器请求结束后触发预加载逻辑
                    checkPreCache(listener, loadResult);
                    if (null != appUpdateCallback) {
                        appUpdateCallback.onUpdateChecked(true, loadResult.getStartTime(), loadResult.getEndTime());
                    }
                }

                @Override
                public void onFailure(LoadResult<ArrayList<UpdateAppItem2>> loadResult) {
                    if (null != appUpdateCallback) {
                        appUpdateCallback.onUpdateChecked(false, loadResult.getStartTime(), loadResult.getEndTime());
                    }
                }
            };
            loader.loadWithRetry("https://api.example/interfaces/rpk/versions", paramMap,
                    new AppUpdateListParser(), loadCallback, 1);
        } else {
            SdkLogger.info(TAG, "have no apps, do not need to check update");
            checkPreCache(listener, null);
            if (null != appUpdateCallback) {
                appUpdateCallback.onUpdateChecked(true, 0, 0);
            }
            // JobScheduler exists from API 21, so older releases only log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 当本地数量为0时，取消JOB
                AppUpdateJobService.cancelJob(context, "rpk_update_job");
            } else {
                SdkLogger.debug(TAG, "Do not execute job schedule on SDK_INT: " + Build.VERSION.SDK_INT);
            }
        }
    }

    /**
     * Reads the package names to precache from the AppPrefs JSON array. A parse error keeps the
     * names read so far. It stops early for a shielded or empty hybrid version, or when no names
     * were read. The result set gets installed listed apps that have a pending update or a version
     * name, installed apps that need a forced update (listed or not), and listed apps that are not
     * installed. With server data it also gets returned packages that are listed.
     */
    private void checkPreCache(AppUpdateListener listener, LoadResult<ArrayList<UpdateAppItem2>> loadResult ) {
        if(listener == null){
            return;
        }
        String shieldJson = AppPrefs.getPreCacheShieldVersion(context);
        SdkLogger.info(TAG, "HYBRID_PRECACHE get preCacheShieldVersion when checkUpdate, shield version json = " + shieldJson);
        String hybridVersion = HybridApplication.getHybridPlatformInfo(context).getPkgVersionName();
        SdkLogger.info(TAG, "HYBRID_PRECACHE current hybrid version is " + hybridVersion);
        // The shield string is matched by substring, so a hybrid version contained in any shielded
        // entry stops precaching.
        if(TextUtils.isEmpty(hybridVersion) || shieldJson.contains(hybridVersion)) {
            SdkLogger.info(TAG, "HYBRID_PRECACHE current hybrid version is shielded or null, stop preCacheCheck");
            return;
        }
        String preCacheJson = AppPrefs.getPreCacheJson(context);
        SdkLogger.info(TAG, "HYBRID_PRECACHE get preCacheJson when checkUpdate, preCacheJson = " + preCacheJson);
        Set<String> cachingSet = new HashSet<>();
        try {
            if(!TextUtils.isEmpty(preCacheJson)) {
                JSONArray precacheJsonArray = new JSONArray(preCacheJson);
                for(int i = 0;i < precacheJsonArray.length();i++){
                    cachingSet.add(precacheJsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "HYBRID_PRECACHE parse preCache json fail", e);
        }
        if(cachingSet.isEmpty()){
            return;
        }
        // Starts as every listed name and loses each installed one, leaving the listed apps not
        // yet installed.
        Set<String> uninstallPackage = new HashSet<>(cachingSet);
        Set<String> finalCachingSet = new HashSet<>();
        List<AppItem> localList = listener.getApps();
        if(localList != null){
            for(int i = 0;i < localList.size();i++){
                AppItem appItem = localList.get(i);
                if(appItem != null){
                    if(appItem.isInstalled()){
                        uninstallPackage.remove(appItem.getPackageName());
                    }
                    if(cachingSet.contains(appItem.getPackageName()) && appItem.isInstalled() && (appItem.isHasUpdate() || !TextUtils.isEmpty(appItem.getVersionName()))){
                        finalCachingSet.add(appItem.getPackageName());
                    }
                    // 强更应用加入预加载列表
                    if (appItem.isInstalled() &&
                            VivoHybridUtils.checkForceUpdate(
                                    context.getApplicationContext(),
                                    appItem.getPackageName(), appItem.getVersionCode(), 2)) {
                        finalCachingSet.add(appItem.getPackageName());
                    }
                }
            }
        }
        if(loadResult == null){
            finalCachingSet.addAll(uninstallPackage);
            startPreCache(finalCachingSet);
        }else {
            ArrayList<UpdateAppItem2> updateAppItems = loadResult.getData();
            Set<String> serverPkgSet = new HashSet<>();
            if (updateAppItems != null && !updateAppItems.isEmpty()) {
                for (UpdateAppItem2 update : updateAppItems) {
                    if (update != null) {
                        serverPkgSet.add(update.packageName);
                    }
                }
            }
            try {
                // 未安装的预缓存应用，加上服务器返回且在预缓存列表中的应用
                finalCachingSet.addAll(uninstallPackage);
                // retainAll keeps only server packages that are also listed, e.g. server {a, b}
                // with list {b, c} adds just b.
                serverPkgSet.retainAll(cachingSet);
                finalCachingSet.addAll(serverPkgSet);
                startPreCache(finalCachingSet);
            } catch (Exception e) {
                SdkLogger.error(TAG, "HYBRID_PRECACHE calculate pre cache apps fail: ", e);
            }
        }

    }

    /**
     * Created lazily on the main looper by startPreCache and reused for later posts.
     */
    private Handler handler;

    // SDK预加载逻辑
    private void startPreCache(Set<String> finalCachingSet){
        SdkLogger.info(TAG, "HYBRID_PRECACHE startCacheBySDK, final size of apps to cache: " + finalCachingSet.size());
        if(finalCachingSet.size() > 0){
            final String[] cachingArray = finalCachingSet.toArray(new String [0]);
            final Request request = new Request("cacheApp");
            request.setAction("preCacheRPK");
            request.addParam("packageList", cachingArray);
            // 13小时后结束预加载
            request.addParam("deadline", System.currentTimeMillis() + 13 * 60 * 60 * 1000);
            if(handler == null){
                handler = new Handler(context.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Hybrid.execute(context, request, null);
                }
            });
        }
    }

    /**
     * 距上次使用超过检查间隔时，单独检查该应用的更新
     *
     * @param packageName
     * @param launchTime
     */
    public void checkSingleAppUpdate(String packageName, Long launchTime) {
        // launchTime is unboxed here, so a null value throws NullPointerException.
        if (TextUtils.isEmpty(packageName) || launchTime <= 0) {
            return;
        }
        final AppItem app = AppManager.getInstance().getApp(packageName);
        if (app == null) {
            return;
        }
        // Only apps that are not already upgradable are checked. The config "ckInterval" defaults
        // to 14,400,000 ms (4 h), so launching 3 h after the last use sends nothing.
        if (!app.isUpgradable()) {
            ConfigManager2 configManager = ConfigManager2.getInstance(context);
            long time = configManager.getLong("ckInterval", 14400000L);
            long last = app.getLastUseTime();
            long delta = launchTime - last;
            if (delta < time) {
                return;
            }
            SdkLogger.info(TAG, "checkUpdateSingle  deltaTime = " + delta + ", intervalTime = " + time);
            NetDataLoader<UpdateAppItem2> loader = new NetDataLoader<UpdateAppItem2>(context);
            StringBuilder rpkInfos = null;
            if(app.isInstalled() && (!app.isHasUpdate() || !TextUtils.isEmpty(app.getVersionName()))){
                rpkInfos = new StringBuilder();
                rpkInfos.append(app.getPackageName()).append('|').append(app.getVersionCode()).append('|')
                        .append(app.getId());
            }
            String rpkInfosStr;
            if (rpkInfos == null) {
                rpkInfosStr = null;
            } else {
                rpkInfosStr = rpkInfos.toString();
            }
            // The request carries one "package|versionCode|id" entry and single=1, and its reply
            // is read by AppUpdateSingleParser. Failures are ignored.
            if (!TextUtils.isEmpty(rpkInfosStr)) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("rpkInfos", rpkInfosStr);
                paramMap.put("single", "1");
                loader.loadWithRetry("https://api.example/interfaces/rpk/versions", paramMap,
                        new AppUpdateSingleParser(), new DataLoader2.LoadCallback<UpdateAppItem2>() {

                            @Override
                            public void onSuccess(LoadResult<UpdateAppItem2> loadResult) {
                                UpdateAppItem2 update = loadResult.getData();
                                if (update != null) {
                                    SdkLogger.info(TAG, "checkUpdateSingle onSuc item.upType = " + update.updateAppType + ", pkg = " + update.packageName);
                                    AppManager.getInstance().setAppStatus(update.pkgForFloatButton, update.floatButton);
                                    // The float button state is always applied, keyed by
                                    // pkgForFloatButton. The screen adapter is applied only when
                                    // the reply carried one, since -1 means absent.
                                    if (update.screenAdapter != -1) {
                                        AppManager.getInstance().setAppSource(update.pkgForFloatButton, update.screenAdapter);
                                    }
                                    if (TextUtils.isEmpty(update.newPackageName)) {
                                        AppManager.getInstance().notifyUpdateState(update, true);
                                    } else {
                                        AppManager.getInstance().notifyUpdate(update);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(LoadResult<UpdateAppItem2> loadResult) {
                            }
                        }, 1);
            }
        }
    }
}
