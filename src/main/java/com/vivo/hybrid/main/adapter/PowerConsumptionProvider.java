/*
 * Measures how much CPU time the app process uses against total CPU time and reports it as three
 * statistics events: one per page stay, one per foreground period, and repeated samples while in
 * the background. The first isSampled call that finds the remote config makes one random draw and
 * compares it with a rate for each kind, and the resulting flags gate every callback. Start
 * callbacks (onFront, onPageChanged) record clock and CPU baselines in shared fields, and end
 * callbacks (onPageChanged, onBackground) take deltas through cpuDelta and report them. After a
 * long enough foreground period, onBackground starts main-thread messages that sample CPU every 15
 * minutes while text histories of pages and activities build up. The back report is then assembled
 * on a background executor.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.CpuUtils;
import com.vivo.hybrid.log.Logger;

import org.brivirel.render.Page;
import org.brivirel.runtime.Runtime;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PowerConsumptionProvider implements org.brivirel.j.PowerConsumptionListener {
    /**
     * The order matches the sampling indexes used throughout: 0 page, 1 front, 2 back; IDX_BACK is
     * the last index filled by isSampled.
     */
    private static final String[] SAMPLING_KEYS = { "page", "front", "back" };
    private static final String TAG = "PowerConsumptionProvider";
    private static final int IDX_BACK = 2;
    /**
     * Page stays shorter than 10 s are dropped by reportPageStay.
     */
    private static final long MIN_PAGE_STAY_TIME = 10000L;
    /**
     * A foreground period shorter than 10 s is neither reported nor followed by background
     * sampling.
     */
    private static final long MIN_FRONT_EFFECTIVE_TIME = 10000L;
    private static final int DEFAULT_EXIT_WAY = 5;
    /**
     * Background samples after the baseline are counted, and rescheduling stops once the count
     * reaches 4, so one background period yields at most 4 back reports.
     */
    private static final int MAX_BACK_REPORT_COUNT = 4;
    /**
     * 900000 ms is 15 minutes between background samples.
     */
    private static final long BACK_AHEAD_EXIT_REPORT_INTERVAL = 900000L;
    /**
     * trimHistory keeps only the newest 1000 characters of each history.
     */
    private static final int MAX_HISTORY_LENGTH = 1000;
    /**
     * Statistics event ids for the page, front and back reports, passed unchanged to
     * StatisticsReporter.
     */
    private static final String EVENT_ID_PAGE_CPU = "00449|022";
    private static final String EVENT_ID_FRONT_CPU = "00450|022";
    private static final String EVENT_ID_BACK_CPU = "00451|022";

    private final Random random = new Random();
    // per page/front/back: -1 not decided yet, 1 sampled, 0 not sampled
    private int[] samplingFlags = { -1, -1, -1 };
    private Context context;
    /**
     * Runs on the main looper and acts only on MSG_SAMPLE_BACK, so every background sample runs on
     * the main thread.
     */
    private Handler handler = null;
    private String appPackage;
    private int rpkVersion;
    /**
     * -1 means no page measurement is open, and reportPageStay then does nothing.
     */
    private long pageEnterTime = -1;
    private String lastPagePath;
    private long pageStartAppCpuTime;
    private long pageStartTotalCpuTime;

    // front
    private long frontStartAppCpuTime;
    private long frontStartTotalCpuTime;
    private long frontEndAppCpuTime;
    private long frontEndTotalCpuTime;
    /**
     * Milliseconds from lastPauseTime, set in onFront, to backStartTime, set in onBackground.
     */
    private long frontTime;
    private long frontAppCpuTime;
    private long frontTotalCpuTime;
    private float frontCpuRate;

    // back
    private int backReportCount;
    private String sessionId = null;
    private int exitWay = DEFAULT_EXIT_WAY;
    /**
     * Set to the foreground start time by onFront and cleared to 0 after a front report, so
     * page-history durations then fall back to pageStartTime.
     */
    private long lastPauseTime;
    private long backStartTime;
    private long lastSampleTime;
    private long lastAppCpuTime;
    private long lastTotalCpuTime;
    /**
     * While false, the next sampleBackCpu call only records a baseline and reports nothing.
     */
    private boolean backTimerStarted = false;

    //help upload
    private long pageStartTime;
    private final StringBuilder mPageHistory = new StringBuilder();
    private String mLastActivityName = "unknown";
    private final ConcurrentHashMap<Integer, Long> mAliveActivityMap = new ConcurrentHashMap<>();
    private final StringBuilder mActivityHistory = new StringBuilder();
    //limit number-99
    private final ConcurrentHashMap<String, AtomicLong> mInvokeHistory = new ConcurrentHashMap<>();

    public PowerConsumptionProvider(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == MSG_SAMPLE_BACK) {
                    // false marks a timed sample, which reports the delta since the previous
                    // sample and reschedules.
                    sampleBackCpu(false);
                }
                return true;
            }
        });
    }

    @Override
    public void onPageChanged(String appPackage, int rpkVersion, Page prepage, Page currentpage) {

        Logger.d(TAG, "onPageChanged: " + (currentpage == null ? null : currentpage.getPath()));
        // The package, version and current path are kept only while some kind is sampled; all
        // later reports read them from these fields.
        if(isSampled(0) || isSampled(1) || isSampled(2)){
            this.appPackage = appPackage;
            this.rpkVersion = rpkVersion;

            this.lastPagePath = currentpage == null ? null : currentpage.getPath();

        }

        // page history
        if (isSampled(2)) {
            // A page segment starts at the later of the page change and the last foreground start,
            // so background time is left out. Example: page shown at 100 s, back to front at 300
            // s, page change at 320 s gives max(100 s, 300 s) and appends ":20000".
            long tmpStartTime = Math.max(pageStartTime, lastPauseTime);
            if (!TextUtils.isEmpty(mPageHistory)
                    && tmpStartTime > 0
                    && !TextUtils.isEmpty(lastPagePath)) {
                mPageHistory.append(":").append(SystemClock.elapsedRealtime() - tmpStartTime);
            }
            if (!TextUtils.isEmpty(mPageHistory)) {
                mPageHistory.append(">").append(">");
            }
            // A null page appends the text "null", because StringBuilder writes a null String that
            // way.
            mPageHistory.append(currentpage == null ? null : currentpage.getPath());
            trimHistory();
            pageStartTime = SystemClock.elapsedRealtime();
        }

        if (isSampled(0)) {
            // Reports the stay on the page being left, then opens a new measurement for the page
            // now shown.
            reportPageStay(appPackage, rpkVersion, prepage != null ? prepage.getPath() : null);
            markPageStart();
        }
    }

    @Override
    public void onFront() {
        if (isSampled(2)) {
            if (handler != null) {
                // A pending message means the background series is still running:
                // sampleBackCpu(true) updates the counters without reporting and resets exitWay,
                // and removing the message then ends the series.
                if (handler.hasMessages(MSG_SAMPLE_BACK)) {
                    sampleBackCpu(true);
                    handler.removeMessages(MSG_SAMPLE_BACK);
                }

            }

            // When the last entry is a Back marker, the time spent in the background is appended
            // to it before the Front marker.
            if (mPageHistory.toString().endsWith(">Back") && backStartTime > 0) {
                mPageHistory.append(":").append(SystemClock.elapsedRealtime() - backStartTime);
            }
            if (!TextUtils.isEmpty(mPageHistory)) {
                mPageHistory.append(">").append(">").append("Front");
            }
            if (mActivityHistory.toString().endsWith(">Back") && backStartTime > 0) {
                mActivityHistory.append(":").append(SystemClock.elapsedRealtime() - backStartTime);
            }
            if (!TextUtils.isEmpty(mActivityHistory)) {
                mActivityHistory.append(">").append(">").append("Front");
            }
            trimHistory();
        }

        if (isSampled(1) || isSampled(2)) {
            // Marks the foreground start that frontTime and the page-history durations are
            // measured from.
            lastPauseTime = SystemClock.elapsedRealtime();
        }
        if (isSampled(1)) {
            frontStartAppCpuTime = CpuUtils.getProcessCpuTime();
            frontStartTotalCpuTime = CpuUtils.getCpuTotalTime();
        }
        if (isSampled(0) || isSampled(1) || isSampled(2)) {
            // The session id is read again at each foreground start and is sent as "" when the
            // property is unset.
            sessionId = System.getProperty("runtime.session");
        }

        if (isSampled(0)) {
            // Restarts the page measurement so that time spent in the background is not counted as
            // page stay.
            markPageStart();
        }

    }

    @Override
    public void onBackground(Activity activity) {
        if(activity == null){
            return;
        }

        if (isSampled(0)) {
            // Closes the stay on the page still shown, using the path stored by onPageChanged.
            reportPageStay(appPackage, rpkVersion, lastPagePath);
        }

        boolean effectiveFront = false;
        if (isSampled(1) || isSampled(2)) {
            backStartTime = SystemClock.elapsedRealtime();
            // Example: onFront at 50 s and onBackground at 75 s give frontTime 25000 ms, which
            // counts as effective.
            frontTime = backStartTime - lastPauseTime;
            effectiveFront = (frontTime >= MIN_FRONT_EFFECTIVE_TIME);
        }

        if (isSampled(1) && effectiveFront) {
            frontEndAppCpuTime = CpuUtils.getProcessCpuTime();
            frontEndTotalCpuTime = CpuUtils.getCpuTotalTime();
            computeFrontCpuRate();
            reportFrontCpuUsage(appPackage, rpkVersion);
            // Clearing it makes the next page-history segment start from pageStartTime until
            // onFront sets it again.
            lastPauseTime = 0;
        }

        if (isSampled(2)) {
            mLastActivityName = "unknown";
            ComponentName cn = activity.getComponentName();
            if (cn != null) {
                mLastActivityName = cn.getShortClassName();
            }
            long tmpStartTime = Math.max(pageStartTime, lastPauseTime);
            if (tmpStartTime > 0
                    && !TextUtils.isEmpty(lastPagePath)) {
                mPageHistory.append(":").append(SystemClock.elapsedRealtime() - tmpStartTime);
            }
            // Closes the last page segment with a Back marker; onFront later appends the time
            // spent in the background to it.
            mPageHistory.append(">").append(">").append("Back");
            // The status last set through setExitWay(int) is written before Back, e.g. ">[5]>Back" when
            // none was set since the last cycle ended.
            mActivityHistory.append(">").append("[").append(exitWay).append("]")
                    .append(">").append("Back");
            trimHistory();

            // Only an effective foreground period starts background sampling: the message after 10
            // s takes the baseline, and reports follow every 15 minutes.
            if (effectiveFront) {
                backTimerStarted = false;
                backReportCount = 0;
                handler.sendEmptyMessageDelayed(MSG_SAMPLE_BACK, 10 * 1000);
            }
        }
    }

    @Override
    public void setExitWay(int status) {
        if (isSampled(1) || isSampled(2)) {
            exitWay = status;
        }
    }

    @Override
    public void onActivityStart(Activity activity) {
        if(activity == null){
            return;
        }

        // Records the time under the activity's hashCode whatever the sampling state.
        // onActivityStop(Activity) removes the entry and turns it into a lifetime in the activity
        // history.
        mAliveActivityMap.put(activity.hashCode(), SystemClock.elapsedRealtime());
    }

    @Override
    public void onActivityStop(Activity activity) {
        if(activity == null){
            return;
        }

        if (isSampled(2)) {
            if (!TextUtils.isEmpty(mActivityHistory)) {
                mActivityHistory.append(">").append(">");
            }
            ComponentName componentName = activity.getComponentName();
            if (componentName != null) {
                mActivityHistory.append(componentName.getShortClassName());
            } else {
                mActivityHistory.append("unknown");
            }
            int hash = activity.hashCode();
            if (mAliveActivityMap.containsKey(hash)) {
                // Appends the time since onActivityStart(Activity) stored the entry, or "unknown" when
                // there is no entry.
                mActivityHistory.append(":").append(SystemClock.elapsedRealtime() - mAliveActivityMap.remove(hash));
            } else {
                mActivityHistory.append(":").append("unknown");
            }
        }
    }

    @Override
    public void onFeatureInvoked(String event, String path) {
        if (!isSampled(2) || TextUtils.isEmpty(event) || TextUtils.isEmpty(path)) {
            return;
        }
        String key = event + ":" + path;
        //max number is 99,if exceeded not expended
        if (mInvokeHistory.size() > 99) {
            return;
        }
        AtomicLong count = mInvokeHistory.get(key);
        if (count == null) {
            count = new AtomicLong(0);
            // putIfAbsent makes concurrent first calls for one key share a single counter; the
            // call that loses uses the existing counter.
            AtomicLong prev = mInvokeHistory.putIfAbsent(key, count);
            count = (prev != null) ? prev : count;
        }
        count.getAndIncrement();
    }

    private void markPageStart() {
        // Opens a page measurement; reportPageStay closes it and resets pageEnterTime to -1.
        pageEnterTime = SystemClock.elapsedRealtime();
        pageStartAppCpuTime = CpuUtils.getProcessCpuTime();
        pageStartTotalCpuTime = CpuUtils.getCpuTotalTime();
    }

    private void reportPageStay(String appPackage, int rpkVersion, String pagePath) {
        if (pageEnterTime == -1) {
            return;
        }

        long stayTime = SystemClock.elapsedRealtime() - pageEnterTime;
        // A short stay returns without clearing pageEnterTime, so the measurement stays open until
        // markPageStart replaces it.
        if (stayTime < MIN_PAGE_STAY_TIME) {
            return;
        }

        long pageEndAppCpuTime = CpuUtils.getProcessCpuTime();
        long pageEndTotalCpuTime = CpuUtils.getCpuTotalTime();
        reportPageCpuUsage(appPackage, rpkVersion, pagePath, stayTime,
                cpuDelta(pageStartAppCpuTime, pageEndAppCpuTime),
                cpuDelta(pageStartTotalCpuTime, pageEndTotalCpuTime));
        // Closing the measurement keeps a later call from reporting the same stay twice.
        pageEnterTime = -1;
    }

    private boolean isSampled(int idx) {
        if (samplingFlags[idx] == -1) {
            JSONObject config = ConfigManager2.getInstance(context).getJSONObject(
                    "powerConsumptionReportSwitch");
            double r = random.nextDouble();
            Logger.i(TAG, "Power consumption config: randomValue=" + r + ", samplingRate=" + config);
            // A missing config leaves every flag at -1, so later calls query the config again and
            // draw a new random value.
            if (config == null) {
                return false;
            }

            for (int i = 0; i <= IDX_BACK; i++) {
                try {
                    // One draw is compared with every rate. Example: r = 0.3 with page 0.5 and
                    // front 0.2 samples page but not front. A rate of 1 always samples, because
                    // nextDouble is below 1, and a missing key counts as not sampled.
                    samplingFlags[i] = (r < config.getDouble(SAMPLING_KEYS[i]) ? 1 : 0);
                } catch (JSONException e) {
                    samplingFlags[i] = 0;
                    Logger.e(TAG, "Json parse error:" + e);
                }
            }
        }

        return samplingFlags[idx] == 1;
    }

    private void computeFrontCpuRate() {
        // cpuDelta returns -1 when either reading is -1; reportFrontCpuUsage then rejects the
        // value through its <= 0 check.
        frontAppCpuTime = cpuDelta(frontStartAppCpuTime, frontEndAppCpuTime);
        frontTotalCpuTime = cpuDelta(frontStartTotalCpuTime, frontEndTotalCpuTime);
        // Avoids dividing by zero; frontCpuRate keeps its old value, but the report is skipped
        // anyway.
        if (frontTotalCpuTime <= 0) {
            return;
        }

        frontCpuRate = ((float) frontAppCpuTime) / frontTotalCpuTime;
    }

    private void reportPageCpuUsage(String appPackage, int rpkVersion, String pagePath,
            long stayTime,
            long appCpuTime, long totalCpuTime) {
        // Skips the report when a reading failed (-1) or no CPU time passed, which also keeps the
        // rate below from dividing by zero.
        if (appCpuTime <= 0 || totalCpuTime <= 0) {
            Logger.e(TAG, "Page CPU error: appCpuTime=" + appCpuTime + ", totalCpuTime=" + totalCpuTime);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Launch-source parameters go in first, so the keys put after them win on any name clash.
        params.putAll(org.brivirel.e.LaunchSource.currentSourceParams());
        params.put("app_package", appPackage);
        params.put("rpk_version", Integer.toString(rpkVersion));
        params.put("page_path", pagePath);
        params.put("page_stay_time", Long.toString(stayTime));
        params.put("app_cpu_time", Long.toString(appCpuTime));
        params.put("total_cpu_time", Long.toString(totalCpuTime));
        // Example: 200 ticks of app time over 1000 ticks in total give cpu_rate 0.2.
        float cpuRate = ((float) appCpuTime) / totalCpuTime;
        params.put("cpu_rate", Float.toString(cpuRate));
        params.put("sessionID", sessionId == null ? "" : sessionId);

        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), EVENT_ID_PAGE_CPU,
                params, true);
    }

    /**
     * Uses the front fields filled by computeFrontCpuRate, so it has to run after that call in
     * onBackground.
     */
    protected void reportFrontCpuUsage(String appPackage, int rpkVersion) {
        if (frontAppCpuTime <= 0 || frontTotalCpuTime <= 0) {
            Logger.e(TAG, "Front CPU error: appCpuTime=" + frontAppCpuTime + ", totalCpuTime=" + frontTotalCpuTime);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.putAll(org.brivirel.e.LaunchSource.currentSourceParams());
        params.put("app_package", appPackage);
        params.put("rpk_version", Integer.toString(rpkVersion));
        params.put("exit_way", Integer.toString(exitWay));
        params.put("front_time", Long.toString(frontTime));
        params.put("app_cpu_time", Long.toString(frontAppCpuTime));
        params.put("total_cpu_time", Long.toString(frontTotalCpuTime));
        params.put("cpu_rate", Float.toString(frontCpuRate));
        params.put("sessionID", sessionId == null ? "" : sessionId);

        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), EVENT_ID_FRONT_CPU,
                params, true);
    }

    private static final int MSG_SAMPLE_BACK = 1;
    /**
     * The first call in a series records a baseline. Each later call increments backReportCount,
     * reports the delta when reportBack is false, and makes the current readings the next
     * baseline. Timed calls 2 to 5 report with counts 1 to 4, and the count of 4 stops
     * rescheduling. A call from onFront, with reportBack true, reports nothing and ends the
     * series.
     */
    private void sampleBackCpu(boolean reportBack) {
        if (!backTimerStarted) {
            lastSampleTime = SystemClock.elapsedRealtime();
            lastAppCpuTime = CpuUtils.getProcessCpuTime();
            lastTotalCpuTime = CpuUtils.getCpuTotalTime();
            backTimerStarted = true;
        } else {
            backReportCount++;
            long curTime = SystemClock.elapsedRealtime();
            long curCpuTime = CpuUtils.getProcessCpuTime();
            long curTotalTime = CpuUtils.getCpuTotalTime();
            if (!reportBack) {
                long cpuTime = cpuDelta(lastAppCpuTime, curCpuTime);
                long totalTime = cpuDelta(lastTotalCpuTime, curTotalTime);
                reportBackPowerConsumption(curTime - lastSampleTime, cpuTime, totalTime);
            }

            lastSampleTime = curTime;
            lastAppCpuTime = curCpuTime;
            lastTotalCpuTime = curTotalTime;
        }

        if (!reportBack && backReportCount < MAX_BACK_REPORT_COUNT) {
            handler.sendEmptyMessageDelayed(MSG_SAMPLE_BACK, BACK_AHEAD_EXIT_REPORT_INTERVAL);
        } else {
            // Any path that does not reschedule ends the series, so exitWay goes back to the
            // default for the next cycle.
            exitWay = DEFAULT_EXIT_WAY;
        }
    }

    /**
     * Rejects failed or zero readings at once, then copies the values that can change before the
     * posted task runs and sends the event from a background executor.
     */
    public void reportBackPowerConsumption(final long backTime, final long appCpuTime, final long totalCpuTime) {
        if (appCpuTime <= 0 || totalCpuTime <= 0) {
            Logger.e(TAG, "Back CPU error: appCpuTime=" + appCpuTime + ", totalCpuTime=" + totalCpuTime);
            return;
        }

        final int reportExitWay = exitWay;
        final int reportCount = backReportCount;
        final String activityHistory = mActivityHistory.toString();
        final String pageHistory = mPageHistory.toString();
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                // Exit way, report count and both histories are fixed at call time, as are
                // backTime, appCpuTime and totalCpuTime. Other fields are read when run executes.
                Map<String, String> params = new HashMap<>();
                // "[]" means no thread data was returned; the query is tried up to 3 times, 1 s
                // apart, and the last result is sent even if it is still "[]".
                String cpuUsageByTop = "[]";
                int clockCount = 0;
                while (clockCount < 3) {
                    cpuUsageByTop = CpuUtils.getTopThreadCpuUsage();
                    clockCount++;
                    if (!TextUtils.equals(cpuUsageByTop, "[]")) {
                        break;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                }
                Logger.i(TAG, "getCpuUsageByTopForCurrentPid, try count = " + clockCount);
                params.putAll(org.brivirel.e.LaunchSource.currentSourceParams());
                params.put("app_package", appPackage);
                params.put("rpk_version", Integer.toString(rpkVersion));
                params.put("last_page", lastPagePath);
                params.put("exit_way", Integer.toString(reportExitWay));
                params.put("app_cpu_time", Long.toString(appCpuTime));
                params.put("total_cpu_time", Long.toString(totalCpuTime));
                float cpuRate = ((float) appCpuTime) / totalCpuTime;
                params.put("cpu_rate", Float.toString(cpuRate));
                params.put("back_report_count", Integer.toString(reportCount));
                params.put("back_time", Long.toString(backTime));
                params.put("tids_info", cpuUsageByTop);
                params.put("activity_history", activityHistory);
                params.put("page_history", pageHistory);
                if (mInvokeHistory.size() > 0) {
                    // Builds "event:path:count;" entries in the map's iteration order, along with
                    // the number of keys.
                    Iterator iterator = mInvokeHistory.entrySet().iterator();
                    StringBuilder stringBuilder = new StringBuilder();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        stringBuilder.append((String) entry.getKey()).append(":").append(entry.getValue()).append(";");
                    }
                    params.put("feature_info", stringBuilder.toString());
                    params.put("feature_info_size", String.valueOf(mInvokeHistory.size()));
                }
                // Read when the task runs, unlike the values copied before posting, so a later
                // onBackground can already have replaced it.
                params.put("last_activity", mLastActivityName);
                params.put("sessionID", sessionId == null ? "" : sessionId);

                Logger.i(TAG, "BackPowerConsumption: count=" + reportCount + ", back_time=" + backTime
                        + ", mLastPagePath = " + lastPagePath + ", mLastActivity = " + mLastActivityName
                        + ", cpu = " + cpuRate + ", cpuUsageByTop: " + cpuUsageByTop);

                StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), EVENT_ID_BACK_CPU,
                        params, true);
            }
        });
    }

    /**
     * Deletes from the front so the newest entries survive. Example: a 1030-character history
     * loses its first 30 characters.
     */
    private void trimHistory() {
        if (mPageHistory.length() > MAX_HISTORY_LENGTH) {
            mPageHistory.delete(0, mPageHistory.length() - MAX_HISTORY_LENGTH);
        }
        if (mActivityHistory.length() > MAX_HISTORY_LENGTH) {
            mActivityHistory.delete(0, mActivityHistory.length() - MAX_HISTORY_LENGTH);
        }
    }

    /**
     * A -1 on either side gives -1, which each report method rejects. Otherwise the result is end
     * minus start, e.g. 500 and 800 give 300.
     */
    private long cpuDelta(long start, long end) {
        if (start == -1 || end == -1) {
            return -1;
        } else {
            return end - start;
        }
    }

}
