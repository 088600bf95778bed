/*
 * Aggregates ad lifecycle events per ad type into nested JSON exposed through getJson. recordAd
 * schedules a task through WorkerThread.runPerformance that routes the event to the matching
 * per-type object via countAdType. The task then rebuilds jsonStr from all five objects, leaving
 * out any that are still empty. The per-type objects and the shared reward history persist across
 * calls, so their counters and bounded lists accumulate for the life of the instance.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFaqData extends FaqDataBase implements ResultCallback {
    /**
     * One accumulator per ad type; countAdType writes event counters, the folded pull_time and
     * err_code_array into these.
     */
    final JSONObject splashAdInfo = new JSONObject();
    final JSONObject bannerAdInfo = new JSONObject();
    final JSONObject interstitialAdInfo = new JSONObject();
    final JSONObject nativeAdInfo = new JSONObject();
    final JSONObject rewardedAdInfo = new JSONObject();
    /**
     * Last ten reward events from any ad type, oldest first; once non-empty, it is attached to
     * rewardedAdInfo under reward_array.
     */
    final JSONArray rewardArray = new JSONArray();
    String jsonStr = "";

    public void recordAd(final String adType, final String event, final long time, final long code) {
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                switch (adType) {
                    case "splashAd":
                        countAdType(splashAdInfo, event, time, code);
                        break;
                    case "bannerAd":
                        countAdType(bannerAdInfo, event, time, code);
                        break;
                    case "interstitialAd":
                        countAdType(interstitialAdInfo, event, time, code);
                        break;
                    case "nativeAd":
                        countAdType(nativeAdInfo, event, time, code);
                        break;
                    case "rewardedAd":
                        countAdType(rewardedAdInfo, event, time, code);
                        // A rewarded-ad failure is recorded twice: once as fail_count with its
                        // error code, and once as a reward_on_error entry in the reward history.
                        if ("fail_count".equals(event)) {
                            countAdType(rewardedAdInfo, "reward_on_error", time, code);
                        }
                        break;
                    // Unknown ad types change nothing, but the snapshot is still rebuilt below.
                    default:
                        break;
                }
                try {
                    // The check keeps an empty reward_array out of rewardedAdInfo, which would
                    // otherwise make that object non-empty and put it in the output.
                    if (rewardArray.length() != 0) {
                        rewardedAdInfo.put("reward_array", rewardArray);
                    }
                    final JSONObject mySplashAdInfo = new JSONObject();
                    putIfNotEmpty(mySplashAdInfo, "splashAd", splashAdInfo);
                    putIfNotEmpty(mySplashAdInfo, "bannerAd", bannerAdInfo);
                    putIfNotEmpty(mySplashAdInfo, "interstitialAd", interstitialAdInfo);
                    putIfNotEmpty(mySplashAdInfo, "nativeAd", nativeAdInfo);
                    putIfNotEmpty(mySplashAdInfo, "rewardedAd", rewardedAdInfo);
                    jsonStr = mySplashAdInfo.toString();
                } catch (Exception e) {
                    LogUtils.logError("AdFaqDataBean", "getJSONStr failed!", e);
                }
            }
        });
    }

    /**
     * Applies one event to a per-type object. Count events increment a key named after the event,
     * and pull_ready folds the time into pull_time. Error events go to recordErrCode, reward
     * events are appended to the shared rewardArray, and unknown events are ignored.
     */
    public void countAdType(JSONObject myData, String event, long time, long code) {
        try {
            switch (event) {
                case "pull_count":
                    myData.put(event, myData.optLong(event, 0) + 1);
                    break;
                case "pull_ready":
                    putAverage(myData, "pull_time", time);
                    break;
                case "show_count":
                    myData.put(event, myData.optLong(event, 0) + 1);
                    break;
                case "click_count":
                    myData.put(event, myData.optLong(event, 0) + 1);
                    break;
                case "frequency_count":
                case "fail_count":
                    recordErrCode(myData, event, code);
                    break;
                case "reward_load":
                case "reward_show":
                case "reward_on_error":
                    // Caps the history at ten by dropping the oldest entry before appending.
                    if (rewardArray.length() == 10) {
                        rewardArray.remove(0);
                    }
                    JSONObject rewardObject = new JSONObject();
                    rewardObject.put("type", event);
                    rewardObject.put("code", code);
                    rewardArray.put(rewardObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtils.logError("AdFaqDataBean", "countAdType failed!", e);
        }
    }

    /**
     * Increments the counter named by type and appends the code to err_code_array, keeping only
     * the latest ten codes; an 11th failure drops the first code. frequency_count and fail_count
     * share this one array.
     */
    public void recordErrCode(JSONObject myData, String type, long erroCode) throws JSONException {
        myData.put(type, myData.optLong(type, 0) + 1);
        JSONArray errCodeArray = myData.optJSONArray("err_code_array");
        if (errCodeArray == null) {
            errCodeArray = new JSONArray();
        } else if (errCodeArray.length() == 10) {
            errCodeArray.remove(0);
        }
        errCodeArray.put(erroCode);
        myData.put("err_code_array", errCodeArray);
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
