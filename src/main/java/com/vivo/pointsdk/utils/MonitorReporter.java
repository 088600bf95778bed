package com.vivo.pointsdk.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fires the monitor urls a task page hands over (GET, answers ignored).
 */
public final class MonitorReporter {
    private static final String TAG = "MonitorReporter";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private MonitorReporter() {
    }

    public static void reportClickMonitor(List<String> urls) {
        fire(urls);
    }

    public static void reportDspMonitor(List<String> urls) {
        fire(urls);
    }

    private static void fire(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Request request;
            try {
                request = new Request.Builder().url(url).get().build();
            } catch (IllegalArgumentException e) {
                Logger.warn(TAG, "bad monitor url: " + url);
                continue;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.warn(TAG, "monitor failed: " + url);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }
}
