/*
 * Runs per-app network traffic collection, traffic queries and a daily usage report on one
 * background HandlerThread. On devices below Android 9, or where the collector lacks sub-process
 * support, it only logs and returns error callbacks. Public queries, the initial refresh and
 * SIM-state changes all go through dispatchRecordCommand. It snapshots launcher app states and
 * preference stamps into a TrafficParams and posts it as MSG_NORMAL_RECORD. On the thread each
 * record starts a chain: record, then MSG_REPORT, then MSG_CLEAR_EXPIRATION_DATA, then
 * MSG_DESTROY, which quits the thread unless another record is waiting. mLock guards creation and
 * teardown of the thread and handler, which happen both on caller threads and on the thread
 * itself.
 */
package com.vivo.hybrid.main.traffic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficManager {

    private static final String TAG = "Traffic.Manager";

    /**
     * Handler message codes. The cmdCode field of TrafficParams reuses the numbers 1 to 4 but is a
     * separate value: 1 is a plain refresh, 2 a SIM change, 3 a per-app query and 4 a time-range
     * summary. Every record is posted as MSG_NORMAL_RECORD whatever its cmdCode.
     */
    private static final int MSG_NORMAL_RECORD = 1;
    private static final int MSG_CLEAR_EXPIRATION_DATA = 2;
    private static final int MSG_REPORT = 3;
    private static final int MSG_FORCE_RECORD = 4;
    private static final int MSG_DESTROY = 5;

    // 是否支持子进程流量统计
    // Android 9.0 以上版本支持
    private static Boolean sIsSupportSubDivision;

    /**
     * Created lazily by startHandlerThread and set back to null by stopHandlerThread, both under
     * mLock. Handler callbacks use mHandler directly because they run on this thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private final Object mLock = new Object();

    private String mImsi;
    private Context mContext;
    private Application mApplication;
    /**
     * Activities currently alive. It is filled only in activity-lifecycle mode, when init is
     * called with regSimStateChanged false.
     */
    private List<Activity> mActivities = new ArrayList<>();

    public interface TrafficCallback {
        public void callback(int result, String msg, Object data);
    }

    /**
     * Snapshot of one request, built on the caller thread and consumed on the handler thread.
     * Because it is built at dispatch, apps and lastQueryTime reflect that moment, not the moment
     * the record runs.
     */
    public static class TrafficParams {
        public String imsi;
        public int queryType;
        public long lastQueryTime;
        public long requestTime;

        // 筛选的条件
        public String packageName;
        public long filterStart;
        public long filterEnd;

        public boolean forceUpdate;
        public int cmdCode;
        public TrafficCallback callback;
        /**
         * Launcher slots keyed by their _id, as returned by TrafficUtils.queryAppStates.
         */
        public Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> apps;
    }

    private TrafficManager() {
    }

    /////////////////// Publishes - start ///////////////////
    private static final class ManagerHolder {
        /**
         * The holder class defers construction until getInstance first runs, and JVM class
         * initialization makes that happen exactly once.
         */
        static final TrafficManager instance = new TrafficManager();
    }

    public static TrafficManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * Must run before any other call, because it sets mContext, which every query and preference
     * access uses. On unsupported devices it returns before setting anything. Any exception is
     * logged and swallowed, which can leave the manager partly set up.
     */
    public void init(Application application, String imsi, boolean regSimStateChanged) {
        try {
            if (!isSupportSubDivision()) {
                Logger.error(TAG, "Do not support sub division.");
                return;
            }
            mApplication = application;
            mContext = application.getApplicationContext();
            mImsi = imsi;
            registerTrafficListener(regSimStateChanged);
            TrafficCollector.getInstance().init(mContext);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to init.");
        }
    }

    /**
     * Chooses one of two triggers. With regSimStateChanged true it starts the thread, queues an
     * initial MSG_FORCE_RECORD and listens for SIM changes. Otherwise it tracks activities and
     * requests a record once the last one is destroyed.
     */
    private void registerTrafficListener(boolean regSimStateChanged) {
        if (regSimStateChanged) {
            synchronized (mLock) {
                startHandlerThread();
                // MSG_FORCE_RECORD makes the thread call refreshTraffic, which dispatches a real
                // record. A dispatch that arrives first removes this pending message, so only one
                // initial record runs.
                mHandler.sendEmptyMessage(MSG_FORCE_RECORD);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(intent.getAction(), "android.intent.action.SIM_STATE_CHANGED")) {
                        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        int simState = manager.getSimState();
                        // Only the absent and ready states trigger a record; every other SIM state
                        // is ignored.
                        if (TelephonyManager.SIM_STATE_ABSENT == simState
                                || TelephonyManager.SIM_STATE_READY == simState) {
                            onSimStateChanged();
                        }
                    }
                }
            }, filter);
        } else {
            mApplication.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /**
     * Returns at once if the thread already exists, so callers can invoke it before every send.
     * Callers that already hold mLock can re-enter it because Java monitors are reentrant.
     */
    private void startHandlerThread() {
        synchronized (mLock) {
            if (mHandlerThread != null) {
                return;
            }
            mHandlerThread = new HandlerThread("traffic");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_NORMAL_RECORD) {
                        TrafficParams params = (TrafficParams) msg.obj;
                        if (params != null) {
                            handleRecordCommand(params);
                        } else {
                            Logger.error(TAG, "null TrafficParams.");
                        }
                    } else if (msg.what == MSG_CLEAR_EXPIRATION_DATA) {
                        clearExpiredRecords();
                    } else if (msg.what == MSG_REPORT) {
                        reportTraffic();
                    } else if (msg.what == MSG_FORCE_RECORD) {
                        refreshTraffic();
                    } else if (msg.what == MSG_DESTROY) {
                        stopHandlerThread();
                    }
                }
            };
        }
    }

    /**
     * Runs on the handler thread itself, through MSG_DESTROY. Once both fields are null, the next
     * dispatch builds a fresh thread and handler through startHandlerThread.
     */
    private void stopHandlerThread() {
        synchronized (mLock) {
            if (mHandler != null && mHandler.hasMessages(MSG_NORMAL_RECORD)) {
                // A record queued after this stop was taken keeps the thread alive.
                return;
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            if (mHandlerThread != null) {
                // The queue was emptied just above, so the looper ends after the current message
                // returns.
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
        }
    }

    /**
     * 清理过期的bucket记录
     */
    private void clearExpiredRecords() {
        // Clears at most once per calendar month, only when the last clear happened before the
        // first day of the current month. Example: last clear on 31 March and now 2 April; the
        // month starts 1 April, so buckets are deleted. A run on 3 April then sees a 2 April stamp
        // and skips.
        long lastTimeStamp = AppPrefs.getPreClearStamp(mContext);
        long currentTimeStamp = System.currentTimeMillis();
        if (lastTimeStamp < TrafficUtils.startOfMonth(currentTimeStamp)) {
            int result = TrafficDbUtils.deleteExpiredBuckets(mContext);
            Logger.debug(TAG, "clear result: " + result);
        }

        // The stamp is refreshed even when nothing was deleted, and the chain ends by asking the
        // thread to stop.
        AppPrefs.setPreClearStamp(mContext, currentTimeStamp);
        mHandler.sendEmptyMessage(MSG_DESTROY);
    }

    /**
     * 刷新流量记录
     */
    public void refreshTraffic() {
        // cmdCode 1 equals MSG_NORMAL_RECORD, so handleRecordCommand collects traffic but runs no
        // query and needs no callback. The imsi "0" and the -1 bounds are read only by the query
        // branches. This method is also what the thread runs for MSG_FORCE_RECORD.
        dispatchRecordCommand(null, "0", 0, -1, -1, false, null, 1);
    }

    /**
     * 查询系统流量消耗
     *
     * @param imsi        卡别
     * @param start       起始时间
     * @param end         结束时间
     * @param flushRecord 是否立即流量采集
     * @param callback    结果回调
     */
    public void queryTrafficByTime(String imsi, long start, long end, boolean flushRecord, TrafficCallback callback) {
        // cmdCode 4 makes handleRecordCommand answer with queryBucketSummary for this imsi between
        // start and end. flushRecord only forces a collector update, regardless of the 30-second
        // gap in shouldUpdate.
        dispatchRecordCommand(null, imsi, 0, start, end, flushRecord, callback, MSG_FORCE_RECORD);
    }

    /**
     * 查询应用流量消耗
     *
     * @param packageName 包名
     * @param imsi        卡别
     * @param queryType   查询类型
     * @param start       起始时间
     * @param end         结束时间
     * @param flushRecord 是否立即流量采集
     * @param callback    结果回调
     */
    public void queryTrafficByPackage(String packageName, String imsi, int queryType,
                                      long start, long end, boolean flushRecord, TrafficCallback callback) {
        // cmdCode 3 selects per-app buckets: queryType 0 gives daily buckets, and any other value
        // gives the stored buckets from queryAppBuckets.
        dispatchRecordCommand(packageName, imsi, queryType, start, end, flushRecord, callback, 3);
    }

    /**
     * sim 状态变化时记录流量
     */
    private void onSimStateChanged() {
        // cmdCode 2 makes the collector fetch subscriber ids with hasActivity true. There is no
        // callback, so no query follows the collection.
        dispatchRecordCommand(null, "0", 0, -1, -1, false, null, MSG_CLEAR_EXPIRATION_DATA);
    }
    /////////////////// Publishes - end ///////////////////

    //--------------- Assistants - start -1-------------------
    private void dispatchRecordCommand(String packageName, String imsi, int queryType,
                                       long start, long end, boolean forceRecord, TrafficCallback callback, int cmdCode) {
        Logger.debug(TAG, "packageName: " + packageName + ", queryType: " + queryType +
                ", filterTimeStart: " + TrafficUtils.formatTime(start) +
                ", filterTimeEnd: " + TrafficUtils.formatTime(end) +
                ", forceUpdate: " + forceRecord + ", cmdCode: " + cmdCode);
        // Only the last four characters are logged, and only when the imsi is longer than four, so
        // refreshTraffic's "0" is never logged.
        if (!TextUtils.isEmpty(imsi) && imsi.length() > 4) {
            Logger.debug(TAG, "imsi: " + imsi.substring(imsi.length() - 4, imsi.length()));
        }

        if (isSupportSubDivision()) {
            TrafficParams params = new TrafficParams();
            // The launcher provider is queried on the caller thread, so the app-state snapshot
            // matches the moment of the request.
            params.apps = TrafficUtils.queryAppStates(mContext);
            params.imsi = imsi;
            params.queryType = queryType;
            // The stored stamp is only read here; this class never writes it.
            params.lastQueryTime = AppPrefs.getPreTimeStamp(mContext);
            params.requestTime = System.currentTimeMillis();
            params.packageName = packageName;
            params.filterStart = start;
            params.filterEnd = end;
            params.callback = callback;
            params.forceUpdate = forceRecord;
            params.cmdCode = cmdCode;

            Message msg = new Message();
            msg.what = MSG_NORMAL_RECORD;
            msg.obj = params;
            synchronized (mLock) {
                startHandlerThread();
                // A new record supersedes the pending initial MSG_FORCE_RECORD. Dropping
                // MSG_DESTROY keeps the thread alive for it. Doing both under mLock stops
                // stopHandlerThread from tearing the handler down between these calls.
                mHandler.removeMessages(MSG_FORCE_RECORD);
                mHandler.removeMessages(MSG_DESTROY);
                mHandler.sendMessage(msg);
            }
        } else {
            Logger.warn(TAG, "Failed start traffic record。");
            if (callback != null) {
                // -3 is delivered synchronously on the caller thread, unlike the results from
                // handleRecordCommand, which arrive on the handler thread.
                callback.callback(-3, "Do not support subprocess traffic record", null);
            }
        }
    }

    /**
     * Runs on the handler thread: it collects traffic for the subscriber ids, answers the callback
     * for query commands, then schedules the report. Callback codes are 0 with a List of
     * TrafficBucket, -1002 when no list was produced, -1003 when anything throws, and -1001 when
     * support is missing.
     */
    private void handleRecordCommand(TrafficParams params) {
        TrafficCallback callback = params.callback;
        if (isSupportSubDivision()) {
            try {
                // 流量采集
                boolean hasActivity = 2 == params.cmdCode;
                // hasActivity is true only for the SIM-change command.
                List<String> imsiList = TrafficCollector.getInstance().getSubscriberIds(hasActivity);
                // shouldUpdate is true when forced, or when at least 30 seconds have passed since
                // the stored force-update stamp.
                TrafficCollector.getInstance().saveTraffic(params.apps, params.lastQueryTime,
                        params.requestTime, shouldUpdate(mContext, params.forceUpdate), imsiList);

                // 流量查询处理，并回调
                if (MSG_NORMAL_RECORD == params.cmdCode || callback == null) {
                    Logger.debug(TAG, "null of callback");
                } else {
                    // Any cmdCode other than 3 or 4 leaves the list null, and the callback then
                    // gets -1002.
                    List<TrafficBucket> trafficBuckets = null;
                    if (MSG_FORCE_RECORD == params.cmdCode) {
                        trafficBuckets = TrafficDbUtils.queryBucketSummary(mContext, params.imsi,
                                params.filterStart, params.filterEnd);
                    } else if (3 == params.cmdCode) {
                        if (params.queryType == 0) {
                            trafficBuckets = TrafficDbUtils.queryAppDailyBuckets(mContext, params.imsi, params.packageName,
                                    params.filterStart, params.filterEnd);
                        } else {
                            trafficBuckets = TrafficDbUtils.queryAppBuckets(mContext, params.imsi, params.packageName,
                                    params.filterStart, params.filterEnd);
                        }
                    }
                    if (trafficBuckets != null) {
                        callback.callback(0, "success", trafficBuckets);
                    } else {
                        callback.callback(-1002, "Query Failed.", null);
                    }
                }

                // 异步上报流量信息
                mHandler.removeMessages(MSG_REPORT);
                mHandler.sendEmptyMessage(MSG_REPORT);
            } catch (Exception e) {
                Logger.warn(TAG, "Error of traffic record.", e);
                if (callback != null) {
                    callback.callback(-1003, "Error of traffic record.", null);
                }
            }
        } else if (callback != null) {
            callback.callback(-1001, "Do not support subprocess traffic record", null);
        }
    }

    private void reportTraffic() {
        // Reports at most once a day: data is sent only when the last report stamp is before
        // today's local midnight, and that stamp is passed to queryMeteredBucketMap. The map keys
        // are dropped, and every bucket from every list becomes one object in a single JSON array
        // sent as the traffic property.
        long preReportStamp = AppPrefs.getPreReportStamp(mContext);
        long timeStamp = System.currentTimeMillis();
        // 每天上报一次
        if (preReportStamp < TrafficUtils.startOfDay(timeStamp)) {
            Map<String, List<TrafficBucket>> bucketMap = TrafficDbUtils
                    .queryMeteredBucketMap(mContext, preReportStamp);
            if (bucketMap != null && bucketMap.size() > 0) {
                try {
                    HashMap<String, String> properties = new HashMap<>();
                    JSONArray trafficData = new JSONArray();
                    for (Map.Entry<String, List<TrafficBucket>> entry : bucketMap.entrySet()) {
                        for (TrafficBucket bucket : entry.getValue()) {
                            JSONObject item = new JSONObject();
                            item.put("appId", bucket.appId);
                            item.put("bytesSum", bucket.bytesSum);
                            item.put("appState", bucket.appState);
                            item.put("time", TrafficUtils.formatTime(bucket.endTimeStamp));
                            trafficData.put(item);
                        }
                    }
                    properties.put("traffic", trafficData.toString());
                    StatisticsReporter.reportEvent(mContext, "00106|022", properties, false);
                } catch (Exception e) {
                    Logger.warn(TAG, "Failed to parse data.", e);
                }
            } else {
                Logger.info(TAG, "Null of traffics.");
            }
        } else {
            Logger.debug(TAG, "Do not report.");
        }

        // 上报结束后清理过期记录
        AppPrefs.setPreReportStamp(mContext, System.currentTimeMillis());
        // The report stamp is updated whether data was sent, absent or failed to serialize.
        // Cleanup is always queued next, with any earlier pending cleanup removed so only one
        // stays queued.
        mHandler.removeMessages(MSG_CLEAR_EXPIRATION_DATA);
        mHandler.sendEmptyMessage(MSG_CLEAR_EXPIRATION_DATA);
    }

    /**
     * Computed once and cached, including a false result. The synchronized static method makes
     * concurrent first calls compute it only once.
     */
    public synchronized static boolean isSupportSubDivision() {
        if (sIsSupportSubDivision == null) {
            sIsSupportSubDivision = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    && TrafficCollector.supportsSubProcessTraffic();
            Logger.info(TAG, "sIsSupportSubDivision: " + sIsSupportSubDivision);
        }
        return sIsSupportSubDivision;
    }

    /**
     * Example: with forceRecord false and a stored stamp 20 seconds old, 20000 < 30000 gives
     * false; at 45 seconds old it gives true. The stamp is not refreshed here.
     */
    private static boolean shouldUpdate(Context context, boolean forceRecord) {
        long preForceUpdateStamp = AppPrefs.getPreForceUpdateStamp(context);
        return forceRecord || System.currentTimeMillis() - preForceUpdateStamp >= 30000;
    }

    /**
     * Requests a record indirectly: a Request with action triggerTrafficRecord goes to
     * Hybrid.execute with no callback, rather than a direct call to dispatchRecordCommand.
     */
    private static void triggerTrafficRecord(Context context) {
        // 触发一次采集任务
        Request request = new Request("TrafficManager");
        request.setAction("triggerTrafficRecord");
        Hybrid.execute(context, request, null);
    }
    //--------------- Assistants - end -1-------------------

    /**
     * 所有 Activity 销毁后触发一次流量采集
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        public void onActivityCreated(Activity activity, Bundle bundle) {
            mActivities.add(activity);
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        /**
         * An activity created before the tracker was registered was never added. Destroying it
         * while the list is empty still fires a trigger.
         */
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
            if (!isSupportSubDivision() || mActivities.size() > 0) {
                Logger.warn(TAG, "isSupportSubDivision: " + isSupportSubDivision() + " -- record: " + mActivities.size());
            } else {
                triggerTrafficRecord(mContext);
            }
        }
    }
}
