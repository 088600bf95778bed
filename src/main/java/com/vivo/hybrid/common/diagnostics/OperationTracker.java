/*
 * Records recent user activity for diagnostics: a trace of view ids and class names, the last
 * recognised touch event and the last page shown. Each record call posts its work to
 * ScheduleWorker and returns at once, so a getter may not yet see a value that was just recorded.
 * The trace builder is guarded by its own lock, and readers get size-capped copies.
 */
package com.vivo.hybrid.common.diagnostics;

import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class OperationTracker {

    private static volatile OperationTracker instance;
    private StringBuilder trace = new StringBuilder();
    private String touchEvent = "";
    private volatile String pageEvent = "";

    private String[] touchEventNames = new String[] {
            "touchstart", "click", "touchmove", "longpress"
    };

    private OperationTracker() {

    }

    /**
     * Double-checked locking; the volatile instance makes the unlocked first read see a fully
     * built object.
     */
    public static OperationTracker getInstance() {
        if (instance == null) {
            synchronized (OperationTracker.class) {
                if (instance == null) {
                    instance = new OperationTracker();
                }
            }
        }
        return instance;
    }

    public String getTrace() {
        String value;
        synchronized (trace) {
            value = trace.toString();
        }
        // Keeps the newest 1000 characters: a 1200-character trace returns characters 200 to 1199.
        if (value.length() > 1000) {
            value = value.substring(value.length() - 1000);
        }
        return value;
    }

    public String getTouchEvent() {
        return touchEvent;
    }

    public String getPageEvent() {
        // Truncation to the first 500 characters is only applied to the returned value.
        String value = pageEvent;
        if (value.length() > 500) {
            value = value.substring(0, 500);
        }
        return value;
    }

    /**
     * Appends the view id and class name to the trace
     */
    public void recordEvent(int viewId, String clsName) {
        ScheduleWorker.post(() -> {
            // For view 12 and class "Btn" this appends "|12#Btn"; with an empty or null class name
            // it appends "|12".
            String valueWrap = "|" + viewId;
            if (!TextUtils.isEmpty(clsName)) {
                valueWrap = "|" + viewId + "#" + clsName;
            }
            synchronized (trace) {
                trace.append(valueWrap);
            }
        });
    }

    public void recordTouchEvent(int viewId, String eventName, Map<String, Object> data) {
        ScheduleWorker.post(() -> {
            // Names outside the list, such as "touchend", leave the previous touch event as it
            // was. If data lacks a "touches" entry, requireNonNull throws inside the posted task.
            if (Arrays.asList(touchEventNames).contains(eventName)) {
                touchEvent = viewId + "|" + eventName;
                if (data != null) {
                    touchEvent += Objects.requireNonNull(data.get("touches")).toString();
                }
            }
        });
    }

    public void recordPageEvent(String rpkName, String path) {
        // Replaces rather than appends, so only the latest page is kept, in the form "pkg|/path".
        ScheduleWorker.post(() -> pageEvent = rpkName + "|" + path);
    }

}
