/*
 * Measures how long each page stays visible and, when the page finishes, sends one trace event per
 * ad recorded on it with that visible time. A process-wide singleton keeps two maps keyed by page
 * path. pageTimers holds a PageTimer driven by startPage and pausePage; pageRecords holds the ads
 * registered with recordAd, keyed again by position id. finishPage needs both entries and a timer
 * not yet stopped, then stops the timer, drops both entries and reports. finishAll does this for
 * every page with records and then empties pageRecords.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdPageTracker extends AdReportBase {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * tracker.
     */
    private static volatile AdPageTracker instance = null;
    private ConcurrentHashMap<String, PageTimer> pageTimers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ConcurrentHashMap<String, AdPageRecord>> pageRecords = new ConcurrentHashMap<>();

    private AdPageTracker() {
    }

    public static AdPageTracker getInstance() {
        if (instance == null) {
            synchronized (AdPageTracker.class) {
                if (instance == null) {
                    instance = new AdPageTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a timer the first time a path is seen. A stopped timer is never restarted, but
     * finishPage removes stopped timers, so a later startPage on the same path counts again from
     * zero.
     */
    public void startPage(String pagePath) {
        PageTimer timer = pageTimers.get(pagePath);
        if (timer == null) {
            timer = new PageTimer();
            pageTimers.put(pagePath, timer);
        }
        if (timer.isAlive()) {
            timer.start();
        }
    }

    /**
     * Pausing an unknown page does nothing and does not create a timer.
     */
    public void pausePage(String pagePath) {
        PageTimer timer = pageTimers.get(pagePath);
        if (timer == null) {
            return;
        }
        if (timer.isAlive()) {
            timer.pause();
        }
    }

    /**
     * finishPage removes keys while this loop runs, which ConcurrentHashMap's weakly consistent
     * key set allows. Pages whose timer is missing or already stopped are skipped by finishPage
     * and then dropped unreported by the final clear.
     */
    public void finishAll() {
        Set<String> reqIdSet = pageRecords.keySet();
        for (String reqId : reqIdSet) {
            if (TextUtils.isEmpty(reqId)) {
                continue;
            }
            finishPage(reqId);
        }
        pageRecords.clear();
    }

    /**
     * Records and a live timer must both exist, otherwise nothing is removed or reported. Example:
     * started at 1000 ms, paused at 4000, started at 10000 and finished at 12000 gives 3000 + 2000
     * = 5000 ms.
     */
    public void finishPage(String pagePath) {
        ConcurrentHashMap<String, AdPageRecord> pageAds = pageRecords.get(pagePath);
        if (pageAds == null) {
            return;
        }
        PageTimer timer = pageTimers.get(pagePath);
        if (timer == null || !timer.isAlive()) {
            return;
        }
        timer.stop();
        pageRecords.remove(pagePath);
        pageTimers.remove(pagePath);
        reportPageAds(timer.getTotalDuration(), pageAds);
    }

    /**
     * Sends one trace per record that has params, each with the page's total visible time, so a
     * page with three ads yields three events carrying the same duration. Package, page path and
     * ad id come from the record's builder, not from the map keys.
     */
    private void reportPageAds(long duration, ConcurrentHashMap<String, AdPageRecord> pageAds) {
        // System.getProperty returns null when runtime.session is unset; that null is still put as
        // sessionID.
        String session = System.getProperty("runtime.session");
        if (duration < 0 || pageAds == null || pageAds.size() <= 0) {
            return;
        }
        Collection<AdPageRecord> values = pageAds.values();
        for (AdPageRecord item : values) {
            if (item != null && item.params != null) {
                Map<String, String> params = new HashMap<>();
                params.put("page_path", item.params.getPagePath());
                params.put("package", item.params.getPackageName());
                params.put("ad_id", item.params.getPosId());
                params.put("ad_type", item.adType);
                params.put("duration", String.valueOf(duration));
                params.put("ad_status", item.status);
                params.put("sessionID", session);
                reportEvent(params);
            }
        }
    }

    /**
     * Uses reportTrace rather than reportEvent, with a fixed trace id.
     */
    private static void reportEvent(Map<String, String> params) {
        if (params == null) {
            return;
        }
        StatisticsReporter.reportTrace(org.brivirel.runtime.Runtime.getInstance().getContext(),
                1, "056|000|30|022", params, true);
    }

    /**
     * Keeps one record per position id on a page; a repeat call for the same page and position
     * overwrites builder, status and ad type, so the report holds the latest status. posId is only
     * the map key; the reported ad_id comes from the builder's getPosId.
     */
    public void recordAd(String pagePath, AdParamsProvider.Builder params, String status, String posId, String adType) {
        ConcurrentHashMap<String, AdPageRecord> pageAds = pageRecords.get(pagePath);
        if (pageAds == null) {
            pageAds = new ConcurrentHashMap<>();
            AdPageRecord record = new AdPageRecord(params, status, adType);
            pageAds.put(posId, record);
            pageRecords.put(pagePath, pageAds);
        } else {
            AdPageRecord record = pageAds.get(posId);
            if (record == null) {
                record = new AdPageRecord(params, status, adType);
                pageAds.put(posId, record);
            }
            record.setParams(params);
            record.setStatus(status);
            record.setAdType(adType);
        }
    }

    /**
     * Accumulates running time in milliseconds across start and pause cycles. Once stopped, start,
     * pause and stop do nothing, and only isAlive and getTotalDuration still answer.
     */
    public static class PageTimer {
        public long resumeTime = 0L;
        public long pauseTime = 0L;
        public long totalDuration = 0L;
        // -1 means the timer has not been started yet
        public int state = -1;
        public int STATE_RUNNING = 0;
        public int STATE_PAUSED = 1;
        public int STATE_STOPPED = 2;

        /**
         * From not-started or paused, marks a new resume point; start while already running keeps
         * the earlier resumeTime, so no time is double counted.
         */
        public void start() {
            if (state == STATE_STOPPED) {
                return;
            }
            if (state == -1) {
                resumeTime = System.currentTimeMillis();
            }
            if (state == STATE_PAUSED) {
                resumeTime = System.currentTimeMillis();
            }
            state = STATE_RUNNING;
        }

        /**
         * Adds the interval since the last resume only when running; pausing a timer that never
         * started just marks it paused with a zero total.
         */
        public void pause() {
            if (state == STATE_STOPPED) {
                return;
            }
            if (state == STATE_RUNNING) {
                pauseTime = System.currentTimeMillis();
                totalDuration += (pauseTime - resumeTime);
            }
            state = STATE_PAUSED;
        }

        /**
         * Adds the final running interval; stopping while paused adds nothing, because pause
         * already counted that interval.
         */
        public void stop() {
            if (state == STATE_STOPPED) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (state == STATE_RUNNING) {
                totalDuration += (currentTime - resumeTime);
            }
            state = STATE_STOPPED;
        }

        public boolean isAlive() {
            return state != STATE_STOPPED ? true : false;
        }

        public long getTotalDuration() {
            return totalDuration;
        }

    }

    /**
     * One ad's entry on a page, changed in place by recordAd.
     */
    public static class AdPageRecord {
        public AdParamsProvider.Builder params;
        public String status;
        public String adType;

        public AdPageRecord(AdParamsProvider.Builder params, String status, String adType) {
            this.params = params;
            this.status = status;
            this.adType = adType;
        }

        public void setParams(AdParamsProvider.Builder params) {
            this.params = params;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

    }
}
