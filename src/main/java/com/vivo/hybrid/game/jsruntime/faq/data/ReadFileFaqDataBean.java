/*
 * Tracks file-read and storage-read timings and keeps a JSON summary for getJson. Each
 * recordOperation call queues a Runnable on WorkerThread.runPerformance. The Runnable bumps the
 * counter for its type, folds the time into that type's time field through FaqDataBase's average,
 * and records the call if it was slow. It then rebuilds mJSONStr from all eight counters and the
 * slow list. The counters and slow list are shared across calls, and mJSONStr stays empty until
 * the first runnable finishes.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadFileFaqDataBean extends FaqDataBase implements ResultCallback {
    /**
     * Each type has a call count and a time field; the time field holds the value returned by
     * average, which buildStats reports as avg_time or sync_avg_time.
     */
    final AtomicLong readFileCount = new AtomicLong(0);
    final AtomicLong readFileSyncCount = new AtomicLong(0);
    final AtomicLong readFileTotalTime = new AtomicLong(0);
    final AtomicLong readFileSyncTotalTime = new AtomicLong(0);

    final AtomicLong getStorageCount = new AtomicLong(0);
    final AtomicLong getStorageSyncCount = new AtomicLong(0);
    final AtomicLong getStorageTotalTime = new AtomicLong(0);
    final AtomicLong getStorageSyncTotalTime = new AtomicLong(0);

    /**
     * Newest slow calls as JSON objects, capped at five by collectSlowRequest.
     */
    final ArrayList<JSONObject> slowRequests = new ArrayList<>();

    String mJSONStr = "";

    public void recordOperation(final String url, final String type, final long size, final long time) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                long average = 0;
                long slowRequestThreshold = 0L;
                switch (type) {
                    case "readFile":
                        readFileCount.incrementAndGet();
                        // getAndSet stores the new average and hands back the previous one, so a
                        // call is judged slow against the value before this call was folded in.
                        average = readFileTotalTime.getAndSet(average(readFileTotalTime.get(), time));
                        slowRequestThreshold = 5L;
                        break;
                    case "readFileSync":
                        readFileSyncCount.incrementAndGet();
                        average = readFileSyncTotalTime.getAndSet(average(readFileSyncTotalTime.get(), time));
                        slowRequestThreshold = 2L;
                        break;
                    case "getStorage":
                        getStorageCount.incrementAndGet();
                        average = getStorageTotalTime.getAndSet(average(getStorageTotalTime.get(), time));
                        slowRequestThreshold = 5L;
                        break;
                    case "getStorageSync":
                        getStorageSyncCount.incrementAndGet();
                        average = getStorageSyncTotalTime.getAndSet(average(getStorageSyncTotalTime.get(), time));
                        slowRequestThreshold = 2L;
                        break;
                    // Unknown types touch no counter; average stays 0, so any such call over 5 is
                    // recorded as slow.
                    default:
                        slowRequestThreshold = 5L;
                        break;
                }

                collectSlowRequest(url, type, size, time, slowRequestThreshold, average);
                JSONObject json = new JSONObject();
                try {
                    //读写文件相关数据
                    putIfNotEmpty(json, "readFile", buildStats(readFileCount.get(), readFileTotalTime.get(), readFileSyncCount.get(), readFileSyncTotalTime.get()));
                    //获取运行缓存相关数据
                    putIfNotEmpty(json, "getStorage", buildStats(getStorageCount.get(), getStorageTotalTime.get(), getStorageSyncCount.get(), getStorageSyncTotalTime.get()));
                    if (slowRequests != null && slowRequests.size() > 0) {
                        json.put("file_array", new JSONArray(slowRequests));
                    }
                    mJSONStr = json.toString();
                } catch (Exception e) {
                    LogUtils.logError("ReadFileFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    void collectSlowRequest(final String url, final String type, final long size, final long time, long slowRequestThreshold, long average) {
        // Both limits must be passed. For example, readFileSync with time 3 and previous average 1
        // gives 3 > 2 and 3 > 1, so it is kept; with previous average 4 it is not.
        if (time > slowRequestThreshold && time > average) {
            // Drops the oldest entry first so the list stays at five entries at most.
            if (slowRequests.size() == 5) {
                slowRequests.remove(0);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", type);
                obj.put("url", url);
                obj.put("size", size);
                obj.put("time", time);
                slowRequests.add(obj);
            } catch (Exception e) {
                LogUtils.logError("ReadFileFaqDataBean", "collect network failed!", e);
            }
        }
    }

    /**
     * Zero values are left out, so a type whose count and time are both 0 yields an empty object.
     */
    JSONObject buildStats(long generalCount, long generalTotalTime, long syncCount, long syncTotalTime) throws JSONException {
        JSONObject stats = new JSONObject();
        //仅当有数据时才上报
        if (generalCount != 0L)
            stats.put("count", generalCount);
        if (generalTotalTime != 0L)
            stats.put("avg_time", generalTotalTime);
        if (syncCount != 0L)
            stats.put("sync_count", syncCount);
        if (syncTotalTime != 0L)
            stats.put("sync_avg_time", syncTotalTime);

        return stats;
    }

    @Override
    public String getJson() {
        return mJSONStr;
    }
}
