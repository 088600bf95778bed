package com.vivo.mobilead.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ad.mobilead.ReportData;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's reports: each report URL is fetched (GET) off the caller's thread; a report
 * that fails is tried again, three times in all. Without a network nothing is sent.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    private static final int MAX_TRIES = 3;

    private static class InstanceHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The url with key=value added to its query.
     */
    public static String appendParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public void enqueue(final ReportData reportData) {
        if (reportData == null || !reportData.isEnabled() || TextUtils.isEmpty(reportData.getUrl())) {
            return;
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                send(reportData);
            }
        });
    }

    private void send(ReportData reportData) {
        while (reportData.getCount() < MAX_TRIES) {
            if (NetworkUtil.isNetworkUnavailable(AppContextHolder.getAppContext())) {
                Logger.debug(TAG, "no network, report not sent");
                return;
            }
            reportData.setCount(reportData.getCount() + 1);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(reportData.getUrl()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == 200) {
                    reportData.setSent(true);
                    return;
                }
            } catch (Exception e) {
                Logger.error(TAG, "report failed: " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
