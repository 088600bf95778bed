/*
 * Turns a launch funnel event into a flat string map, serializes it to JSON and sends it as a
 * "launchFunnel" request through Hybrid.execute. The work runs on the main thread: inline when
 * reportFunnel() is called there, otherwise posted to mainHandler, so callers on other threads
 * return before the event is sent.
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

import org.brivirel.statistics.LaunchFunnelStatisticsProvider;

public class LaunchFunnelReporter implements LaunchFunnelStatisticsProvider {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void reportFunnel(String eventType, String pkg, String eventSuc, String eventErrCode,
                             String eventErrMsg, Map<String, String> extras) {
        // 在主线程上报
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = org.brivirel.runtime.Runtime.getInstance().getContext();
                    // Without a runtime context the event is dropped silently.
                    if (context != null) {
                        Map<String, String> map = new HashMap<>();
                        // String.valueOf writes a null argument as the text "null" instead of
                        // failing.
                        map.put("eventType", String.valueOf(eventType));
                        map.put("pkg", String.valueOf(pkg));
                        // Any value other than "1" or "0", null included, is sent as "-1".
                        if ("1".equals(eventSuc) || "0".equals(eventSuc)) {
                            map.put("eventSuc", eventSuc);
                        } else{
                            map.put("eventSuc", "-1");
                        }

                        if (!TextUtils.isEmpty(eventErrCode)) {
                            // An error code of "0" is left out, as is an empty one.
                            if (!"0".equals(eventErrCode)) {
                                map.put("eventErrCode", eventErrCode);
                            }
                        }

                        if (!TextUtils.isEmpty(eventErrMsg)) {
                            // Messages are cut to their first 512 characters.
                            map.put("eventErrMsg", eventErrMsg.substring(0, Math.min(512, eventErrMsg.length())));
                        }

                        if (extras != null && extras.size() > 0) {
                            // Extras go in last, so a key such as eventSuc in extras replaces the
                            // value set above.
                            map.putAll(extras);
                        }

                        if (map.size() == 0) {
                            return;
                        }

                        com.vivo.hybrid.log.Logger.info("LaunchFunnelProvider", map.toString());

                        Request request = new Request("launchFunnel");
                        request.addParam("paramsJsonStr", JSON.toJSONString(map));
                        // The result code and message of the request are ignored.
                        Hybrid.execute(context, request, new Hybrid.Callback() {
                            @Override
                            public void callback(int i, String s) {

                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building or sending is logged and swallowed, so a failed
                    // report never reaches the caller.
                    Logger.error("LaunchFunnelProvider", "processRecord", e);
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else{
            mainHandler.post(runnable);
        }
    }
}
