/*
 * Builds statistics events for the drama feature and sends them through StatisticsReporter. Each
 * method fills a string map with the app path, the current page path and the runtime.session
 * system property, and adds fields for its event kind. It then picks an event id from a numeric
 * code and sends nothing when no id matches or the request yields no context. DramaManager calls
 * these after answering scripts, for play states, detail opening, list and category loads, and
 * rewarded-ad events.
 */
package com.vivo.hybrid.drama;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.ad.model.DJListData;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.source.AppSource;

public class DramaReporter {

    /**
     * playEvent picks the event id, and values outside 1 to 6 send nothing. Failure fields are
     * added only for code 1 with a non-empty message, and drama_isEnd "1" or "0" only for code 4.
     */
    public static void reportPlayEvent(Request2 request, int playEvent, DJListData.ShortplayItem item, int index,
            int failCode, String failMsg, boolean isEnded) {
        Map<String, String> values = new HashMap<>();

        values.put("package", DramaUtils.getAppPath(request));
        values.put("page_path", DramaUtils.getCurrentPagePath(request));
        // System.getProperty returns null when the property is unset, so the map can hold a null
        // value here.
        values.put("sessionID", System.getProperty("runtime.session"));
        values.put("episode", String.valueOf(index));

        // Drama fields come from the stored item and are left out when DramaManager has none for
        // the id.
        if (item != null) {
            values.put("categoryId", String.valueOf(item.categoryId));
            values.put("categoryName", item.categoryName);
            values.put("dramaTitle", item.title);
            values.put("dramaId", String.valueOf(item.shortplayId));
        }

        String eventId = "";
        switch (playEvent) {
            case 1:
                if (!TextUtils.isEmpty(failMsg)) {
                    values.put("failureCode", String.valueOf(failCode));
                    values.put("failureMsg", failMsg);
                }
                eventId = "00729|022";
                break;
            case 2:
                eventId = "00728|022";
                break;
            case 3:
                eventId = "00727|022";
                break;
            case 4:
                if (isEnded) {
                    values.put("drama_isEnd", "1");
                } else {
                    values.put("drama_isEnd", "0");
                }
                eventId = "00725|022";
                break;
            case 5:
                eventId = "00724|022";
                break;
            case 6:
                eventId = "00723|022";
                break;
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Context context = DramaUtils.getContext(request);
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, eventId, values, true);
    }

    /**
     * Records the settings openDrama used. It always uses the same event id and sends nothing only
     * when no context is found.
     */
    public static void reportDetailOpen(Request2 request, long dramaId, int adSkipSet, int freeSet, int index) {
        Map<String, String> values = new HashMap<>();

        values.put("adSkipSet", String.valueOf(adSkipSet));
        values.put("freeSet", String.valueOf(freeSet));
        values.put("index", String.valueOf(index));

        values.put("package", DramaUtils.getAppPath(request));
        values.put("page_path", DramaUtils.getCurrentPagePath(request));
        values.put("sessionID", System.getProperty("runtime.session"));
        values.put("dramaId", String.valueOf(dramaId));

        Context context = DramaUtils.getContext(request);
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, "00722|022", values, true);
    }

    // type: 7-列表加载状态，8-分类加载状态
    public static void reportCategoryLoad(Request2 request, int failCode, String failMessage, String result, int type) {
        Map<String, String> values = new HashMap<>();

        values.put("package", DramaUtils.getAppPath(request));
        values.put("page_path", DramaUtils.getCurrentPagePath(request));
        values.put("sessionID", System.getProperty("runtime.session"));
        values.put("result", result);

        // Failure fields are added only for result "2" with a non-empty message. The 1005 path
        // with a null exception message therefore reports result "2" alone.
        if (!TextUtils.isEmpty(failMessage) && "2".equals(result)) {
            values.put("failureCode", String.valueOf(failCode));
            values.put("failureMsg", failMessage);
        }
        String eventId = "";
        if (type == 7) {
            eventId = "00721|022";
        } else if (type == 8) {
            eventId = "00720|022";
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Context context = DramaUtils.getContext(request);
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, eventId, values, true);
    }

    // type: 9-onClose，10-onClick，11-onStart，12-onLoad+onError
    public static void reportAdEvent(Request2 request, long dramaId, String adUuid, String adUnitId, boolean isEnded,
                                     int clickArea, int failCode, String failMessage, String result, int type) {
        Map<String, String> values = new HashMap<>();

        values.put("ad_id", adUnitId);
        // A null channel is stored as an empty string, so the channel key is always present.
        String channel = AppSource.getChannel();
        if (channel == null) {
            channel = "";
        }
        values.put("channel", channel);

        values.put("dramaId", String.valueOf(dramaId));
        // This is DramaManager's per-load id, which stays null until the first ad load or load
        // failure.
        values.put("feed_ad_id", adUuid);

        values.put("package", DramaUtils.getAppPath(request));
        values.put("page_path", DramaUtils.getCurrentPagePath(request));
        values.put("sessionID", System.getProperty("runtime.session"));

        String eventId = "";
        // Type 9 adds rewardAd_isEnded "1" or "0", type 10 adds the click area as clickInfo, and
        // type 11 adds nothing further. Type 12 adds result and, for "2" with a message, the
        // failure fields.
        if (type == 9) {
            if (isEnded) {
                values.put("rewardAd_isEnded", "1");
            } else {
                values.put("rewardAd_isEnded", "0");
            }
            eventId = "00715|022";
        } else if (type == 10) {
            values.put("clickInfo", String.valueOf(clickArea));
            eventId = "00714|022";
        } else if (type == 11) {
            eventId = "00713|022";
        } else if (type == 12) {
            values.put("result", String.valueOf(result));
            if (!TextUtils.isEmpty(failMessage) && "2".equals(result)) {
                values.put("failureCode", String.valueOf(failCode));
                values.put("failureMsg", failMessage);
            }
            eventId = "00712|022";
        }
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // Context lookup comes last, so the map is built even when nothing is sent.
        Context context = DramaUtils.getContext(request);
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, eventId, values, true);
    }
}
