/*
 * Collects the results of several ad source requests and picks one to report. Each result arrives
 * through onResult, which records a per-source log entry and counts down remaining. When the count
 * reaches zero, run makes the single selection; run can also be called directly as a Runnable, and
 * the running flag lets only the first call act. The selection prefers the order of ids sent with
 * the primary result, then a showFactor-weighted draw among cached results from adWeights, then
 * the first result received. Results and choices are written into one shared response, which goes
 * to the SelectionListener.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdSourceConfig;
import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.model.AdSlotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class AdBidSelector<T extends BaseAdWrap> implements AdEventListener, Runnable {

    /**
     * Source type ids in preference order, taken from the primary result's getSizes; null until
     * that result arrives.
     */
    private int[] priorityIds;
    /**
     * Cleared by the first run call; onResult and run both check it, so selection happens once and
     * results arriving afterwards are ignored.
     */
    private volatile boolean running = true;
    /**
     * Results in arrival order; chooseAdId falls back to the first one.
     */
    private List<NativeAdParams2> ads = new ArrayList<>(2);
    /**
     * Config per source type id; the keys match each result's getPriority value. Lower config
     * priority values are preferred.
     */
    private HashMap<Integer, AdSourceConfig> adWeights;
    private SelectionListener callback;
    private AdSlotInfo response;
    /**
     * Default error text and code passed to onError; each failed result replaces them with its own
     * token and position, so the last failure wins.
     */
    private String timeoutMessage = "请求耗费时间太长，请检查网络状态是否良好";
    private int timeoutCode = 40213;
    /**
     * One log string per source type, pre-filled as failures so that sources which never answer
     * still appear in slotName.
     */
    private HashMap<Integer, String> adLogs = new HashMap<>();
    /**
     * Count of results still awaited; starts at the number of types and grows with addSource.
     */
    private AtomicInteger remaining;

    public AdBidSelector(HashMap<Integer, AdSourceConfig> source, List<Integer> adType, String message, String respBody) {
        adWeights = source;
        remaining = new AtomicInteger(adType.size());
        response = buildResponse(message, respBody);
        initLogs(adType);
    }

    private AdSlotInfo buildResponse(String message, String respBody) {
        AdSlotInfo btResp = new AdSlotInfo();
        btResp.respBody = respBody;
        return btResp;
    }

    private void initLogs(List<Integer> adType) {
        if (adType != null && adType.size() > 0) {
            for (Integer type : adType) {
                // Example: type 3 gives "3:", the failure status, ":" and the default message; a
                // later onResult for type 3 overwrites it.
                adLogs.put(type, (type + ":" + AdConstants.AdStatus.FAILURE + ":" + timeoutMessage));
            }
        }
    }

    @Override
    public synchronized void run() {
        if (running) {
            // Cleared before any work, so a nested or later call returns at once.
            running = false;
            // Stores in response.width a weighted pick made from the whole config map, whether or
            // not any result succeeded.
            selectLowestLevelAd();
            int adId = chooseAdId();
            StringBuilder builder = new StringBuilder();
            // Entries follow HashMap order, not arrival order; with logs "1:a" and "2:b" the
            // builder holds ",1:a,2:b" and replaceFirst drops the leading comma to give "1:a,2:b".
            for (HashMap.Entry<Integer, String> entry : adLogs.entrySet()) {
                builder.append(",");
                builder.append(entry.getValue());
            }
            response.slotName = builder.toString().replaceFirst(",", "");

            // Here the listener gets the response with its logs, then an error carrying the last
            // failure's code and message.
            if (adId == -1) {
                if (callback != null) {
                    callback.onSuccess(response);
                    callback.onError(timeoutCode, timeoutMessage);
                }
                return;
            }
            response.slotId = "" + adId;

            if (callback != null) {
                // Finds the result whose type id was chosen; if none matches, no callback fires. A
                // cached winner goes to onSelected, while an uncached one, which only the
                // first-result fallback can choose, ends in onError.
                for (NativeAdParams2 ad : ads) {
                    if (ad.getPriority().intValue() == adId) {
                        response.errorCode = ad.getState();
                        callback.onSuccess(response);
                        if (ad.isCached()) {
                            callback.onSelected(Integer.valueOf(adId));
                        } else {
                            callback.onError(timeoutCode, timeoutMessage);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 按照权重方式选择广告
     */
    private int pickWeightedAd(List<NativeAdParams2> ads) {
        // Returns the source type of a cached result whose config has the smallest priority value,
        // drawing by showFactor when several share it; -1 for an empty list or when no cached
        // result has a config.
        if (ads != null && ads.size() > 0) {
            List<AdSourceConfig> configList = new ArrayList<>();
            int minPriority = Integer.MAX_VALUE;
            for (NativeAdParams2 ad : ads) {
                AdSourceConfig sourceConfig = adWeights.get(ad.getPriority());
                if (ad.isCached() && sourceConfig != null) {
                    configList.add(sourceConfig);
                    // Lower value ranks higher; cached types with priorities 2, 1 and 1 leave only
                    // the two at 1 to draw from.
                    if (minPriority > sourceConfig.priority) {
                        minPriority = sourceConfig.priority;
                    }
                }
            }

            if (configList.size() > 0) {
                float weight = 0;
                List<AdSourceConfig> list = new ArrayList<>();

                for (AdSourceConfig ad : configList) {
                    // 只在优先级最高的存在广告中选择一个
                    if (ad.priority == minPriority) {
                        weight += ad.showFactor;
                        list.add(ad);
                    }
                }
                // A single candidate wins without a draw, even with a zero showFactor.
                if (list.size() == 1) {
                    return list.get(0).sourceType;
                } else if (weight > 0) {
                    Random r = new Random();
                    // showFactor is scaled by 100. Factors 0.3 and 0.7 give a bound of 100, and
                    // the first wins for randomInt 0..29, which is 30 of 100 values. If no entry
                    // matches, -1 is returned.
                    int randomInt = r.nextInt((int) (weight * 100));
                    float ranWeight = 0;
                    for (AdSourceConfig ad : list) {
                        ranWeight += ad.showFactor * 100;
                        if (randomInt < ranWeight) {
                            return ad.sourceType;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 通过权重方式选择广告
     */
    private void selectLowestLevelAd() {
        // Sentinel above any expected priority; with an empty config map the list stays empty,
        // weight stays 0 and width gets -1.
        int minPriority = 10000000;
        for (HashMap.Entry<Integer, AdSourceConfig> entry : adWeights.entrySet()) {
            int key = entry.getValue().priority;
            if (minPriority > key) {
                minPriority = key;
            }
        }

        List<AdSourceConfig> list = new ArrayList<>();
        float weight = 0;
        for (HashMap.Entry<Integer, AdSourceConfig> entry : adWeights.entrySet()) {
            AdSourceConfig ad = entry.getValue();
            if (ad.priority == minPriority) {
                weight += ad.showFactor;
                list.add(ad);
            }
        }
        int selectedAd = -1;
        if (list.size() == 1) {
            selectedAd = list.get(0).sourceType;
        } else if (weight > 0) {
            Random r = new Random();
            // Example: at priority 1, factors 0.4 and 0.6 give a bound of 100; randomInt 0..39
            // picks the first and 40..99 the second.
            int randomInt = r.nextInt((int) (weight * 100));
            float ranWeight = 0;
            for (AdSourceConfig ad : list) {
                ranWeight += ad.showFactor * 100;
                if (randomInt < ranWeight) {
                    selectedAd = ad.sourceType;
                    break;
                }
            }
        }
        // Width is reused here to carry the chosen source type.
        response.width = selectedAd;
    }

    /**
     * 先按优先列表查找已请求成功的广告，找不到再按权重选择，仍找不到则取第一个返回的广告
     *
     * @return adId
     */
    private int chooseAdId() {
        // With no results, height is not touched and its current value is returned.
        if (ads.size() > 0) {
            int adId = -1;
            if (priorityIds != null && priorityIds.length > 0) {
                // Example: priorityIds [3, 1] with cached results for types 1 and 3 picks 3,
                // because the outer loop follows the preferred order.
                for (int pid : priorityIds) {
                    for (NativeAdParams2 ad : ads) {
                        if (ad.isCached() && ad.getPriority().intValue() == pid) {
                            adId = ad.getPriority();
                            break;
                        }
                    }
                    if (adId != -1) {
                        break;
                    }
                }
            }

            if (adId != -1) {
                response.height = adId;
            } else {
                response.height = pickWeightedAd(ads);
                if (response.height == -1) {
                    // Last resort: the first result received, cached or not.
                    response.height = ads.get(0).getPriority();
                }
            }
        }

        // Height carries the chosen source type; its config's posId becomes the response token
        // when a config exists.
        AdSourceConfig config = adWeights.get(response.height);
        if (config != null) {
            response.token = config.posId;
        }
        return response.height;
    }

    @Override
    public synchronized void onResult(NativeAdParams2 ad) {
        if (running) {
            // Only the primary result carries the preferred order, app name, extra info and
            // message; an empty name or message keeps the earlier value.
            if (ad.getPriority().intValue() == AdConstants.AdType.PRIMARY.intValue()) {
                priorityIds = ad.getSizes();
                if (!TextUtils.isEmpty(ad.getPackageName())) {
                    response.appName = ad.getPackageName();
                }
                response.extraInfo = ad.getTag();

                if (!TextUtils.isEmpty(ad.getDescription())) {
                    this.response.message = ad.getDescription();
                }
            }

            String adLog = "";
            if (ad.isCached()) {
                adLog = (ad.getPriority() + ":" + AdConstants.AdStatus.SUCCESS + ": ");
            } else {
                // A failure overwrites the message and code later sent to onError.
                timeoutMessage = ad.getToken();
                timeoutCode = ad.getPosition();
                adLog = (ad.getPriority() + ":" + AdConstants.AdStatus.FAILURE + ":" + ad.getToken());
            }
            adLogs.put(ad.getPriority(), adLog);

            ads.add(ad);
            // The last awaited result cancels this task in TaskExecutor and runs the selection on
            // the current thread, still holding the lock.
            if (remaining.decrementAndGet() == 0) {
                TaskExecutor.cancel(this);
                // 所有请求完成，执行后续逻辑
                run();
            }
        }
    }

    /**
     * One more source whose result the selection waits for.
     */
    public void addSource(int type) {
        // Adds a default failure log and one more awaited result; this only matters before run has
        // acted, since afterwards every result is dropped.
        adLogs.put(type, (type + ":" + AdConstants.AdStatus.FAILURE + ":" + timeoutMessage));
        remaining.incrementAndGet();
    }

    /**
     * The listener may stay null; run then still fills the response but reports nothing.
     */
    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * In every reported case run calls onSuccess first, then either onSelected with the chosen
     * type or onError.
     */
    public interface SelectionListener {
        void onSuccess(AdSlotInfo response);

        void onError(int i, String message);

        void onSelected(Integer type);
    }
}
