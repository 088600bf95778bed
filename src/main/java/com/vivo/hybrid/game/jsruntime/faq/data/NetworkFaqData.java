/*
 * Aggregates network activity for retrieval through getJson in four groups: download, download to
 * the host string checked below, image load and request. recordNetwork schedules a task through
 * WorkerThread.runPerformance that bumps the matching counters and folds successful times into a
 * running figure. The task may then add the call to a short slow-call list via collectNetwork, and
 * it rebuilds jsonStr with buildStats for each group. Counters and the slow-call list persist
 * across calls.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFaqData extends FaqDataBase implements ResultCallback {
    /**
     * Each group of three fields holds a call count, a failure count and a running time figure for
     * one kind of call; the time figure changes only on success.
     */
    final AtomicLong downloadCount = new AtomicLong(0);
    final AtomicLong downloadFailCount = new AtomicLong(0);
    final AtomicLong downloadTime = new AtomicLong(0);

    final AtomicLong downloadNativeAdCount = new AtomicLong(0);
    final AtomicLong downloadNativeAdFailCount = new AtomicLong(0);
    final AtomicLong downloadNativeAdTime = new AtomicLong(0);

    final AtomicLong loadImageCount = new AtomicLong(0);
    final AtomicLong loadImageFailCount = new AtomicLong(0);
    final AtomicLong loadImageTime = new AtomicLong(0);

    final AtomicLong requestCount = new AtomicLong(0);
    final AtomicLong requestFailCount = new AtomicLong(0);
    final AtomicLong requestTime = new AtomicLong(0);

    /**
     * The most recent slow calls, at most five, oldest first.
     */
    final ArrayList<JSONObject> networkArray = new ArrayList<>();
    String jsonStr = "";

    public void recordNetwork(final String url, final String type, final boolean success, final long size, final long time) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                // Stays 0 for failures and unknown types, so collectNetwork then checks only the
                // 100 threshold.
                long oldTime = 0;
                switch (type) {
                    case "download":
                        // Downloads whose URL contains this string are counted in their own group
                        // instead of the general download group.
                        if (url.contains("media-cdn.example")) {
                            downloadNativeAdCount.incrementAndGet();
                            if (success) {
                                // getAndSet returns the figure from before this sample, which
                                // serves as collectNetwork's baseline. average treats 0 as empty,
                                // so times 200 then 100 store 200 then 150.
                                oldTime = downloadNativeAdTime.getAndSet(average(downloadNativeAdTime.get(), time));
                            } else {
                                downloadNativeAdFailCount.incrementAndGet();
                            }
                        } else {
                            downloadCount.incrementAndGet();
                            if (success) {
                                oldTime = downloadTime.getAndSet(average(downloadTime.get(), time));
                            } else {
                                downloadFailCount.incrementAndGet();
                            }
                        }
                        break;
                    case "loadImage":
                        loadImageCount.incrementAndGet();
                        if (success) {
                            oldTime = loadImageTime.getAndSet(average(loadImageTime.get(), time));
                        } else {
                            loadImageFailCount.incrementAndGet();
                        }
                        break;
                    case "request":
                        requestCount.incrementAndGet();
                        if (success) {
                            oldTime = requestTime.getAndSet(average(requestTime.get(), time));
                        } else {
                            requestFailCount.incrementAndGet();
                        }
                        // Types other than the three listed update no counter, but they can still
                        // enter the slow-call list and they trigger a rebuild.
                        break;
                }
                collectNetwork(url, type, success, size, time, oldTime);
                JSONObject myData = new JSONObject();
                try {
                    putIfNotEmpty(myData, "download", buildStats(downloadCount.get(), downloadFailCount.get(),
                            downloadTime.get()));
                    putIfNotEmpty(myData, "download_native_ad", buildStats(downloadNativeAdCount.get(),
                            downloadNativeAdFailCount.get(), downloadNativeAdTime.get()));
                    putIfNotEmpty(myData, "loadImage", buildStats(loadImageCount.get(),
                            loadImageFailCount.get(), loadImageTime.get()));
                    putIfNotEmpty(myData, "request", buildStats(requestCount.get(),
                            requestFailCount.get(), requestTime.get()));
                    if (networkArray != null && networkArray.size() > 0) {
                        myData.put("network_array", new JSONArray(networkArray));
                    }
                    jsonStr = myData.toString();
                } catch (Exception e) {
                    LogUtils.logError("NetworkFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    void collectNetwork(String url, String type, boolean success, long size, long time, long olsTime) {
        // Records a call only if it took at least 100 and no less than the previous running figure
        // for its kind. Example: with a previous figure of 300, a time of 250 is skipped and a
        // time of 400 is kept.
        if (time < 100 || time < olsTime) {
            return;
        }
        if (networkArray.size() == 5) {
            networkArray.remove(0);
        }
        JSONObject netObject = new JSONObject();
        try {
            netObject.put("type", type);
            // URLs are cut to their first 100 characters.
            netObject.put("url", url.substring(0, Math.min(100, url.length())));
            netObject.put("is_success", success);
            netObject.put("size", size);
            netObject.put("time", time);
            networkArray.add(netObject);
        } catch (Exception e) {
            LogUtils.logError("NetworkFaqDataBean", "collect network failed!", e);
        }
    }

    /**
     * Zero values are left out, so a kind with no calls yields an empty object, which
     * putIfNotEmpty then omits.
     */
    JSONObject buildStats(long totalCount, long failCount, long averageTime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (totalCount != 0) {
            jsonObject.put("total_count", totalCount);
        }
        if (failCount != 0) {
            jsonObject.put("fail_count", failCount);
        }
        if (averageTime != 0) {
            jsonObject.put("avg_time", averageTime);
        }
        return jsonObject;
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
