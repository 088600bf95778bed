// Stand-in for com.vivo.analytics.VivoDataReport of the vendor data-reporting SDK, which uploads the
// events to the vendor's server. No server is used here: while reporting is enabled, delayed events
// are queued (at most MAX_QUEUED) and written to the log on flush; immediate ones are written at once.
package com.vivo.analytics;

import android.util.Log;

import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

import java.util.ArrayList;
import java.util.List;

public class VivoDataReport {

    private static final String TAG = "VivoDataReport";
    static final int MAX_QUEUED = 500;

    private static final VivoDataReport sInstance = new VivoDataReport();
    private static volatile boolean sUploadEnabled = true;

    private final List<String> mQueue = new ArrayList<>();

    public static VivoDataReport getInstance() {
        return sInstance;
    }

    public static void enableUpload(boolean enable) {
        sUploadEnabled = enable;
    }

    private static boolean enabled() {
        return sUploadEnabled && VivoTracker.sGlobalConfig.isReportEnable();
    }

    private void queue(String sdk, Object event) {
        if (!enabled() || event == null) {
            return;
        }
        synchronized (mQueue) {
            if (mQueue.size() >= MAX_QUEUED) {
                mQueue.remove(0);
            }
            mQueue.add((sdk == null ? "" : sdk + ": ") + event);
        }
    }

    private void now(String sdk, Object event) {
        if (enabled() && event != null) {
            Log.d(TAG, (sdk == null ? "" : sdk + ": ") + event);
        }
    }

    /** Writes the queued events to the log and empties the queue. */
    public void flush() {
        List<String> events;
        synchronized (mQueue) {
            events = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        for (String e : events) {
            Log.d(TAG, e);
        }
    }

    public int getQueuedCount() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    public void onSingleDelayEvent(SingleEvent event) { queue(null, event); }
    public void onSingleImmediateEvent(SingleEvent event) { now(null, event); }
    public void onTraceDelayEvent(TraceEvent event) { queue(null, event); }
    public void onTraceImediateEvent(TraceEvent event) { now(null, event); }
    public void onMonitorDelayEvent(SingleEvent event) { queue(null, event); }
    public void onMonitorImmediateEvent(SingleEvent event) { now(null, event); }

    public void onSingleDelayEventBySDK(String sdk, SingleEvent event) { queue(sdk, event); }
    public void onSingleImemediateEventBySDK(String sdk, SingleEvent event) { now(sdk, event); }
    public void onTraceDelayEventBySDK(String sdk, TraceEvent event) { queue(sdk, event); }
    public void onTraceImediateEventBySDK(String sdk, TraceEvent event) { now(sdk, event); }
    public void onMonitorDelayEventBySDK(String sdk, SingleEvent event) { queue(sdk, event); }
    public void onMonitorImmediateEventBySDK(String sdk, SingleEvent event) { now(sdk, event); }

    public void onTraceDelayEventBySDK(String sdk, List<TraceEvent> events) {
        for (TraceEvent e : events) {
            queue(sdk, e);
        }
    }

    public void onTraceImediateEventBySDK(String sdk, List<TraceEvent> events) {
        for (TraceEvent e : events) {
            now(sdk, e);
        }
    }
}
