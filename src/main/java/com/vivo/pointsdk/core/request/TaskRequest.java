/*
 * Asks the server whether a task notification should be shown for a key. If the reply carries
 * notify data, it hands that data to NotifyManager to show after the reply's delay. It rejects
 * empty keys, a missing SDK context or a logged-out user. A rate limit in static fields applies
 * across all instances. The anonymous callback keeps the key so that both the notification and the
 * failure report are tied to it.
 */
package com.vivo.pointsdk.core.request;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.net.RequestSender;
import com.vivo.pointsdk.net.http.HttpRequest;
import com.vivo.pointsdk.net.http.HttpResponse;
import com.vivo.pointsdk.net.http.JsonParser;
import com.vivo.pointsdk.alert.NotifyManager;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.bean.NotifyDetailBean;
import com.vivo.pointsdk.bean.SdkTaskNotify;
import com.vivo.pointsdk.core.PointManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 任务状态弹窗检测
 */
public class TaskRequest {

    private static volatile int requestCount;
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not affect the window.
     */
    private static volatile long lastRequestTime;
    private static final Object lock = new Object();

    public void checkTaskInteraction(final String key) {
        Logger.info("TaskRequest", "check task interaction, key: " + key);
        if (TextUtils.isEmpty(key)) {
            Logger.warn("TaskRequest", "task interaction request canceled. reason: key is null.");
            return;
        }
        Context context = PointSdk.getInstance().getContext();
        if (context == null) {
            Logger.warn("TaskRequest", "key interaction request canceled. reason: context is null. please make sure PointSDK was initialized.");
            return;
        }
        if (!PointManager.getInstance().getUserSession().hasLogin()) {
            Logger.warn("TaskRequest", "key interaction request canceled. reason: user not login or no login info given to PointSDK.");
            return;
        }

        // Same sliding window as the points query but with a limit of 20. The 21st call within
        // 1000 ms of its predecessor reaches a count of 21, and the 22nd is rejected. A rejection
        // refreshes the timestamp, keeping fast callers blocked.
        boolean skipTag = false;
        long now = SystemClock.elapsedRealtime();
        if (now - lastRequestTime < 1000) {
            if (requestCount > 20) {
                Logger.warn("TaskRequest", "trigger fool proof, cancel request. too many request in a short time. please call after 1 second.");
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
            lastRequestTime = SystemClock.elapsedRealtime();
        }

        HttpRequest requestSender = new RequestSender<>(context);

        // ConcurrentHashMap rejects nulls, so openid, token, key and notify pattern must be
        // non-null; the key was already checked above.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        String openId = PointManager.getInstance().getUserSession().getOpenId();
        String token = PointManager.getInstance().getUserSession().getToken();
        params.put("openid", openId);
        params.put("token", token);
        params.put("pkgName", PointManager.getInstance().getContext()
                .getPackageName());
        params.put("key", key);
        params.put("notifyPattern", AppUtils.getNotifyPattern());
        requestSender.send("https://api.example/sdk/notify/detail", params, new JsonParser<NotifyDetailBean>() {
            @Override
            public NotifyDetailBean parseBean(JSONObject jsonObject) throws JsonSyntaxException {
                return new Gson().fromJson(jsonObject.toString(), NotifyDetailBean.class);
            }
        }, new HttpRequest.RequestCallback<NotifyDetailBean>() {
            @Override
            public void onSuccess(HttpResponse<NotifyDetailBean> httpResponse) {
                try {
                    // A null response is thrown and only logged; no notify is shown and no failure
                    // is reported.
                    if (httpResponse == null) {
                        throw new Exception("query result null");
                    }
                    long start = SystemClock.elapsedRealtime();
                    Logger.info("TaskRequest", "action response start");

                    NotifyDetailBean notifyDetailBean = httpResponse.getBody();
                    // A null body skips the notify without logging a skip message.
                    if (notifyDetailBean != null) {
                        // The delay stays 0 when the reply has no data.
                        long delayTime = 0L;
                        if (notifyDetailBean.getData() != null && notifyDetailBean.getData() != null) {
                            delayTime = notifyDetailBean.getData().getDelay();
                        }
                        showNotify(notifyDetailBean, delayTime);
                    }
                    Logger.info("TaskRequest", "action response done. cost: " + AppUtils.formatCost(start));
                } catch (Exception e) {
                    Logger.error("TaskRequest", "task interaction failed. " + e.getMessage());
                } finally {
                    Logger.info("TaskRequest", "request task interaction done.");
                }
            }

            /**
             * 展示弹窗
             *
             * @param notifyBean     弹窗信息bean
             * @param delayTimeMills 延迟时间
             */
            private void showNotify(NotifyDetailBean notifyBean, long delayTimeMills) {
                // The action id comes from the reply's own data, and the requested key is passed
                // through so the notify is tied to it.
                if (notifyBean != null && notifyBean.getData() != null) {
                    SdkTaskNotify data = notifyBean.getData();
                    String actionId = notifyBean.getData().getActionId();
                    NotifyManager.getInstance().showNotifyDelayed(data, actionId, key, delayTimeMills);
                } else {
                    Logger.info("TaskRequest", "skip notify, response does not require notification.");
                }
            }

            @Override
            public void onFailure(HttpResponse<NotifyDetailBean> httpResponse) {
                // Reports the failure with count -1 and the key, and shows no notify.
                PointReporter.report(-1, httpResponse.getCode(), 5, null, key);
            }
        }, 5);
    }
}
