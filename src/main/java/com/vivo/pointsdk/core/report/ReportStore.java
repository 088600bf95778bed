package com.vivo.pointsdk.core.report;

import android.os.Handler;

import com.vivo.pointsdk.bean.ActionBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The state ReportExecutor works on: one pending round per actionId, the sent actions not yet
 * answered (actionId to eventId to timestamp to action), and the handler all of it runs on.
 */
public interface ReportStore {

    ConcurrentHashMap<String, PendingReport> getReportStates();

    ConcurrentHashMap<String, ConcurrentHashMap<String, ConcurrentHashMap<Long, ActionBean>>> getPendingActions();

    Handler getHandler();
}
