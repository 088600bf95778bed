/*
 * Schedules caching of app packages for remote callers and reports the outcomes. cache handles a
 * single package. For quick apps it stores a CacheTask, registers AppCacheReceiver and, when
 * CacheUtils allows, starts a launch with need_launch set to false; quick games go to
 * GameWlanCacheManager instead. preCacheRPK stores a batch of CacheTask2 entries on a background
 * executor and registers RpkPreCacheReceiver. The static cacheResult and rpkPreCacheResult remove
 * a stored task. cacheResult also broadcasts the status and unregisters the receiver once no tasks
 * remain.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.CacheUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.cache.AppCacheReceiver;
import com.vivo.hybrid.main.cache.RpkPreCacheReceiver;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.CacheTask;
import com.vivo.hybrid.main.storage.CacheTask2;
import com.vivo.hybrid.main.storage.CacheTaskModel;
import com.vivo.hybrid.main.storage.RpkPreCacheModel;
import com.vivo.hybrid.qgame.cache.GameWlanCacheManager;

import org.brivirel.e.LaunchSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class CacheAppResponse extends Response {
    private static final String TAG = "CacheAppResponse";
    public static final String ACTION_PRE_CACHE = "preCacheRPK";
    private static final String CHANNEL_SDK = "sdk";
    private static final String ACTION_CACHE_BROADCAST = "com.vivo.hybrid.action.BROADCAST_CACHE_STATUS";
    /**
     * Accepted values of the type parameter; any other value answers -501.
     */
    private static final int TYPE_QUCK_APP = 0;
    private static final int TYPE_QUCK_GAME = 1;

    /**
     * The same context that is passed to super. preCacheRPK's background task reads this field.
     */
    private Context mContext;
    /**
     * Minute-resolution stamp (year, month, day, hour, minute) shared by every task in one
     * preCacheRPK batch.
     */
    private static final SimpleDateFormat CHECK_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

    public CacheAppResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    @RemoteMethod(name = "cache")
    public void cache(@RemoteParam(key = "packageName", paramType = 1) String packageName,
                      @RemoteParam(key = "type", paramType = 2) int type,
                      @RemoteParam(key = "deadline", paramType = 5) long deadline) {
        Logger.info(TAG, "cacheApp() -- pkgName: " + packageName + " -- type: " + type + " -- deadline: " + deadline);
        if (type == TYPE_QUCK_APP) {
            if (TextUtils.isEmpty(packageName)) {
                // -501: 参数有缺失
                callback(-501, "Error params of packageName.");
                return;
            }

            // An app that is already ready needs no task. Any stored task is deleted and OK (1) is
            // broadcast before the reply of 0.
            if (AppManager.getInstance().isAppReady(packageName)) {
                CacheTaskModel.deleteCacheTask(getContext(), packageName);
                Logger.debug(TAG, "Quick app of " + packageName + " have cached.");
                sendCacheBroadcast(getContext(), packageName, type, CacheResultCode.RESULT_STATUS_OK);
                callback(0, "Cached success.");
                return;
            }

            // The task is saved, and the receiver registered, before the timing check. A postponed
            // request therefore still leaves both in place.
            CacheTask task = new CacheTask(packageName);
            task.type = type;
            task.deadline = deadline;
            task.trailTimes = 0;
            CacheTaskModel.updateCacheTaskAsync(getContext(), task);

            // 注册缓存接收器
            AppCacheReceiver.registerReceiver(getContext(), true);

            // When CacheUtils says caching may not run now, the caller still gets 0, but the
            // broadcast carries RESULT_STATUS_NOT_TIMELY (2).
            if (!CacheUtils.canRunCacheTask(getContext())) {
                sendCacheBroadcast(getContext(), packageName, type, CacheResultCode.RESULT_STATUS_NOT_TIMELY);
                callback(0, "Do not perform caching tasks for the time being.");
                return;
            }

            startCache(task);
            callback(0, "Start cache.");
        } else if (type == TYPE_QUCK_GAME) {
            // The game path ignores packageName. A true result from scheduleCache maps to 0 and
            // false maps to -501.
            boolean startTask = GameWlanCacheManager.getInstance().scheduleCache(deadline);
            callback(startTask
                            ? 0
                            : -501,
                    "Game doCache.");
        } else {
            // For example, type 3 ends here with -501.
            callback(-501, "Error params of type: " + type);
        }
    }

    private void startCache(final CacheTask task) {
        // The launch runs on the UI thread. Its source marks the SDK channel with the requesting
        // client package, and carries the app type, the CacheTask class name and the deadline as
        // strings.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LaunchSource source = new LaunchSource();
                source.setPackageName(getRequest().getClientPkg());
                source.setType(CHANNEL_SDK);
                source.putInternal("channel", CHANNEL_SDK);
                source.putExtra("app_type", String.valueOf(task.type));
                source.putExtra("cache_task_type", CacheTaskType.TYPE_JOVI);
                source.putExtra("cache_deadline", String.valueOf(task.deadline));

                Bundle bundle = new Bundle();
                bundle.putBoolean("need_launch", false);
                LaunchHelper.launchWithPackage(getContext(), task.appId, null, source, bundle);
            }
        });
    }

    /**
     * Removes the finished task and broadcasts its status. When the task store is empty or returns
     * null, AppCacheReceiver is unregistered, so registration ends with the last task.
     */
    public static void cacheResult(Context context, String packageName, int type, int status) {
        CacheTaskModel.deleteCacheTask(context, packageName);

        sendCacheBroadcast(context, packageName, type, status);

        Map<String, CacheTask> tasks = CacheTaskModel.queryAllCacheTasks(context);
        if (tasks == null || tasks.size() == 0) {
            AppCacheReceiver.unregisterReceiver(context);
        }
    }

    /**
     * Explicit broadcast limited to one receiving package. Its extras are status (see
     * CacheResultCode), type and packageName.
     */
    public static void sendCacheBroadcast(Context context, String packageName, int type, int status) {
        Logger.debug(TAG, "Send cache result, status:" + status);

        Intent intent = new Intent();
        intent.setAction(ACTION_CACHE_BROADCAST);
        intent.setPackage("com.vivo.assistant");

        intent.putExtra("status", status);
        intent.putExtra("type", type);
        intent.putExtra("packageName", packageName);
        context.sendBroadcast(intent);
    }

    @RemoteMethod(name = "getSavedRpkList")
    public void getSavedRpkList(@RemoteParam(key = "type", paramType = 2) int type) {
        Logger.info(TAG, "getSavedRpkList() -- type: " + type);

        // Only quick games keep a saved list. Any other type answers 0 with no payload.
        if (type == TYPE_QUCK_GAME) {
            callback(0, GameWlanCacheManager.getInstance().getSavedRpkJson());
        } else {
            callback(0, null);
        }
    }

    @RemoteMethod(name = ACTION_PRE_CACHE)
    public void preCacheRPK(@RemoteParam(key = "packageList", paramType = 6) final String[] packageList,
                            @RemoteParam(key = "deadline", paramType = 5) final long deadline) {
        // A null list is rejected with -501. An empty list is accepted and answers 0, but
        // registers no receiver.
        if (packageList == null) {
            callback(-501, "HYBRID_PRECACHE Error params of packageList.");
            return;
        }
        Logger.info(TAG, "HYBRID_PRECACHE preCacheRPK() -- packageList size: " + packageList.length + " -- deadline: " + deadline);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Old tasks are cleared before new ones are added. Every new task then gets the
                // same checkTime and its own random UUID.
                RpkPreCacheModel.clearOldTasks(mContext);
                String checkTime = CHECK_TIME_FORMAT.format(new Date());
                for (int i = 0; i < packageList.length; i++) {
                    String packageName = packageList[i];
                    // A package that is already ready is reported with status 2 and a null uuid
                    // instead of being stored.
                    if (AppManager.getInstance().isAppReady(packageName)) {
                        rpkPreCacheResult(getContext(), packageName, null, 2);
                        Logger.info(TAG, "HYBRID_PRECACHE package " + packageName + " have preCached.");
                        continue;
                    }
                    CacheTask2 task = new CacheTask2(packageName);
                    task.deadline = deadline;
                    task.trailTimes = 0;
                    task.uuid = UUID.randomUUID().toString();
                    task.checkTime = checkTime;
                    task.addTime = String.valueOf(System.currentTimeMillis());
                    RpkPreCacheModel.updateCacheTask(getContext(), task);
                }
                if (packageList.length > 0) {
                    RpkPreCacheReceiver.registerReceiver(getContext(), true);
                }
            }
        };
        // The reply of 0 is sent right after posting, before the background task has stored
        // anything.
        org.brivirel.common.b.PlatformExecutors.background().post(r);
        callback(0, null);
    }

    /**
     * Hands package, uuid and status to RpkPreCacheModel.removeCacheTask and logs the status.
     */
    public static void rpkPreCacheResult(Context context, String packageName, String uuid, int status) {
        Logger.info(TAG, "HYBRID_PRECACHE rpkPreCacheResult: packageName = " + packageName
                + ", status = " + status);
        RpkPreCacheModel.removeCacheTask(context, packageName, uuid, status);
    }

    public static class CacheReportParams {
        public static final String PRE_CACHE_EVENT = "event";
        public static final String PRE_CACHE_APP = "appId";
        public static final String PRE_CACHE_STATUS = "status";
        public static final String PRE_CACHE_TASK_UUID = "taskUUID";
        public static final String PRE_CACHE_DEADLINE = "deadline";
        public static final String PRE_CACHE_STAY_TIME = "stayTime";
        public static final String PRE_CACHE_TRIAL = "trialFrequency";
        public static final String PRE_CACHE_VERSION = "rpk_version";
        public static final String PRE_CACHE_CHECK_TIME = "checkTime";
    }

    /**
     * Task types identified by fully qualified class name. startCache tags its launch with
     * TYPE_JOVI.
     */
    public static class CacheTaskType {
        public static final String TYPE_JOVI = CacheTask.class.getName();
        public static final String TYPE_NORMAL = CacheTask2.class.getName();
    }

    /**
     * Status values carried in the cache broadcast. This class itself sends OK and NOT_TIMELY; the
     * negative codes are not sent from here.
     */
    public static class CacheResultCode {
        public static final int RESULT_STATUS_OUT_OF_DEADLINE = -1;
        public static final int RESULT_STATUS_RETRY_TOO_MUCH = -3;
        public static final int RESULT_STATUS_OK = 1;
        public static final int RESULT_STATUS_NOT_TIMELY = 2;
    }
}
