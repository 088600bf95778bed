/*
 * Queries the logged-in user's total points and delivers them to a TimeListener through
 * QueryCallback. The call is dropped when the listener is null, the SDK context is missing or no
 * user is logged in. A rate limit held in static fields applies across all instances. The request
 * is then sent with the current openid, token and package name.
 */
package com.vivo.pointsdk.core.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.bean.PointsQueryBean;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.TimeListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 积分查询
 */
public class PointsRequest {

    /**
     * Calls accepted in the current window; reset to 1 when at least 1000 ms have passed since the
     * last call.
     */
    private static volatile int requestCount;
    /**
     * Wall-clock time of the last accepted or rejected call, so the window slides from the latest
     * call.
     */
    private static volatile long lastRequestTime;
    private static final Object lock = new Object();

    public void queryPoints(final TimeListener callback) {
        if (callback == null) {
            Logger.warn("PointsRequest", "callback is null. cancel request.");
            return;
        }
        Context context = PointSdk.getInstance().getContext();
        if (context == null) {
            Logger.warn("PointsRequest", "points request canceled. reason:" +
                    " context is null. please make sure PointSDK was initialized.");
            return;
        }
        if (!PointManager.getInstance().getUserSession().hasLogin()) {
            Logger.warn("PointsRequest", "points request canceled. reason:" +
                    " user not login or no login info given to PointSDK.");
            return;
        }

        // The 1st call after a quiet second sets the count to 1, and calls within 1000 ms of the
        // previous one raise it. The 11th call brings it to 11, so the 12th is rejected. The
        // rejection also refreshes the timestamp, so a caller retrying faster than once a second
        // stays blocked.
        boolean skipTag = false;
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 1000) {
            if (requestCount > 10) {
                Logger.warn("PointsRequest", "trigger fool proof, cancel request. too many request in a short time. please call after 1 second.");
                lastRequestTime = now;
                return;
            }
        } else {
            skipTag = true;
        }

        synchronized (lock) {
            if (skipTag) {
                requestCount = 1;
            } else {
                requestCount++;
            }
            lastRequestTime = System.currentTimeMillis();
        }

        // Both values are captured now and passed to QueryCallback, so pair listeners receive the
        // request-time identity.
        final String openId = PointManager.getInstance().getUserSession().getOpenId();
        final String token = PointManager.getInstance().getUserSession().getToken();
        HttpRequest requestSender = new RequestSender<>(context);
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("openid", openId);
        params.put("token", token);
        params.put("pkgName", PointManager.getInstance().getContext().getPackageName());
        requestSender.send("https://api.example/sdk/point/query", params, new JsonParser<PointsQueryBean>() {
            @Override
            public PointsQueryBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                return new Gson().fromJson(jsonObject.toString(), PointsQueryBean.class);
            }
        }, new QueryCallback(this, callback, openId, token), 5);
    }
}
