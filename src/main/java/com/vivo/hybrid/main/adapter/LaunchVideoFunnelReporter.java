/*
 * Sends router and video launch funnel events as "launchVideoFunnel" requests. recordRouterEvent()
 * builds a flat string map, stamps it with the current time, serializes it to JSON and hands it to
 * Hybrid.execute on the main thread. It runs inline when already on that thread and posts to
 * mainHandler otherwise. onReady() calls resetFirstPlayer() on the RegisteredPlayerManager when
 * get() returns one.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.statistics.RouterStatisticsListener;

public class LaunchVideoFunnelReporter implements RouterStatisticsListener, org.brivirel.j.VideoLaunchFunnelStatistics {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean initialized = false;

    @Override
    public void recordRouterEvent(String eventType, String pkg, String eventSuc, String eventErrCode,
                             String eventErrMsg, Map<String, String> extras) {
        // 在主线程上报
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = org.brivirel.runtime.Runtime.getInstance().getContext();
                    // A missing runtime context drops the event without a log.
                    if (context != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("eventType", String.valueOf(eventType));
                        map.put("pkg", String.valueOf(pkg));
                        // Values other than "1" and "0", null included, are sent as "-1".
                        if ("1".equals(eventSuc) || "0".equals(eventSuc)) {
                            map.put("eventSuc", eventSuc);
                        } else {
                            map.put("eventSuc", "-1");
                        }

                        if (!TextUtils.isEmpty(eventErrCode)) {
                            // A "0" or empty error code is omitted.
                            if (!"0".equals(eventErrCode)) {
                                map.put("eventErrCode", eventErrCode);
                            }
                        }

                        if (!TextUtils.isEmpty(eventErrMsg)) {
                            // The message is capped at 512 characters.
                            map.put("eventErrMsg", eventErrMsg.substring(0, Math.min(512, eventErrMsg.length())));
                        }

                        if (extras != null && extras.size() > 0) {
                            // Extras are added after the fields above and can override them.
                            map.putAll(extras);
                        }

                        if (map.size() == 0) {
                            return;
                        }

                        // Added after the extras, so the send time in milliseconds replaces any
                        // timeStamp a caller supplied.
                        map.put("timeStamp", String.valueOf(System.currentTimeMillis()));

                        com.vivo.hybrid.log.Logger.info("LaunchVideoFunnelProvider", map.toString());

                        Request request = new Request("launchVideoFunnel");
                        request.addParam("paramsJsonStr", JSON.toJSONString(map));
                        // The request's result is ignored.
                        Hybrid.execute(context, request, new Hybrid.Callback() {
                            @Override
                            public void callback(int i, String s) {

                            }
                        });
                    }
                } catch (Exception e) {
                    // Exceptions are logged here and never reach the caller.
                    Logger.error("LaunchVideoFunnelProvider", "processRecord", e);
                }
            }
        };

        // Off the main thread the event is queued, so the caller returns before it is sent.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else{
            mainHandler.post(runnable);
        }
    }

    @Override
    public void onReady() {
        org.brivirel.widgets.video.RegisteredPlayerManager videoFunnelInfo = org.brivirel.widgets.video.RegisteredPlayerManager.get();
        if (videoFunnelInfo != null) {
            videoFunnelInfo.resetFirstPlayer();
        }
    }
}
