/*
 * Sends analytics events for content unlocking and viewing time. Each public method hands a task
 * to TaskExecutor. When the task runs, it fills a string map with an event code under "cfrom" and
 * the event's fields, then calls sendReport. sendReport turns the map into a request URL, wraps it
 * in a ReportData and enqueues that on RequestManager.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.ReportData;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.manager.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataReporter {

    /**
     * @param contentProvider      组件内容提供方
     * @param media_pkg            媒体包名
     * @param if_unlock            true 上报 "0"，false 上报 "1"
     */
    public static void reportUnlock(int contentProvider, String media_pkg, boolean if_unlock) {
        // The anonymous runnable reads this copy when the task runs, so the value reported is the
        // one given at call time.
        final boolean if_unlock1 = if_unlock;
        TaskExecutor.execute(new SafeRunnable() {

            @Override
            public void safelyRun() {
                // A capacity of 8 holds the four entries without resizing.
                Map<String, String> params = new HashMap<String, String>(8);
                params.put("cfrom", "432");
                params.put("contentProvider", String.valueOf(contentProvider)); // 组件内容提供方
                params.put("media_pkg",  media_pkg);
                params.put("ifunlock", String.valueOf(if_unlock1 ? '0' : '1'));
                // Only the map carries data here; the id, session and content arguments are empty
                // and the JSON is null.
                sendReport("", "", "", null, params);
            }
        });

    }

    /**
     * @param episodes             剧集
     * @param stay_time            停留时长
     * @param contentProvider      组件内容提供方
     * @param if_unlock            true 上报 "0"，false 上报 "1"
     */
    public static void reportStay(int episodes, long stay_time, int contentProvider, boolean if_unlock) {
        final boolean if_unlock1 = if_unlock;
        TaskExecutor.execute(new SafeRunnable() {

            @Override
            public void safelyRun() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cfrom", "433");
                params.put("episodes", String.valueOf(episodes)); // 剧集
                params.put("lengthofstay", String.valueOf(stay_time)); // 停留时长
                params.put("contentProvider", String.valueOf(contentProvider)); // 组件内容提供方
                // Unlike in reportUnlock, the media package is not passed in but read from
                // GlobalConfig2 when the task runs.
                params.put("media_pkg",  GlobalConfig2.getInstance().getSourceId());
                params.put("ifunlock", String.valueOf(if_unlock1 ? '0' : '1'));
                sendReport("", "", "", null, params);
            }
        });

    }


    private static void sendReport(String adid, String ext, String action, JSONObject params, Map<String, String> extParams) {
        // The event fields reach the server only through this URL, which is built from the fixed
        // host and the map.
        String url = ReportData.buildUrl("https://adsdk.vivo.com.cn", extParams);

        // 构造data信息
        ReportData data = new ReportData(url, "vivo");
        data.setAdId(adid);
        data.setSessionId(ext);
        data.setContent(action);
        // The null checks let callers pass no map or no JSON; without a "ptype" key the message is
        // null.
        if (extParams != null) {
            data.setMessage(extParams.get("ptype"));
        }
        if (params != null) {
            data.setChannel(params.toString());
        }

        // 进行上报
        RequestManager.getInstance().enqueue(data);
    }


}
