package com.vivo.pointsdk.core.report;

import android.util.Pair;

import com.vivo.pointsdk.bean.ActionBean;

import java.util.HashMap;
import java.util.Map;

/**
 * What one reported event hands to ReportExecutor: the action per actionId with its id pair, the
 * transmission values, the user it was reported for, and for a retry the count to send.
 */
public class ReportSnapshot {
    private final Map<String, ActionBean> actions = new HashMap<>();
    private final Map<String, Pair<String, Long>> pairs = new HashMap<>();
    private final Map<String, String> transmissionValues = new HashMap<>();
    private final String openid;
    private final String token;
    private final boolean retryFlag;
    private final int count;

    public ReportSnapshot(String openid, String token, boolean retryFlag, int count) {
        this.openid = openid;
        this.token = token;
        this.retryFlag = retryFlag;
        this.count = count;
    }

    public Map<String, ActionBean> getActions() {
        return actions;
    }

    public Map<String, Pair<String, Long>> getPairs() {
        return pairs;
    }

    public Map<String, String> getTransmissionValues() {
        return transmissionValues;
    }

    public String getOpenid() {
        return openid;
    }

    public String getToken() {
        return token;
    }

    public boolean isRetryFlag() {
        return retryFlag;
    }

    public int getCount() {
        return count;
    }
}
