// Stand-in for com.vivo.mediabase.report.ReportManager of the vendor media SDKs' shared base (logging, proxy, reports, traces).
package com.vivo.mediabase.report;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects an app's report events to be sent later with its next report; at most MAX_PENDING are
 * held, the oldest dropped first. (No report server is reached from here.)
 */
public class ReportManager {
    private static final int MAX_PENDING = 50;
    private static final Map<String, ReportManager> managers = new HashMap<>();
    private final Deque<ReportInfo> pending = new ArrayDeque<>();

    public static class ReportInfo {
        final String name;
        final Map<String, String> params;

        public ReportInfo(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static ReportManager get(String appId) {
        String key = TextUtils.isEmpty(appId) ? "" : appId;
        synchronized (managers) {
            ReportManager manager = managers.get(key);
            if (manager == null) {
                manager = new ReportManager();
                managers.put(key, manager);
            }
            return manager;
        }
    }

    public synchronized void onSingleDelayEvent(ReportInfo info) {
        if (info == null) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            pending.pollFirst();
        }
        pending.addLast(info);
    }
}
