/*
 * Collects per-category runtime statistics for the running game in one process-wide map, keyed by
 * the category name that later becomes a JSON field. Each record method looks up the collector for
 * its key, creates and stores it on first use, then passes the sample to it. Some collector types
 * serve several keys: JsExceptionFaqData backs both "js_exception" and "js_exception_history", and
 * ConsoleLogFaqData backs three log keys. toJson walks the map and joins the JSON each collector
 * returns into one object string. recordReadFile alone does its collector work on ExecutorThread
 * rather than on the caller's thread.
 */
package com.vivo.hybrid.game.jsruntime.faq;

import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.data.AccountFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.AdFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.AudioFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.ConsoleLogFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.FpsFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.FreeStorageFaqDataBean;
import com.vivo.hybrid.game.jsruntime.faq.data.JsExceptionFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.LaunchSuccessFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.MapFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.MemoryFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.NetMonitorFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.NetworkFaqData;
import com.vivo.hybrid.game.jsruntime.faq.data.ReadFileFaqDataBean;
import com.vivo.hybrid.game.jsruntime.faq.data.ResultCallback;
import com.vivo.hybrid.game.jsruntime.faq.data.StuckFaqDataBean;
import com.vivo.hybrid.game.jsruntime.faq.data.SystemFaqDataBean;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 游戏统计服务
 */
public class FaqStatisticsManager {
    /**
     * Maps a category key to its collector. Each record method casts whatever it finds under its
     * key to the type it stores there, so a key must keep one collector type.
     */
    final Map<String, ResultCallback> statistics = new ConcurrentHashMap<>();

