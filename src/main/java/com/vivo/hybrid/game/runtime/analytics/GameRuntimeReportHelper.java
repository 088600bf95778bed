/*
 * Collects a running game's performance and network metrics and sends them as analytics events
 * when the game stops. startRecordMemory sets the running flag, records the start time, traffic
 * and battery, and schedules a memory sampler that repeats every 30 seconds. While the flag is
 * set, fps samples and request outcomes feed counters and running averages kept in this instance's
 * fields. reportRuntimeEventWithGameStop clears the flag first, then on one executor task reports
 * and resets fps, network errors, request counts, the no-network verdict, memory and storage, in
 * that order. Distinct request paths and the has-network flag persist per game in a key-value
 * store across launches, and most static report methods build a string map of package, version and
 * start source plus event fields for GameReportHelper.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.audit.AuditHelper;
import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatReminder;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.faq.JsExceptionRecorder;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.recorder2.GameActivityRecorder;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.SystemInfoUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏运行时，统计游戏相关数据
 */
public class GameRuntimeReportHelper {
    private static final String TAG = "GameRuntimeReportHelper";

    private static final Double MEMORY_LIMIT = 0.8;

    /**
     * Wall-clock start of the current measuring span, set by initSystemInfo; while it is still
     * zero, saveHistorySystemInfo adds no elapsed time.
     */
    private long mStartTime;
    /**
     * Process traffic at span start, read later on an executor thread, so a stop that comes right
     * after a start may still see zero here.
     */
    private long mStartFlow;
    /**
     * Time, traffic and battery-drop totals summed over spans by saveHistorySystemInfo; nothing
     * here resets them, so they grow for the life of this instance.
     */
    private long mHistoryTime;
    /**
     * Battery level at span start; -1 means the level is unknown and turns off the battery sum for
     * that span.
     */
    private long mStartBattery;
    private long mHistoryFlow;
    private long mHistoryBattery;
    /**
     * Context used for system services and the per-app store; startRecordMemory and setContext
     * replace it, and while it is null no memory is sampled and no flag is persisted.
     */
    private Context mContext;
    /**
     * Limits the storage record in initSystemInfo to once per instance.
     */
    private boolean mHasGetStorage;

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and the
     * constructor reads the application context at that moment.
     */
    private static class GameTecIndexReportHelperHolder {
        private static final GameRuntimeReportHelper INSTANCE = new GameRuntimeReportHelper();
    }

    public static GameRuntimeReportHelper getInstance() {
        return GameTecIndexReportHelperHolder.INSTANCE;
    }

