/*
 * Runs the background game-cache pass. Each start queues a CacheTask on a background worker
 * handler. The task stops the service when the shared deadline is unset or has passed, checks
 * permissions, and then calls startWlanCache. That method either refetches the server game list,
 * when the stored copy is over a day old or empty, or walks the stored list and requests a
 * download URL for the first game that has no cached app. The URL reply goes to rpkListener, which
 * downloads the package to a temp archive, and DownloadCallback installs it into CacheStorage.
 * Outcomes are handed to GameWlanCacheManager.startWlanCache with code 0, 1 or 2.
 */
package com.vivo.hybrid.qgame.cache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.DataLoader2.LoadCallback;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWlanCacheService extends Service {

    /**
     * Package currently being downloaded. It is set in rpkListener and cleared after a successful
     * download callback. DownloadCallback keeps its own copy and does not read this field.
     */
    private String pkgName;

    private Context context;
    /**
     * Action of the most recent start intent. CacheTask reads it when it runs, so it sees whatever
     * onStartCommand stored last, not necessarily the action of the intent that queued it.
     */
    private String action;
    /**
     * Worker handler, created once at background priority and reused by every start.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        getHandler();
        // Obtains the GameAppManager singleton on the service's creating thread, before any worker
        // task calls it.
        GameAppManager.getInstance();
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = WorkerThread.makeScheduleHandler("game # wlan cache", Process.THREAD_PRIORITY_BACKGROUND);
        }
        return handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logWarning("GameWlanCacheService", "onStartCommand ");

        // A null intent queues no task. START_NOT_STICKY means the system does not recreate the
        // service with a null intent after killing it.
        if (intent != null) {
            action = intent.getAction();
            getHandler().post(new CacheTask());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo("GameWlanCacheService", "onDestroy");
    }

    /**
     * One cache pass, run on the worker handler's thread. It either ends the caching period or
     * starts or continues caching, depending on the stored deadline.
     */
    private class CacheTask implements Runnable {
        @Override
        public void run() {
            // 10 is the value of THREAD_PRIORITY_BACKGROUND, the same priority the handler was
            // created with.
            Process.setThreadPriority(10);
            LogUtils.logWarning("GameWlanCacheService", "CacheHandlerThread " + action);
            // A stored 0 means no deadline is set. Since 0 is never later than the current time, a
            // missing deadline also takes the stop branch.
            long deadLine = GameWlanCacheManager.getInstance().getLong("prefs.wlan_cache_deadline", 0);
            //达到缓存期限则上报并停止缓存
            if (deadLine <= System.currentTimeMillis()) {
                LogUtils.logInfo("GameWlanCacheService", "cache failed , because deadline " + deadLine);
                // Only a real, expired deadline is reported: type 1, with the count and joined
                // names of the saved games that were not downloaded. For example, three saved
                // packages give game_cnt 3.
                if (deadLine != 0) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "1");
                    List<String> notDownloadList = GameWlanCacheManager.getInstance().getSavedRpkList();
                    params.put("game_cnt", String.valueOf(notDownloadList.size()));
                    params.put("pkgname_list", GameWlanCacheManager.joinPackageNames(notDownloadList));
                    GameReportHelper.reportSingle(GameWlanCacheService.this, "00017|068", params, true);
                }
                // Clears both the deadline and the flag, so a later start takes this branch again
                // without reporting.
                GameWlanCacheManager.getInstance().putLong("prefs.wlan_cache_deadline", 0);
                GameWlanCacheManager.getInstance().putInt("prefs.wlan_cache_flag", 0);
                stopSelf();
            } else {
                //判断 permission 状态
                if (!GameWlanCacheManager.hasRequiredPermissions(context)) {
                    LogUtils.logInfo("GameWlanCacheService", "cache failed , because checkPermission " );
                    stopSelf();
                    return;
                }
                if ("com.vivo.hybrid.action.ACTION_WLAN_CACHE_BY_ALARM".equals(action)) { //补充检测 wlan cache 是否被执行
                    GameWlanCacheManager.getInstance().putLong("KEY_CHECK_WLAN_CACHE_ALARM_TIME", System.currentTimeMillis());
                }
                //启动条件 包括 ACTION_START_WLAN_CACHE、ACTION_WLAN_CACHE_BY_ALARM、
                // 充电 ACTION_POWER_CONNECTED、息屏 ACTION_SCREEN_OFF、网络及 wifi 状态变化
                if (("com.vivo.hybrid.action.ACTION_START_WLAN_CACHE".equals(action) ||
                        "com.vivo.hybrid.action.ACTION_WLAN_CACHE_BY_ALARM".equals(action) ||
                        Intent.ACTION_POWER_CONNECTED.equals(action) ||
                        Intent.ACTION_SCREEN_OFF.equals(action) ||
                        ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                        WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ||
                        WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) &&
                        GameWlanCacheManager.isCacheAllowed(context)) {
                    // isCacheAllowed is checked again here because conditions may have changed
                    // since the receiver checked them. The action list is the union of the
                    // receiver's two sets.
                    startWlanCache();
                }
            }
        }
    }

    /**
     * Returns true in every case except a stored list that fails to parse. The caller in this file
     * ignores the return value.
     */
    private boolean startWlanCache() {
        LogUtils.logWarning("GameWlanCacheService", "wlanCacheStart");
        String localRpkList = GameWlanCacheManager.getInstance().getString("prefs.wlan_cache_server_list", "");
        // Age of the stored list. With no stored fetch time, the default 0 makes delta the whole
        // current epoch time, far over a day, which forces a fetch.
        long delta = System.currentTimeMillis() - GameWlanCacheManager.getInstance().getLong("prefs.wlan_cache_get_list_time", 0);
        //超过24小时重新拉取列表
        if (delta <= DateUtils.DAY_IN_MILLIS && !TextUtils.isEmpty(localRpkList)) {
            List<WlanCacheGameInfo> gameInfoList = new ArrayList<>();
            WlanCacheListParser parser = new WlanCacheListParser();
            try {
                LogUtils.logWarning("GameWlanCacheService", "localRpkList " + localRpkList);
                JSONObject jsonObject = new JSONObject(localRpkList);
                gameInfoList = parser.parseJsonObject(jsonObject);
            } catch (JSONException e) {
                LogUtils.logWtf("GameWlanCacheService", "parse wlancachelist error" + e);
                // A corrupt stored list is cleared, so the next pass takes the refetch branch.
                GameWlanCacheManager.getInstance().putString("prefs.wlan_cache_server_list", "");
                return false;
            }
            // Stops at the first listed game whose CacheStorage entry is missing or has no
            // AppInfo, and requests only that game. For example, with A cached and B and C
            // uncached, only B is requested now, and the download callbacks report its result to
            // the manager.
            for (WlanCacheGameInfo info : gameInfoList) {
                if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
                    LogUtils.logWarning("GameWlanCacheService", "info != null " + info.getGameName());
                    AppInfo appInfo = null;
                    Cache cache = CacheStorage.getInstance(this).getCache(info.getPackageName());
                    if (cache != null) {
                        appInfo = cache.getAppInfo();
                    }
                    if (appInfo == null) {
                        LogUtils.logWarning("GameWlanCacheService", "getDownloadUrl " + info.getGameName());
                        requestDownloadUrl(info.getPackageName());
                        return true;
                    } else {
                        LogUtils.logWarning("GameWlanCacheService", "cache != null " + info.getGameName());
                    }
                }
            }
            // Reached only when every listed game is cached. Flag 1 is reset here and a success
            // broadcast and a type-0 report are sent, so a later pass over a complete list with
            // flag 0 sends neither.
            if (GameWlanCacheManager.getInstance().getInt("prefs.wlan_cache_flag", 0) == 1) {
                GameWlanCacheManager.getInstance().putInt("prefs.wlan_cache_flag", 0);
                GameWlanCacheManager.getInstance().sendCacheStatusBroadcast(true);

                // Joins names with a trailing &, for example a.b&c.d&. game_cnt counts all parsed
                // entries, including null or nameless ones that are skipped here.
                StringBuffer pkgList = new StringBuffer();
                for (WlanCacheGameInfo info : gameInfoList) {
                    if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
                        pkgList.append(info.getPackageName());
                        pkgList.append("&");
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "0");
                params.put("game_cnt", String.valueOf(gameInfoList.size()));
                params.put("pkgname_list", pkgList.toString());
                GameReportHelper.reportSingle(this, "00017|068", params, true);
                stopSelf();
            }
            return true;
        } else {
            LogUtils.logWarning("GameWlanCacheService", "getServerRpkList because delta > intervalTime or list null");
            // Also reached when the list is recent but empty.
            requestServerRpkList();
            return true;
        }
    }


    private void requestServerRpkList() {
        // The fetch time is stored before the request, so the 24-hour window counts from the
        // attempt, not from the reply.
        GameWlanCacheManager.getInstance().putLong("prefs.wlan_cache_get_list_time", System.currentTimeMillis());
        DataLoader2<ArrayList<WlanCacheGameInfo>> loader = new AutoRetryDataLoader<>(this, 0);
        loader.fetchAsync("https://games.example/api/quickgame/joviOfflineGames", null,
                new WlanCacheListParser(),
                new DataLoader2.LoadCallback<ArrayList<WlanCacheGameInfo>>() {
                    @Override
                    public void onSuccess(LoadResult<ArrayList<WlanCacheGameInfo>> loadResult) {
                        // Only a non-empty list calls the manager, with code 0. An empty list or a
                        // failure only logs.
                        if (loadResult != null && loadResult.getData() != null && loadResult.getData().size() > 0) {
                            LogUtils.logWarning("GameWlanCacheService", "getServerRpkList onSuccess ");
                            GameWlanCacheManager.getInstance().startWlanCache(0);
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<ArrayList<WlanCacheGameInfo>> loadResult) {
                        LogUtils.logWarning("GameWlanCacheService", "getServerRpkList onFailure ");
                    }
                },
                0);
    }

    private void requestDownloadUrl(final String pkg) {
        // With the game RPK server disabled (the default is enabled), the hybrid server is asked
        // directly. Otherwise a failure from the game server falls back to the hybrid server, and
        // both paths end in rpkListener.
        if (!GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            requestHybridDownloadUrl(pkg);
            return;
        }
        LogUtils.logWarning("GameWlanCacheService", "getDownloadUrl ");
        DataLoader2<String> loader = new AutoRetryDataLoader<>(this, 0);

        Map<String, String> params = new HashMap<String, String>();
        params.put("rpkPkg", pkg);
        params.put("rpkId", String.valueOf(-1));
        loader.fetchAsync("https://games.example/api/engine/rpk/download", params, new ValueJsonParser(), new LoadCallback<String>() {
            @Override
            public void onSuccess(LoadResult<String> loadResult) {
                rpkListener.onSuccess(loadResult);
            }

            @Override
            public void onFailure(LoadResult<String> loadResult) {
                requestHybridDownloadUrl(pkg);
            }
        }, 0);
    }

    private void requestHybridDownloadUrl(final String pkg) {
        LogUtils.logWarning("GameWlanCacheService", "getHybridDownloadUrl hybridServer... ");

        DataLoader2<String> loader = new AutoRetryDataLoader<>(this, 0);

        Map<String, String> params = new HashMap<String, String>();
        params.put("rpkPkg", pkg);
        params.put("rpkId", String.valueOf(-1));
        loader.fetchAsync(ApiUrls.downloadUrl, params, new ValueJsonParser(), rpkListener, 0);
    }

    /**
     * Shared success handler for both download-URL requests. It turns the value JSON into a
     * GameItem and starts a background download of that game's package. Any failure to get a
     * usable item reports code 2.
     */
    private LoadCallback<String> rpkListener = new LoadCallback<String>() {
        @Override
        public void onSuccess(LoadResult<String> loadResult) {
            if (loadResult != null) {
                GameItem gameItem = null;
                try {
                    // ValueJsonParser supplies the value object as a string. A JSON error leaves
                    // gameItem null, which is handled below.
                    gameItem = GameItem.generateGameItem(new JSONObject(loadResult.getData()));
                } catch (JSONException e) {
                    LogUtils.logError("GameWlanCacheService", "", e);
                }
                if (gameItem == null) {
                    GameWlanCacheManager.getInstance().startWlanCache(2);
                    return;
                } else {
                    LogUtils.logWarning("GameWlanCacheService", "load " + gameItem.getAppName() + " info sucess .");
                }
                // Checked again because the URL request is asynchronous, and caching may no longer
                // be allowed by the time the reply arrives.
                if (!GameWlanCacheManager.isCacheAllowed(context)) {
                    GameWlanCacheManager.getInstance().startWlanCache(2);
                    return;
                }
                // Registers the game with the app manager, with last-open time 0, before its
                // package is in the cache.
                gameItem.setLastOpenTime(0);
                GameAppManager.getInstance().updateGameItem(gameItem);

                pkgName = gameItem.getPackageName();
                // The temp archive is named after the package plus "_cacheTemp". Any leftover from
                // an earlier attempt is deleted first, so the download starts from an empty file.
                File file = getTempArchiveFile(pkgName);

                GameWlanCacheService.DownloadCallback downloadListener = new GameWlanCacheService.DownloadCallback(pkgName);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    LogUtils.logWtf("GameWlanCacheService", "delete file failed");
                }

                // Background download into the temp file, reporting to a DownloadCallback bound to
                // this package.
                DownloadManager2.createBuilder().
                        createTask(gameItem.getDownloadUrl())
                        .setSavePath(file.getAbsolutePath())
                        .setListener(downloadListener)
                        .setBackground(true)
                        .build()
                        .start();

            }
        }

        @Override
        public void onFailure(LoadResult<String> loadResult) {
            GameWlanCacheManager.getInstance().startWlanCache(2);
        }
    };

    private File getTempArchiveFile(String pkgName) {
        return Cache.getArchiveFile(context, pkgName + "_cacheTemp");
    }


    /**
     * Download listener for one package. It installs the finished archive or reports failure to
     * the manager with code 2.
     */
    private class DownloadCallback implements DownloadListener2 {

        private DownloadCallback(String pkgName) {
            this.pkgName = pkgName;
        }

        private String pkgName;

        @Override
        public void onDownloadSuccess(DownloadTask task) {
            LogUtils.logWarning("GameWlanCacheService", "onDownloadSucceed, pkgName = " + pkgName);


            // A null task gives no path to install from, so failure is reported.
            if (task == null) {
                GameWlanCacheManager.getInstance().startWlanCache(2);
                return;
            }
            File file = getTempArchiveFile(pkgName);
            CacheStorage cacheStorage = CacheStorage.getInstance(context);
            // Installs only when the temp file exists and the package is not already cached.
            // Otherwise it goes straight to reporting success.
            if (file.exists() && !cacheStorage.hasCache(pkgName)) {
                try {
                    LogUtils.logWarning("GameWlanCacheService", "CacheStorage install :" + pkgName);
                    GameAppManager.getInstance().setCacheFlag(true);
                    cacheStorage.install(pkgName, task.getPath());
                } catch (Exception e) {
                    LogUtils.logError("GameWlanCacheService", "install error", e);
                    GameWlanCacheManager.getInstance().startWlanCache(2);
                    return;
                } finally {
                    // The temp file is deleted whether the install succeeds or throws. On a throw,
                    // this runs before the return in catch.
                    file.delete();
                }
            }
            GameWlanCacheService.this.pkgName = null;
            // Code 1 reports a finished download, including when the install was skipped.
            GameWlanCacheManager.getInstance().startWlanCache(1);
        }

        @Override
        public void onDownloadFailed(DownloadTask task, int errorCode, String errorMessage) {
            LogUtils.logWtf("GameWlanCacheService", "onDownloadFailed, pkgName = " + pkgName + " , code = " + errorCode + " msg = ");

            // Error code 7 leaves the temp file in place and sends nothing to the manager. Any
            // other code deletes the partial file and reports code 2.
            if (errorCode != 7) {
                File file = getTempArchiveFile(pkgName);
                if (file.exists()) {
                    file.delete();
                }
                GameWlanCacheManager.getInstance().startWlanCache(2);
            }
        }

        @Override
        public void onDownloadProgress(DownloadTask task, long completed, long total) {

            float ratio = 0f;
            // Guards against a total of 0. For example, 512 of 2048 bytes logs 25%.
            if (total != 0) {
                ratio = ((float) completed) / total;
            }
            LogUtils.logInfo("GameWlanCacheService", "onDownloadSizeChanged, pkgName = " + pkgName + ", downloadProgress = " + (int) (ratio * 100) + "%");
        }

        @Override
        public void onDownloadCancelled(DownloadTask task) {
            // Cancellation only logs, and the manager is not notified.
            LogUtils.logWtf("GameWlanCacheService", "onDownloadCancelled, pkgName = " + pkgName);
        }


    }
}
