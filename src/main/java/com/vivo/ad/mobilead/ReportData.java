/*
 * Mutable record for one report request. It carries the target URL and payload, descriptive fields
 * such as channel, type, stage, message, ad id, content, session id and duration, and bookkeeping
 * made of a count and the sent and enabled flags. The constructor stamps the creation time and
 * sets defaults, and buildUrl is a static helper that appends query parameters to a URL.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import com.vivo.mobilead.manager.RequestManager;
import com.vivo.mobilead.util.Logger;

import java.util.Map;

public class ReportData {
    /**
     * count starts at 0, sent at false and enabled at true, and each changes only through its
     * setter.
     */
    private int count = 0;
    private boolean sent = false;
    private boolean enabled = true;
    private long startTime;
    private String url;
    private String data;
    private String channel;
    private int type;
    private int stage;
    private String message;
    private String adId;
    private String content;
    private String sessionId;
    private int state;
    private long duration;

    public ReportData(String url, String data) {
        this.url = url;
        this.data = data;
        // Wall-clock creation time in milliseconds, exposed by getStartTime and not changed
        // afterwards.
        startTime = System.currentTimeMillis();
        // state has no setter, so it stays 1 for every instance.
        state = 1;
        type = 0;
        // -1 means no duration has been set.
        duration = -1;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public String getAdId() {
        return adId;
    }

    public String getChannel() {
        return channel;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getStage() {
        return stage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getCount() {
        return count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static String buildUrl(String url, Map<String, String> params) {
        // A null map returns the URL unchanged.
        if (params == null) {
            return url;
        }
        for (String key : params.keySet()) {
            String value = params.get(key);
            Logger.debug("ReportData", "buildUrl:" + key + ":" + value);
            // Entries with null or empty values are skipped, so {a=1, b=""} appends only a.
            // Parameters are appended in the map's key iteration order.
            if (!TextUtils.isEmpty(value)) {
                url = RequestManager.appendParam(url, key, value);
            }
        }
        Logger.debug("ReportData", "The buildUrl:" + url);
        return url;
    }
}