    /**
     * The holder class is loaded only on the first call here, so the shared instance is created
     * lazily and only once.
     */
    public static FaqStatisticsManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final FaqStatisticsManager instance = new FaqStatisticsManager();
    }

    FaqStatisticsManager() {
    }

    /**
     * 记录fps数据
     */
    public void recordFps(long fps) {
        // Missing collectors are created on demand, so a category appears in toJson only after
        // something has been recorded for it.
        FpsFaqData data = (FpsFaqData) statistics.get("fps");
        if (data == null) {
            data = new FpsFaqData();
            statistics.put("fps", data);
        }
        data.recordFrame(fps);
    }

    /**
     * 记录内存数据
     */
    public void recordMemory(long memorySize, long gap) {
        MemoryFaqData data = (MemoryFaqData) statistics.get("memory");
        if (data == null) {
            data = new MemoryFaqData();
            statistics.put("memory", data);
        }
        data.recordMemory(memorySize, gap);
    }

    /**
     * 记录卡顿数据
     */
    public void recordStuck(String stuck) {
        StuckFaqDataBean data = (StuckFaqDataBean) statistics.get("stuck");
        if (data == null) {
            data = new StuckFaqDataBean();
            statistics.put("stuck", data);
        }
        data.recordEvent(stuck);
    }

    /**
     * 记录加载时间
     */
    public void recordLaunchTime(HashMap<String, String> launchKeyTimeMap) {
        MapFaqData data = (MapFaqData) statistics.get("launch_time");
        if (data == null) {
            data = new MapFaqData();
            statistics.put("launch_time", data);
        }
        data.recordMap(launchKeyTimeMap);
    }

    /**
     * 记录加载状态
     */
    public void recordLaunchSuccess(boolean success, boolean preload, int loadSource) {
        LaunchSuccessFaqData data = (LaunchSuccessFaqData) statistics.get("launch_success");
        if (data == null) {
            data = new LaunchSuccessFaqData();
            statistics.put("launch_success", data);
        }
        data.recordLaunch(success, preload, loadSource);
    }

    /**
     * 记录账号操作
     */
    public void recordAccount(String action, boolean success, boolean first, long dur, int code) {
        AccountFaqData data = (AccountFaqData) statistics.get("account");
        if (data == null) {
            data = new AccountFaqData();
            statistics.put("account", data);
        }
        data.recordAccount(action, success, first, dur, code);
    }

    /**
     * 记录接口操作
     */
    public void recordNetMonitor(int requestUrlCount, int failCount, float requestTime, String monitorInfo, int requestTimeCount) {
        NetMonitorFaqData data = (NetMonitorFaqData) statistics.get("net_monitor");
        if (data == null) {
            data = new NetMonitorFaqData();
            statistics.put("net_monitor", data);
        }
        data.recordNetMonitor(requestUrlCount, failCount, requestTime, monitorInfo, requestTimeCount);
    }

    /**
     * 记录JS异常
     */
    public void recordJsException(String jsException) {
        JsExceptionFaqData data = (JsExceptionFaqData) statistics.get("js_exception");
        if (data == null) {
            data = new JsExceptionFaqData();
            statistics.put("js_exception", data);
        }
        data.recordException(jsException);
    }

    /**
     * 记录Error日志，最大为10条
     */
    public void recordErrorLog(String errorLog) {
        // Null or empty text returns before any collector exists, so a category with no logs adds
        // no key to the output.
        if (TextUtils.isEmpty(errorLog)) {
            return;
        }
        ConsoleLogFaqData data = (ConsoleLogFaqData) statistics.get("errorLog");
        if (data == null) {
            // A capacity of 10 is passed only for error logs. The other two log categories use the
            // no-argument constructor.
            data = new ConsoleLogFaqData(10) ;
            statistics.put("errorLog", data);
        }
        data.addLog(errorLog);
    }

    /**
     * 记录网络异常
     */
    public void recordNetAndDownloadError(String netAndDownloadError) {
        if (TextUtils.isEmpty(netAndDownloadError)) {
            return;
        }
        ConsoleLogFaqData data = (ConsoleLogFaqData) statistics.get("netAndDownloadError");
        if (data == null) {
            data = new ConsoleLogFaqData();
            statistics.put("netAndDownloadError", data);
        }
        data.addLog(netAndDownloadError);
    }

    /**
     * 记录图片错误
     */
    public void recordLoadImageFail(String errUrl) {
        if (TextUtils.isEmpty(errUrl)) {
            return;
        }
        ConsoleLogFaqData data = (ConsoleLogFaqData) statistics.get("loadImageFail");
        if (data == null) {
            data = new ConsoleLogFaqData();
            statistics.put("loadImageFail", data);
        }
        data.addLog(errUrl);
    }

    /**
     * 记录异常历史
     */
    public void recordJsExceptionHistory(String jsExceptionHistory) {
        if (TextUtils.isEmpty(jsExceptionHistory)) {
            return;
        }
        // JsExceptionRecorder.loadHistory passes the raw persisted history array string here, once
        // per load, before it parses that string.
        JsExceptionFaqData data = (JsExceptionFaqData) statistics.get("js_exception_history");
        if (data == null) {
            data = new JsExceptionFaqData();
            statistics.put("js_exception_history", data);
        }
        data.recordException(jsExceptionHistory);
    }

    /**
     * 记录network操作
     */
    public void recordNetwork(String type, String method, boolean success, long dur, long code) {
        NetworkFaqData data = (NetworkFaqData) statistics.get("network");
        if (data == null) {
            data = new NetworkFaqData();
            statistics.put("network", data);
        }
        data.recordNetwork(type, method, success, dur, code);
    }

    /**
     * 记录文件操作
     */
    public void recordReadFile(final String operation, final String path, final long size, final long start) {
        // The duration is measured on the calling thread before the task is queued, so any
        // executor delay is not counted: start 1000 and now 1040 give 40 ms whenever the task
        // runs.
        final long duration = System.currentTimeMillis() - start;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // The same duration is also saved per app id through GameHybridPerformance, before
                // it is added to the "read_file" collector.
                GameHybridPerformance.saveReadFileTime(GameRuntime.getInstance().getAppId(), duration);
                ReadFileFaqDataBean data = (ReadFileFaqDataBean) statistics.get("read_file");
                if (data == null) {
                    data = new ReadFileFaqDataBean();
                    statistics.put("read_file", data);
                }
                data.recordOperation(operation, path, size, duration);
            }
        });
    }

    /**
     * 记录广告操作
     */
    public void recordAd(String action, String adType, long start, long code) {
        AdFaqData data = (AdFaqData) statistics.get("ad");
        if (data == null) {
            data = new AdFaqData();
            statistics.put("ad", data);
        }
        // The start value is passed through unchanged. Unlike recordReadFile, no duration is
        // derived here.
        data.recordAd(action, adType, start, code);
    }

    /**
     * 记录系统事件参数，包括初始值和历史值
     */
    public void recordSystem(long batteryLevel, long cpuUsage, long memoryUsage, String type) {
        SystemFaqDataBean data = (SystemFaqDataBean) statistics.get("system");
        if (data == null) {
            data = new SystemFaqDataBean();
            statistics.put("system", data);
        }
        // "init" stores the baseline and "history" accumulates onto it. Any other type, including
        // null, only makes sure the collector exists.
        if ("init".equals(type)) {
            data.setBaseline(batteryLevel, cpuUsage, memoryUsage);
        } else if ("history".equals(type)) {
            data.accumulate(batteryLevel, cpuUsage, memoryUsage);
        }
    }

    /**
     * 记录存储统计数据
     */
    public void recordStorage(JSONObject storageJsonObject) {
        FreeStorageFaqDataBean data = (FreeStorageFaqDataBean) statistics.get("storage");
        if (data == null) {
            data = new FreeStorageFaqDataBean();
            statistics.put("storage", data);
        }
        data.collectFreeStorage(storageJsonObject);
    }


    /**
     * 记录音频播放信息
     */
    public void recordAudio(String url, long costTime){

        AudioFaqData data = (AudioFaqData)statistics.get("audio");
        if (data == null) {
            data = new AudioFaqData();
            statistics.put("audio", data);
        }
        data.recordAudio(url, costTime);
    }


    /**
     * Builds the object text by hand: each collector's getJson result is inserted raw as the value
     * of its key, e.g. {"fps":<fps json>,"memory":<memory json>}. Collectors that return empty
     * text are skipped.
     */
    public String toJson() {
        long start = System.currentTimeMillis();
        StringBuilder json = new StringBuilder();
        json.append("{");
        try {
            // ConcurrentHashMap has no defined iteration order, so the order of keys in the output
            // can vary between calls.
            for (Map.Entry<String, ResultCallback> entry : statistics.entrySet()) {
                String value = entry.getValue().getJson();
                if (!TextUtils.isEmpty(value)) {
                    json.append("\"");
                    json.append(entry.getKey());
                    json.append("\"");
                    json.append(":");
                    json.append(value);
                    json.append(",");
                }
            }
        } catch (Exception e) {
            // An exception from any collector ends the loop, but the entries already appended are
            // still closed and returned.
            LogUtils.logError("GameFaqStatisticsManager", "getFaqStatisticsStr failed!", e);
        }

        // If no entry was appended, the result is an empty string rather than "{}".
        if ("{".contentEquals(json)) {
            return "";
        }
        // Drops the comma that follows the last appended entry before closing the brace.
        json.deleteCharAt(json.length() - 1);
        json.append("}");
        String result = json.toString();
        LogUtils.logInfo("GameFaqStatisticsManager", "time:" + (System.currentTimeMillis() - start) + result);
        return result;
    }
}