    /**
     * The constructor is public, so other instances can exist, each with its own counters, flags
     * and sampler.
     */
    public GameRuntimeReportHelper() {
        mContext = HybridContext.getApplication();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 平均fps
     */
    private long mAvgFps = 0;
    // fps 计算的次数
    private long mFpsCount = 0;
    // 上次fps的值
    private long mLastFps = 0;
    // 记录连续丢帧的次数
    private int mLastDropFpsCount = 0;
    // 丢帧次数
    private long mDropCount = 0;
    public static final int DROP_FPS_LIMIT = 15;

    /**
     * Per-kind request counters, incremented under this object's monitor in increaseRequest and
     * swapped for fresh instances by executeGameNet after a report.
     */
    private AtomicLong mDownloadCount = new AtomicLong(0);
    private AtomicLong mDownloadSuccessCount = new AtomicLong(0);
    private AtomicLong mDownloadNativeAdCount = new AtomicLong(0);
    private AtomicLong mDownloadNativeAdSuccessCount = new AtomicLong(0);

    private AtomicLong mUploadCount = new AtomicLong(0);
    private AtomicLong mUploadSuccessCount = new AtomicLong(0);

    private AtomicLong mLoadImageCount = new AtomicLong(0);
    private AtomicLong mLoadImageSuccessCount = new AtomicLong(0);

    private AtomicLong mRequestCount = new AtomicLong(0);
    private AtomicLong mRequestSuccessCount = new AtomicLong(0);

    /**
     * Memory figures in MB from setCurrentMemoryValue: a halving running average, the session peak
     * of PSS and the session minimum of free system memory; stopRecordMemory zeroes them after
     * reporting.
     */
    private long mAvgMemory = 0l;
    /**
     * Peak PSS so far and lowest free memory so far, carried from one sample to the next.
     */
    public long mLastRecordMemory = 0l;
    public long mLastFreeMemory = 0l;
    private long mMaxMemory = 0l;
    private long mFreeMemory = 0l;
    /**
     * True from startRecordMemory until reportRuntimeEventWithGameStop; it gates the memory
     * sampler chain and calAvgFps.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Latest PSS sample in MB, read by isMemoryOverLimit.
     */
    private AtomicLong mCurrentMemory = new AtomicLong(0);

    /**
     * JSON keys for each entry in the network error array built by executeGameNetError.
     */
    public static final String NET_ERROR_URL = "url";
    public static final String NET_ERROR_TYPE = "type";
    public static final String NET_ERROR_CODE = "err_code";
    public static final String NET_ERROR_CNT = "cnt";
    // 网络错误
    private HashMap<String, NetError> mNetErrors = new HashMap<>();
    // 是否上报过白屏
    private boolean mHasReportBlack;
    /**
     * In-memory copy of the persisted has-network flag; once it is true setHasNetFlag ignores
     * further calls, while increaseRequest and executeGameNoNetInfo reload it from the store.
     */
    private boolean mHasNetFlag;

    /**
     * 定时记录内存
     */
    Runnable mMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the flag is cleared the chain stops rescheduling, so it ends within one period
            // after a stop.
            if (!mIsRunning.get()) {
                return;
            }
            getUsedMemory();
            // The first run comes 15 seconds after startRecordMemory, and each run then queues the
            // next one 30 seconds later.
            WorkerThread.runDelay(mMemoryRunnable, 1000 * 30);
        }
    };

    /**
     * 开始统计内存计时
     *
     * @param context
     */
    public void startRecordMemory(Context context) {
        LogUtils.logInfo(TAG, "startRecordMemory");
        // A start while already running is ignored, so only one sampler chain exists; otherwise
        // the given context replaces mContext for sampling.
        if (mIsRunning.get() || null == context) {
            return;
        }
        mIsRunning.set(true);
        mContext = context;
        WorkerThread.runDelay(mMemoryRunnable, 1000 * 15);
        // Opens a new time, traffic and battery span to match this sampling session.
        initSystemInfo();
    }

    /**
     * 停止统计内存计时
     *
     * @param context
     */
    public synchronized void stopRecordMemory(Context context) {
        LogUtils.logInfo(TAG, "stopRecordMemory");
        // Goes on only when mIsRunning is already false, which reportRuntimeEventWithGameStop
        // ensures by clearing it before queueing this call; a null context also returns.
        if (mIsRunning.get() || null == context) {
            return;
        }
        // Drops a pending sample so none lands after the figures are reported and zeroed.
        WorkerThread.removeCallbacks(mMemoryRunnable);

        // If no sample was taken yet, for example on a stop within the first 15 seconds, nothing
        // is reported and the span is not added to the history totals.
        if (mAvgMemory <= 0) {
            return;
        }
        reportGameMemory(context, mAvgMemory, mMaxMemory, mFreeMemory);
        // Zeroing makes the next session start fresh; otherwise its peak and minimum would be
        // compared with this session's values.
        mAvgMemory = 0;
        mLastRecordMemory = 0;
        mLastFreeMemory = 0;
        mMaxMemory = 0;
        mFreeMemory = 0;
        // 保存本次的耗时，流量和电量
        saveHistorySystemInfo();
    }

    public void setHasNetFlag(boolean hasNetFlag) {
        // Once the flag is true the call does nothing, so this path writes the store at most once
        // per instance; passing false only sets the field and never clears the stored flag.
        if (mHasNetFlag) {
            return;
        }
        this.mHasNetFlag = hasNetFlag;
        if (mContext == null) {
            return;
        }
        // The store is keyed by the game's app id, so without an id the flag stays in memory only.
        String appId = GameRuntime.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (hasNetFlag) {
            // 有有网数据的的话，记为有网游戏
            GameMMKVStore.getPlatformMMKVByContext(mContext, appId).put("game_has_net_flag", true);
        }
    }

    public void initSystemInfo() {
        // The start time is taken on the caller's thread so it exists before any stop; traffic and
        // battery are read later on an executor thread.
        mStartTime = System.currentTimeMillis();
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mStartFlow = SystemInfoUtils.getCurrentPidFlow();
                    mStartBattery = SystemInfoUtils
                            .getBatteryLevel(GameRuntime.getInstance().getActivity());
                    FaqStatisticsManager
                            .getInstance().recordSystem(mStartTime, mStartFlow, mStartBattery, "init");
                    // 上报一次storage
                    if (!mHasGetStorage) {
                        // Set before recording, so the storage snapshot, an empty JSON object
                        // here, is recorded once per instance even if later steps fail.
                        mHasGetStorage = true;
                        JSONObject packageInfo = new JSONObject();
                        FaqStatisticsManager.getInstance().recordStorage(packageInfo);
                    }
                } catch (Exception exception) {
                    LogUtils.logError(TAG, "initSystemInfo failed!", exception);
                }
            }
        });
    }

    /**
     * 累计本次的耗时，流量和电量
     */
    public void saveHistorySystemInfo() {
        long endTimestamp = System.currentTimeMillis();
        // The second test holds only when mStartTime is positive, so a span that never started
        // adds nothing; for example a start of 1,000 and an end of 61,000 adds 60,000 ms.
        if (endTimestamp - mStartTime > 0 && endTimestamp - mStartTime < endTimestamp) {
            mHistoryTime += endTimestamp - mStartTime;
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                long endFlow = SystemInfoUtils.getCurrentPidFlow();
                // Same guard for traffic: it needs a positive start reading and real growth, and a
                // counter that went down adds nothing.
                if (endFlow - mStartFlow > 0 && endFlow - mStartFlow < endFlow) {
                    mHistoryFlow += endFlow - mStartFlow;
                }
                // Battery drop is summed only on Android 6.0 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    long endBattery = SystemInfoUtils
                            .getBatteryLevel(GameRuntime.getInstance().getActivity());
                    // Skips the sum when either reading is -1 or the device is charging; otherwise
                    // only a fall counts, so a level going from 80 to 77 adds 3.
                    if (mStartBattery == -1 || endBattery == -1
                            || SystemInfoUtils
                            .isBatteryCharging(GameRuntime.getInstance().getActivity())) {
                        // 电量未知或充电中，不埋点电量
                    } else if (mStartBattery - endBattery > 0) {
                        mHistoryBattery += mStartBattery - endBattery;
                    }
                }
                // Records the running totals over all spans, not just this one.
                FaqStatisticsManager
                        .getInstance().recordSystem(mHistoryTime, mHistoryFlow, mHistoryBattery, "history");
            }
        });
    }

    /**
     * 获取使用内存
     */
    public void getUsedMemory() {
        if (null == mContext) {
            return;
        }
        LogUtils.logInfo(TAG, "getUsedMemory");
        Debug.MemoryInfo memoryInfo = null;
        try {
            ActivityManager activityManager =
                    (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // On Android 10 and later the process's own PSS is read through Debug; earlier
            // versions ask ActivityManager for the current pid.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            } else {
                Debug.MemoryInfo[] memoryInfos =
                        activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                if (memoryInfos != null && memoryInfos.length > 0) {
                    memoryInfo = memoryInfos[0];
                }
            }

            ActivityManager.MemoryInfo systemAvailable = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(systemAvailable);
            // availMem is in bytes, so this gives whole MB.
            long freeMemory = systemAvailable.availMem / (1024 * 1024);

            // getTotalPss is in KB, so dividing by 1024 gives MB; a missing reading is stored as 0
            // MB.
            setCurrentMemoryValue(memoryInfo == null ? 0 : memoryInfo.getTotalPss() / 1024, freeMemory);
            // Total device memory is written to the default store only while the key is still
            // absent, which reads back as -1.
            if (MMKVUtils.getDefaultMMKV().getLong("low_total_memory", -1) == -1) {
                // Integer division truncates to whole GB: 3.8 GB gives 3, while 2.9 GB gives 2 and
                // logs the low-memory warning.
                long totalMem = systemAvailable.totalMem / (1024 * 1024 * 1024);
                if (totalMem < 3) {
                    LogUtils.logWarning(TAG, "memoryInfo.totalMem is low, totalMem:" + totalMem);
                }
                MMKVUtils.getDefaultMMKV().put("low_total_memory", totalMem);
            }
        } catch (Exception exception) {
            // A failure skips this one sample; the 30-second chain continues because the runnable
            // reschedules after this method returns.
            LogUtils.logWarning(TAG, "getUsedMemory occured Exception!");
        }
    }

    /**
     * 设定内存
     *
     * @param value      Pss占用的内存值
     * @param freeMemory 系统可用内存
     */
    private synchronized void setCurrentMemoryValue(long value, long freeMemory) {
        // Synchronized because the sampler thread writes here while stopRecordMemory reads and
        // zeroes the same fields.
        mCurrentMemory.set(value);
        // The halving average favors recent samples: 400, 600 and 500 MB give 400, then 500, then
        // 500.
        mAvgMemory = (mAvgMemory == 0) ? value : (mAvgMemory + value) / 2;
        // mLastRecordMemory holds the previous peak, so mMaxMemory never falls during a session.
        mMaxMemory = Math.max(value, mLastRecordMemory);
        // The previous peak is saved before it is overwritten, so the image check below learns
        // whether this sample set a new high.
        long lastRecordMemory = mLastRecordMemory;
        mFreeMemory = freeMemory;
        // Running minimum of free memory; the first sample, when the last value is still 0, is
        // taken as is.
        if (mLastFreeMemory > 0) {
            mFreeMemory = Math.min(freeMemory, mLastFreeMemory);
        }
        mLastFreeMemory = mFreeMemory;
        mLastRecordMemory = mMaxMemory;

        LogUtils.logInfo(TAG, "mAvgMemory:" + mAvgMemory + " mMaxMemory:" + mMaxMemory + " mFreeMemory:" + mFreeMemory);
        // The raw sample goes to the FAQ statistics, not the average or the extremes.
        FaqStatisticsManager
                .getInstance().recordMemory(value, freeMemory);
        // The audit and the image-scaling check get the session peak and the lowest free memory.
        AuditHelper.checkMemory(mMaxMemory, mFreeMemory);
        ImageScaleOpt.getInstance().checkRuntimeMemory(mMaxMemory, mFreeMemory, value > lastRecordMemory);
    }

    /**
     * 求平均fps
     */
    public void calAvgFps(final long fps) {
        // Samples before startRecordMemory or after a stop are dropped, and so are values of zero
        // or less.
        if (!mIsRunning.get()) {
            return;
        }
        if (fps <= 0) {
            return;
        }
        // Same halving average as memory: 60 then 40 gives 50, and a further 30 gives 40.
        mAvgFps = (mAvgFps == 0) ? fps : (mAvgFps + fps) / 2;
        mFpsCount++;
        // A drop needs a previous sample, a fall of more than 15 and a value under 30 fps.
        // mLastFps stays put during a streak, so every sample is compared with the last accepted
        // one: after 60, four samples of 25 all qualify, and the fourth adds one to mDropCount,
        // resets the streak and makes 25 the new reference.
        if (mLastFps != 0 && mLastFps - fps > DROP_FPS_LIMIT && fps < 30) {
            // 连续丢帧超过三次才算一次卡顿掉帧
            if ((++mLastDropFpsCount) > 3) {
                mLastDropFpsCount = 0;
                mDropCount++;
                mLastFps = fps;
            }
        } else {
            // A sample that does not qualify as a drop ends any streak and becomes the new
            // reference.
            mLastFps = fps;
            mLastDropFpsCount = 0;
        }
        // Recording runs on an executor thread, and the count is read there when the task runs, so
        // it may already be higher than when the task was queued.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                FaqStatisticsManager.getInstance().recordFps(fps);
                // Every 60th sample runs the fps audit with the current average.
                if (mFpsCount > 0 && mFpsCount % 60 == 0) {
                    AuditHelper.checkFps(mAvgFps);
                }
            }
        });
    }

    /**
     * 单次请求统计
     *
     * @param url
     * @param pageName
     * @param result
     */
    public synchronized void increaseRequest(String url, String pageName, boolean result) {
        // pageName picks the counter pair and must not be null, since a switch on a null String
        // throws NullPointerException; an unknown name changes no counter but still reaches the
        // path recording below.
        switch (pageName) {
            case "download":
                mDownloadCount.incrementAndGet();
                if (result) {
                    mDownloadSuccessCount.incrementAndGet();
                }
                break;
            case "upload":
                mUploadCount.incrementAndGet();
                if (result) {
                    mUploadSuccessCount.incrementAndGet();
                }
                break;
            case "loadImage":
                mLoadImageCount.incrementAndGet();
                if (result) {
                    mLoadImageSuccessCount.incrementAndGet();
                }
                break;
            case "request":
                mRequestCount.incrementAndGet();
                if (result) {
                    mRequestSuccessCount.incrementAndGet();
                }
                break;
            case "download_native_ad":
                mDownloadNativeAdCount.incrementAndGet();
                if (result) {
                    mDownloadNativeAdSuccessCount.incrementAndGet();
                }
                break;
        }
        // 只记录成功请求的url
        if (!result) {
            // Failed requests only touch the counters; only successes go into the path list.
            return;
        }
        try {
            // The flag is read from the per-app store on every call, so a flag set in an earlier
            // launch stops any further recording.
            String appId = GameRuntime.getInstance().getAppId();
            // 获取缓存中原来的数据来判断
            mHasNetFlag = GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                    .getBoolean("game_has_net_flag", false);
            if (TextUtils.isEmpty(appId) || mHasNetFlag) {
                return;
            }
            // Keeps scheme, host, an explicit port and the path; query and fragment are dropped,
            // so requests that differ only in parameters share one entry. A malformed URL throws
            // and is logged by the catch below.
            URI httpUrl = new URI(url);
            String beforePathUrl = httpUrl.getScheme() + "://" + httpUrl.getHost();
            if (httpUrl.getPort() != -1) {
                beforePathUrl = beforePathUrl + ":" + httpUrl.getPort();
            }
            String reqUrl = beforePathUrl + httpUrl.getPath();
            Set<String> urlSet = GameMMKVStore
                    .getPlatformMMKVByContext(mContext, appId)
                    .getStringSet("game_request_list", null);
            // A stored list already above five entries without the flag gets the flag now and is
            // not changed.
            if (urlSet != null && urlSet.size() > 5) {
                LogUtils.logInfo(TAG, "increaseRequest  size over 5 ...");
                GameMMKVStore
                        .getPlatformMMKVByContext(mContext, appId)
                        .put("game_has_net_flag", true);
                mHasNetFlag = true;
                return;
            }
            // A path already in the list is not stored again.
            if (urlSet != null && (urlSet.contains(reqUrl)))// 存在该url的话不进行存储
            {
                return;
            }
            if (urlSet == null) {
                urlSet = new HashSet<>();
            }
            // Paths collect across launches until six distinct ones exist; adding the sixth sets
            // the has-network flag, and from then on this method returns early.
            urlSet.add(reqUrl);
            // 保存到缓存中
            GameMMKVStore
                    .getPlatformMMKVByContext(mContext, appId)
                    .put("game_request_list", urlSet);
            if (urlSet.size() > 5) {
                LogUtils.logInfo(TAG, "increaseRequest add size over 5 ...");
                GameMMKVStore
                        .getPlatformMMKVByContext(mContext, appId)
                        .put("game_has_net_flag", true);
                mHasNetFlag = true;
                return;
            }
            LogUtils.logInfo(TAG, "increaseRequest add url：" + reqUrl);
        } catch (Exception exception) {
            LogUtils.logError(TAG, "increaseRequest failed", exception);
        }
    }

    /**
     * 记录网络错误事件
     *
     * @param url
     * @param type
     * @param code
     */
    public synchronized void recordNetError(String url, String type, String code) {
        // The entry is fetched before culling is queued; the cull runs later on another thread
        // once this monitor is free, so it cannot remove the entry during this call.
        NetError netError = mNetErrors.get(url);
        cullNetError();
        if (netError != null) {
            // A repeat error for the same URL raises the count and refreshes the time, keeping it
            // inside the 10-second window; type and code stay as they were on the first error.
            netError.count++;
            netError.time = System.currentTimeMillis();
            mNetErrors.put(url, netError);
            return;
        }
        // A new URL starts at count 1 stamped with the current time.
        netError = new NetError(url, type, code);
        mNetErrors.put(url, netError);
    }

    /**
     * 剔除超过10s的网络错误
     */
    private void cullNetError() {
        // Runs on the executor and locks the helper itself, the same monitor the synchronized
        // methods hold, so removal never overlaps recordNetError or executeGameNetError.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    synchronized (GameRuntimeReportHelper.this) {
                        Iterator<HashMap.Entry<String, NetError>> iterator
                                = mNetErrors.entrySet().iterator();
                        while (iterator.hasNext()) {
                            HashMap.Entry<String, NetError> end = iterator.next();
                            // Entries not refreshed in the last 10 seconds are removed through the
                            // iterator, which avoids ConcurrentModificationException during the
                            // loop.
                            if (now - end.getValue().time > 10 * 1000) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception exception) {
                    LogUtils.logError(TAG, "reportGameNetError failed", exception);
                }
            }
        });
    }

    /**
     * 白屏上报，上报一次即可
     *
     * @param context
     */
    public void reportBlackTime(Context context, boolean isStop) {
        // Reports only for a non-stop call, and only the first time for this instance, because
        // nothing here clears mHasReportBlack.
        if (!isStop && !mHasReportBlack) {
            mHasReportBlack = true;
            reportGameBlackTime(context);
        }
    }

    /**
     * 游戏退出进行上报
     *
     * @param context
     */
    public void reportRuntimeEventWithGameStop(final Context context) {
        // 重置标志位
        mIsRunning.set(false);
        // 检查是否上报重复支付弹窗
        GamePayRepeatReminder.getInstance().reportIfNeed(2026);
        // mIsRunning was cleared above, which ends fps intake and the sampler and meets the
        // condition stopRecordMemory checks. The steps below run in order on one executor task, so
        // each report reads counters the earlier steps have not touched.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // 上报fps ，丢帧次数，时间
                executeGameFpsCount(context);
                // 游戏错误上报
                executeGameNetError(context);
                // 游戏网络上报
                executeGameNet(context);
                // 游戏无网络埋点
                executeGameNoNetInfo(context);
                // 上报内存
                stopRecordMemory(context);
                // 上报资源加载状态
                GameResLoadReportHelper.getInstance().reportState();
                // 上报快捷方式情况
                GameLauncherReportHelper.reportGameShortcutHelper(
                        context, GameRuntime.getInstance().getAppId());
                // 上报应用目录下存储变化情况
                recordQuickGameStorageData(context, GameRuntime.getInstance().getAppId());
            }
        });
    }

    /**
     * 上报fps 的次数
     *
     * @param context
     */
    private void executeGameFpsCount(Context context) {
        LogUtils.logInfo(TAG, "onActivityStop mAvgFps: " + mAvgFps
                + " mFpsCount: " + mFpsCount + " mDropCount:" + mDropCount);
        // Reports only plausible sessions, with an average from 1 to 200 and more than 60 samples,
        // but resets the state in every case.
        if (mAvgFps > 0 && mAvgFps <= 200 && mFpsCount > 60) {
            reportGameFps(context, mAvgFps, mFpsCount, mDropCount);
        }
        // Zeroed so the next session's average and drop detection start without a reference
        // sample.
        mAvgFps = 0;
        mFpsCount = 0;
        mDropCount = 0;
        mLastFps = 0;
        mLastDropFpsCount = 0;
    }

    /**
     * 上报请求
     *
     * @param context
     */
    private void executeGameNet(Context context) {
        LogUtils.logInfo(TAG, "onActivityStop mDownloadCount: " + mDownloadCount
                + " mDownloadSuccessCount: " + mDownloadSuccessCount
                + " mLoadImageCount:" + mLoadImageCount
                + " mLoadImageSuccessCount:" + mLoadImageSuccessCount
                + " mRequestCount:" + mRequestCount
                + " mRequestSuccessCount:" + mRequestSuccessCount
        );
        // Only image loads, downloads or plain requests trigger a report; counts from uploads or
        // native-ad downloads alone stay and go out with a later session.
        if ((mLoadImageCount.get() > 0) || (mDownloadCount.get() > 0) || (mRequestCount.get() > 0)) {
            reportGameRequestResult(context,
                    mDownloadCount.get(), mDownloadSuccessCount.get(),
                    mUploadCount.get(), mUploadSuccessCount.get(),
                    mRequestCount.get(), mRequestSuccessCount.get(),
                    mDownloadNativeAdCount.get(), mDownloadNativeAdSuccessCount.get(),
                    mLoadImageCount.get(), mLoadImageSuccessCount.get());
            // All ten counters are replaced with new objects rather than set to zero, and only
            // after a report.
            mDownloadCount = new AtomicLong(0);
            mDownloadSuccessCount = new AtomicLong(0);
            mLoadImageCount = new AtomicLong(0);
            mLoadImageSuccessCount = new AtomicLong(0);
            mRequestCount = new AtomicLong(0);
            mRequestSuccessCount = new AtomicLong(0);
            mDownloadNativeAdCount = new AtomicLong(0);
            mDownloadNativeAdSuccessCount = new AtomicLong(0);
            mUploadCount = new AtomicLong(0);
            mUploadSuccessCount = new AtomicLong(0);
        }
    }

    /**
     * 上报无网游戏
     */
    private void executeGameNoNetInfo(Context context) {
        try {
            // Reads the store through mContext, not the context parameter.
            String appId = GameRuntime.getInstance().getAppId();
            if (mContext == null || TextUtils.isEmpty(appId)) {
                return;
            }
            mHasNetFlag = GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                    .getBoolean("game_has_net_flag", false);
            // A flagged game is reported as networked (is_wuwang 0) with its paths; if the flag
            // was set without any stored list, as setHasNetFlag can do, the report carries 1 and
            // size 0.
            Set<String> urlSet = GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                    .getStringSet("game_request_list", null);
            // 判断标志位是否有有网数据
            if (mHasNetFlag) {
                if (urlSet != null) {
                    String sets = new JSONArray(urlSet).toString();
                    String size = String.valueOf(urlSet.size());
                    reportNoNetGameInfo(false, sets, size);
                } else {
                    reportNoNetGameInfo(true, "", String.valueOf(0));
                }
                return;
            }
            // Unflagged games are judged only after enough launches and enough visible play time.
            int launcherCnt = GameMMKVStore.getPlatformMMKVByContext(mContext, appId)
                    .getInt("game_launch_times", 0);
            // Both thresholds read the config key noNetGameLaunchLimit, with defaults of 10
            // launches here and 5 minutes below; a configured value applies to both, as a count
            // here and as minutes there.
            if (launcherCnt < GameConfig.getInstance().getInt("noNetGameLaunchLimit", 10)) {
                return;
            }
            long visibleDuration = GameActivityRecorder.getInstance().getVisibleDuration();
            // With the defaults, 12 launches and 4 minutes visible return here without any report.
            if (visibleDuration < GameConfig.getInstance()
                    .getInt("noNetGameLaunchLimit", 5) * 60 * 1000L) {
                return;
            }
            // At least domainLimit distinct paths (3 by default) mark the game as networked;
            // fewer, including none, mark it as no-network.
            int domainLimit = GameConfig.getInstance().getInt("noNetGameDomainLimit", 3);
            if (urlSet != null && urlSet.size() >= domainLimit) {
                String sets = new JSONArray(urlSet).toString();
                String size = String.valueOf(urlSet.size());
                reportNoNetGameInfo(false, sets, size);
            } else if (urlSet != null) {
                String sets = new JSONArray(urlSet).toString();
                String size = String.valueOf(urlSet.size());
                reportNoNetGameInfo(true, sets, size);
            } else {
                reportNoNetGameInfo(true, "", String.valueOf(0));
            }

        } catch (Exception exception) {
            LogUtils.logError(TAG, "executeGameNoNetInfo failed", exception);
        }
    }

    /**
     * 上报无网游戏
     *
     * @param isWuwang 是否是无网游戏
     * @param records  记录的域名
     * @param size     域名数量
     */
    private void reportNoNetGameInfo(boolean isWuwang, String records, String size) {
        // Common package, version and source fields come first; req_list is added only when the
        // records string is not empty.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        if (!TextUtils.isEmpty(records)) {
            map.put("req_list", records);
        }
        // true becomes "1" and false becomes "0".
        map.put("is_wuwang", isWuwang ? "1" : "0");
        map.put("req_size", size);
        LogUtils.logInfo(TAG, "reportNoNetGameInfo" + map.toString());
        GameReportHelper.reportSingle(mContext, "00624|068", map, false);
    }

    /**
     * 上报游戏错误
     */
    private synchronized void executeGameNetError(Context context) {
        try {
            // Only errors seen in the last 10 seconds are reported, as one JSON array of url,
            // type, code and count entries.
            long now = System.currentTimeMillis();
            Iterator<HashMap.Entry<String, NetError>> iterator = mNetErrors.entrySet().iterator();
            JSONArray netErrors = new JSONArray();
            while (iterator.hasNext()) {
                HashMap.Entry<String, NetError> end = iterator.next();
                NetError netError = end.getValue();
                // 10s之内的上报
                if (now - netError.time <= 10 * 1000) {
                    JSONObject error = new JSONObject();
                    error.put(NET_ERROR_URL, netError.url);
                    error.put(NET_ERROR_TYPE, netError.type);
                    error.put(NET_ERROR_CODE, netError.errCode);
                    error.put(NET_ERROR_CNT, netError.count);
                    netErrors.put(error);
                }
            }
            if (netErrors.length() > 0) {
                reportGameNetError(context, netErrors.toString());
            }
            // The map is cleared after the array is built, so older entries go unreported; an
            // exception skips the clear.
            mNetErrors.clear();
        } catch (Exception exception) {
            LogUtils.logError(TAG, "reportGameNetError failed", exception);
        }
    }

    /**
     * 游戏网络错误上报
     *
     * @param context
     * @param netErrors
     */
    public static void reportGameNetError(Context context, String netErrors) {
        // Adds the error array string to the shared package, version and source fields.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("request_err_array", netErrors);
        LogUtils.logInfo(TAG, "reportGameNetError" + map.toString());
        GameReportHelper.reportSingle(context, "00380|068", map, false);
    }

    /**
     * Mutable per-URL error record; recordNetError updates count and time in place under the
     * helper's monitor.
     */
    public static class NetError {
        public String url;
        public String type;
        public String errCode;
        public int count;
        public long time;

        public NetError(String url, String type, String code) {
            this.url = url;
            this.type = type;
            this.errCode = code;
            // Starts as one occurrence stamped with its creation time.
            this.count = 1;
            this.time = System.currentTimeMillis();
        }
    }

    /**
     * 游戏内存占用上报
     *
     * @param context
     * @param bgAvg
     * @param bgMax
     * @param freeMemory
     */
    public static void reportGameMemory(Context context, long bgAvg, long bgMax, long freeMemory) {
        // Values are in MB as produced by setCurrentMemoryValue: running average, session peak and
        // lowest free memory.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("avg_memory", String.valueOf(bgAvg));
        map.put("max_memory", String.valueOf(bgMax));
        map.put("available_memory", String.valueOf(freeMemory));
        LogUtils.logInfo(TAG, "reportGameMemory" + map.toString());
        GameReportHelper.reportSingle(context, "00134|068", map, false);
    }

    /**
     * 上报游戏fps数
     *
     * @param context
     * @param avgFps
     * @param fpsTimes
     */
    public static void reportGameFps(Context context, long avgFps, long fpsTimes, long dropCount) {
        // The time field carries the number of fps samples, not a duration.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("fps", String.valueOf(avgFps));
        map.put("time", String.valueOf(fpsTimes));
        map.put("framedrop_cnt", String.valueOf(dropCount));
        LogUtils.logInfo(TAG, "reportGameFps" + map.toString());
        GameReportHelper.reportSingle(context, "00120|068", map, false);
    }

    /**
     * 上报游戏是否出现白屏
     *
     * @param context
     */
    public static void reportGameBlackTime(Context context) {
        // interval is filled from JsExceptionRecorder.getRecentErrorRank at the moment of the
        // report.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        // 上报白屏
        map.put("interval", String.valueOf(JsExceptionRecorder.getInstance().getRecentErrorRank()));
        LogUtils.logInfo(TAG, "reportGameBlackTime" + map.toString());
        GameReportHelper.reportSingle(context, "00121|068", map, false);
    }

    /**
     * 请求次数统计
     *
     * @param downloadCount
     * @param downloadSuccessCount
     * @param uploadCount
     * @param uploadSuccessCount
     * @param requestCount
     * @param requestSuccessCount
     * @param downloadNativeAdCount
     * @param downloadNativeAdSuccessCount
     * @param loadImageCount
     * @param loadImageSuccessCount
     */
    public static void reportGameRequestResult(Context context, long downloadCount, long downloadSuccessCount,
                                               long uploadCount, long uploadSuccessCount,
                                               long requestCount, long requestSuccessCount,
                                               long downloadNativeAdCount, long downloadNativeAdSuccessCount,
                                               long loadImageCount, long loadImageSuccessCount) {
        // All ten counts are sent even when zero, so uploads and native-ad downloads appear
        // alongside the counts that triggered the report.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("download_cnt", String.valueOf(downloadCount));
        map.put("download_suc_cnt", String.valueOf(downloadSuccessCount));
        map.put("upload_cnt", String.valueOf(uploadCount));
        map.put("upload_suc_cnt", String.valueOf(uploadSuccessCount));
        map.put("request_cnt", String.valueOf(requestCount));
        map.put("request_suc_cnt", String.valueOf(requestSuccessCount));
        map.put("download_native_ad_cnt", String.valueOf(downloadNativeAdCount));
        map.put("download_native_ad_suc_cnt", String.valueOf(downloadNativeAdSuccessCount));
        map.put("load_image_cnt", String.valueOf(loadImageCount));
        map.put("load_image_suc_cnt", String.valueOf(loadImageSuccessCount));
        LogUtils.logInfo(TAG, "reportGameRequestResult" + map.toString());
        GameReportHelper.reportSingle(context, "00122|068", map, false);
    }

    /**
     * 上报游戏是否有网游戏
     *
     * @param context
     */
    public static void reportGameInfo(Context context, String netFlag) {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("game_info", netFlag);
        LogUtils.logInfo(TAG, "report Game Info" + map.toString());
        // This is the only single report here that passes true as the last argument to
        // reportSingle.
        GameReportHelper.reportSingle(context, "00157|068", map, true);
    }

    /**
     * game_net_monitor_dialog_show
     *
     * @param context
     * @param popupType   弹窗类型
     * @param delayTime   当前平均的网络延迟
     * @param pktlossRate 当前网络丢包率（%）
     * @param domainName  当前请求错误的域名
     * @param errorCode   错误码
     */
    public static void reportNetMonitorDialogShow(Context context, final int popupType, final int delayTime,
                                                  final float pktlossRate, final String domainName, final int errorCode) {
        // Besides the analytics event, the same values are also recorded in the FAQ statistics.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("popup_type", String.valueOf(popupType));
        map.put("delay_time", String.valueOf(delayTime));
        map.put("pktloss_rate", String.valueOf(pktlossRate));
        map.put("domain_name", domainName);
        map.put("error_code", String.valueOf(errorCode));
        LogUtils.logInfo(TAG, "reportNetMonitorDialogShow：" + map.toString());
        GameReportHelper.reportSingle(context, "00201|068", map, false);
        FaqStatisticsManager
                .getInstance().recordNetMonitor(popupType, delayTime, pktlossRate, domainName, errorCode);
    }

    /**
     * game_net_monitor_dialog_click
     *
     * @param context
     * @param popupType   弹窗类型
     * @param delayTime   当前平均的网络延迟
     * @param pktlossRate 当前网络丢包率（%）
     * @param domainName  当前请求错误的域名
     * @param errorCode   错误码
     * @param btnPosition 按钮位置
     * @param btnName     按钮名称
     */
    public static void reportNetMonitorDialogClick(Context context, final int popupType, final int delayTime,
                                                   final float pktlossRate, final String domainName, final int errorCode,
                                                   final int btnPosition, final int btnName) {
        // Same fields as the show event plus the button position and name.
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("popup_type", String.valueOf(popupType));
        map.put("delay_time", String.valueOf(delayTime));
        map.put("pktloss_rate", String.valueOf(pktlossRate));
        map.put("domain_name", domainName);
        map.put("error_code", String.valueOf(errorCode));
        map.put("btn_position", String.valueOf(btnPosition));
        map.put("btn_name", String.valueOf(btnName));
        LogUtils.logInfo(TAG, "reportNetMonitorDialogClick：" + map.toString());
        GameReportHelper.reportSingle(context, "00202|068", map, false);
    }

    /**
     * game_back_net_request
     *
     * @param context
     * @param url
     * @param type
     * @param result
     * @param errorCode
     */
    public static void reportBackNetRequest(Context context, final String url, String type, boolean result, String errorCode) {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("url", url);
        map.put("type", type);
        // The mapping is inverted: success is sent as "0" and failure as "1".
        map.put("request_result", result ? "0" : "1");
        map.put("error_code", errorCode);
        LogUtils.logInfo(TAG, "reportBackNetRequest：" + map.toString());
        GameReportHelper.reportSingle(context, "00382|068", map, false);
    }

    /**
     * Sends the clear and reset types with the shared package, version and source fields.
     */
    public static void reportGameClearData(Context context, int clearType, int resetType) {
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        Source source = GameRuntime.getInstance().getStartSource();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        map.put("clear_type", String.valueOf(clearType));
        map.put("reset_type", String.valueOf(resetType));
        LogUtils.logInfo(TAG, "reportGameClearData：" + map.toString());
        GameReportHelper.reportSingle(context, "00203|068", map, false);
    }

    /**
     * 上报快捷启动方式曝光
     *
     * @param packageKey
     * @param context
     * @param shortcut
     */
    public static void reportGameShortcutShow(String packageKey, Context context, boolean shortcut) {
        // No app info is read here; the package comes from packageKey, call_type is fixed at "1",
        // and the event goes through reportTrace.
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> extraMap = new HashMap<>();
        // 是否调用接口，
        extraMap.put("package", packageKey);
        extraMap.put("call_type", "1");
        if (source != null) {
            extraMap.put("source_pkg", source.getPackageName());
            extraMap.put("source_type", source.getType());
        }
        // 支持api
        extraMap.put("type", shortcut ? "1" : "0");
        GameReportHelper.reportTrace(context, 1,
                "017|001|02|068", extraMap, false);
    }

    /**
     * 点击快捷启动方式
     *
     * @param packageKey
     * @param context
     * @param shortcut
     */
    public static void reportGameShortcutClick(String packageKey, Context context, boolean shortcut) {
        // Same fields as the exposure event, sent under the click event id.
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("package", packageKey);
        extraMap.put("call_type", "1");
        if (source != null) {
            extraMap.put("source_pkg", source.getPackageName());
            extraMap.put("source_type", source.getType());
        }
        // 支持api
        extraMap.put("type", shortcut ? "1" : "0");
        GameReportHelper.reportTrace(context, 1,
                "017|002|01|068", extraMap, false);
    }

    public boolean isMemoryOverLimit() {
        // Compares the latest PSS sample in MB with 950, so 950 MB or more counts as over; before
        // the first sample the value is 0, so the result is false.
        return mCurrentMemory.get() >= 0.95 * 1000;
    }

    /**
     * 上报是否支持短游戏自定义加载页
     *
     * @param context
     */
    public static void reportGameCustomizeLoading(Context context) {
        // Adds is_unity from the app info to the shared fields.
        Source source = GameRuntime.getInstance().getStartSource();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        HashMap<String, String> map = new HashMap<>();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            map.put("is_unity", appInfo.isUnity() ? "1" : "0");
        }
        if (source != null) {
            map.put("source_pkg", source.getPackageName());
            map.put("source_type", source.getType());
        }
        GameReportHelper.reportSingle(context, "00242|068", map, false);
    }

    /**
     * 上报短游戏应用中的文件存储占用情况
     *
     * @param context
     */
    public static void recordQuickGameStorageData(final Context context, final String appId) {
        // Off unless the config value gameStorageData is non-zero; low memory at entry also skips
        // the work.
        boolean storageSwitch = GameConfig.getInstance().getInt("gameStorageData", 0) != 0;
        if (!storageSwitch) {
            return;
        }
        if (isLowMemory()) {
            // 低内存时不埋点
            return;
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // Until one full scan has finished, every game's directories are measured; after
                // that, later runs measure only appId.
                boolean allGame = MMKVUtils.getDefaultMMKV().getBoolean("gameStorageAllGameHistory", false);
                HashMap<String, String> map = new HashMap<>();
                JSONArray array = new JSONArray();
                // Returns before any file access if the context is null.
                if (context == null) {
                    return;
                }
                try {
                    if (!allGame) {
                        File game = Cache.getResourceRootDir(context);
                        if (game != null && game.exists()) {
                            File[] gamePackages = game.listFiles();
                            if (gamePackages != null) {
                                for (int i = 0; i < gamePackages.length; i++) {
                                    File gamePackage = gamePackages[i];
                                    // Only entries whose names end with vivominigame are measured.
                                    if (gamePackage != null && gamePackage.exists()
                                            && gamePackage.getName().endsWith("vivominigame")) {
                                        // 获取包下的子文件夹信息
                                        array.put(getPackageInfoObject(
                                                new ApplicationContext(context, gamePackage.getName())));
                                    }
                                    // 内存不足时停止
                                    if (isLowMemory()) {
                                        // Returning here leaves gameStorageAllGameHistory unset,
                                        // so the full scan is tried again on a later stop.
                                        return;
                                    }
                                }
                            }
                        }
                        // Set before the report goes out, so a low-memory return below still
                        // counts the full scan as done.
                        MMKVUtils.getDefaultMMKV().put("gameStorageAllGameHistory", true);
                    } else {
                        // The single-game snapshot is both added to the report and recorded in the
                        // FAQ statistics.
                        JSONObject storage = getPackageInfoObject(new ApplicationContext(context, appId));
                        array.put(storage);
                        // 也上报一下
                        FaqStatisticsManager.getInstance()
                                .recordStorage(storage);
                    }
                    // 判断内存是否够用
                    if (isLowMemory()) {
                        // Low memory at this point drops the report even though the measuring is
                        // already done.
                        return;
                    }
                    map.put("package_info", array.toString());
                    GameReportHelper.reportSingle(context, "00247|068", map, false);
                } catch (Throwable throwable) {
                    // Throwable is caught, so errors as well as exceptions are logged instead of
                    // ending the executor task.
                    LogUtils.logError(TAG, "recordQuickGameStorageData failed!", throwable);
                }
            }
        });
    }

    /**
     * 当内存过低的时候，终止游戏埋点的执行
     */
    public static boolean isLowMemory() {
        // Every storage-data check asks the application delegate, so a low-memory state set there
        // stops the scan at its next check.
        return RuntimeApplicationDelegate.getInstance().getIsLowMemory();
    }

    /**
     * Measures the cache, files, shared-prefs, mass and database directories with
     * FileUtils2.getDirSize and reports their sum as totalSize.
     */
    private static JSONObject getPackageInfoObject(ApplicationContext context) {
        JSONObject packageInfo = new JSONObject();
        long cacheSize = FileUtils2.getDirSize(context.getCacheDir());
        long fileSize = FileUtils2.getDirSize(context.getFilesDir());
        long storageSize = FileUtils2.getDirSize(context.getSharedPrefDir());
        long massSize = FileUtils2.getDirSize(context.getMassDir());
        long databaseSize = FileUtils2.getDirSize(context.getDatabaseDir());
        long totalSize = cacheSize + fileSize + storageSize + massSize + databaseSize;
        try {
            packageInfo.put("package", context.getPackage());
            packageInfo.put("cacheSize", cacheSize);
            packageInfo.put("fileSize", fileSize);
            packageInfo.put("storageSize", storageSize);
            packageInfo.put("massSize", massSize);
            packageInfo.put("databaseSize", databaseSize);
            packageInfo.put("totalSize", totalSize);
            // Above 20 MiB of databases (20 × 1024 × 1024 = 20,971,520 bytes), details on the
            // directory's direct children are added.
            if (databaseSize > 20 * 1024 * 1024) {
                File databaseDir = context.getDatabaseDir();
                String[] children = databaseDir.list();
                if (children != null) {
                    int childFileCount = 0;
                    long childMaxSize = 0;
                    String childMaxName = "";
                    for (String child : children) {
                        if (!TextUtils.isEmpty(child)) {
                            File childFile = new File(databaseDir, child);
                            // Only regular files are counted and compared; on a tie the first one
                            // seen is kept because the test is strictly greater.
                            if (childFile.isFile()) {
                                childFileCount++;
                                if (childFile.length() > childMaxSize) {
                                    childMaxSize = childFile.length();
                                    childMaxName = child;
                                }
                            }
                        }
                    }
                    // dbChildCount counts every listed name, including directories and empty
                    // names, so it can exceed dbChildFileCount.
                    packageInfo.put("dbChildCount", children.length);
                    packageInfo.put("dbChildFileCount", childFileCount);
                    packageInfo.put("dbChildMaxSize", childMaxSize);
                    packageInfo.put("dbChildMaxName", childMaxName);
                }
            }
        } catch (JSONException e) {
            // A JSON failure is logged and the fields added so far are returned.
            LogUtils.logError(TAG, " getPackageInfoString error ", e);
        }
        return packageInfo;
    }
}
