/*
 * Samples OkHttp call events for tracked request actions, merges them, and reports them at
 * intervals as a statistics event. After construction, a background task compares a random draw
 * with the configured rate. Only when the draw passes does it start this HandlerThread, create the
 * monitor handler and schedule the first report tick. The call callbacks post every update to that
 * handler, so the request map is read and changed only on the monitor thread, alongside the
 * report. Each report marks stale requests as timed out, merges finished ones by key, sends them
 * and drops them. RuntimeActivity lifecycle callbacks restart or stop the tick.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.net.RequestTag;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.RuntimeActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

/**
 * Serves both as the looper thread for report work and as the platform's network event listener;
 * the constructor's context must be an Application, since registration casts it.
 */
public class NetworkMonitor extends HandlerThread implements org.brivirel.common.net.NetworkMonitor {
    private static final String TAG = "NetworkMonitorProviderImpl";
    private static final String HYBRID_PERF_NETWORK_MONITOR = "HYBRID_PERF_NETWORK_MONITOR ";
    /**
     * Base report delay, and also the step added after each empty report (see adjustInterval).
     */
    private static final long HYBRID_PERF_NETWORK_MONITOR_INITIAL_INTERVAL = 10000L;
    /**
     * A request still pending more than 60 s after its start is marked timed out at the next
     * report.
     */
    private static final long REQUEST_TIME_OUT = 60000L;
    /**
     * Default tracked request actions, kept unless the remote config gives a non-empty list.
     */
    private static final String[] trackedActions = {"fetch", "upload"};
    private Context context;
    private String packageName;
    /**
     * Delay until the next report tick; adjustInterval resets or grows it on the monitor thread,
     * and the lifecycle callbacks read it on the main thread.
     */
    private long intervalMillis = HYBRID_PERF_NETWORK_MONITOR_INITIAL_INTERVAL;
    List<String> actions = Arrays.asList(NetworkMonitor.trackedActions);
    /**
     * Overwritten with the random draw in startMonitoring and compared once with the configured
     * rate.
     */
    private double samplingRate = 2.0;
    private Random random = new Random();
    /**
     * Assigned only after sampling passes, on a background task, so the callbacks check for null
     * before posting; volatile makes the assignment visible to network threads.
     */
    private volatile MonitorHandler monitorHandler;
    private Handler mainHandler;
    /**
     * Requests of tracked actions, keyed by the request's hashCode; created only when monitoring
     * is enabled and used only from tasks on the monitor looper.
     */
    private Map<Integer, RequestRecord> requests;
    /**
     * Stays false until the sampling draw passes, so every callback does nothing before that or
     * when the draw fails.
     */
    private AtomicBoolean enabled = new AtomicBoolean(false);

    public NetworkMonitor(Context context, String packageName) {
        // Runs at background priority; the thread is started only in startMonitoring, after
        // sampling passes.
        super("network-monitor", Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        this.packageName = packageName;
        this.initAsync();
    }

    private void initAsync() {
        // Moves the config reads and the sampling decision off the caller's thread; until that
        // task runs, enabled is false and events are dropped.
        PlatformExecutors.defaultExecutor().post(() -> startMonitoring());
    }

    private void startMonitoring() {
        // A missing key gives a rate of 0.
        double providorSamplingRate = ConfigManager2.getInstance(context).getDouble("networkMonitorRate", 0);
        samplingRate = random.nextDouble();
        // Inclusive comparison with a draw in [0, 1): for example, a configured rate of 0.25
        // enables about one instance in four.
        enabled.set(samplingRate <= providorSamplingRate);
        if (enabled.get()) {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("networkMonitorActions");
            // A null or empty config array keeps the default actions; an entry that cannot be read
            // as a string is logged and skipped.
            if (jsonArray != null && jsonArray.length() > 0) {
                actions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        actions.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        Logger.error(TAG, HYBRID_PERF_NETWORK_MONITOR + "JSONException：\n", e);
                    }
                }
            }

            //请求状态集合,用来保存当前未完成的请求状态
            requests = new HashMap<>();
            /**
             * 单独的thread用来处理比较耗时的任务（如本地聚合）
             * */
            start();
            // start() above must come first: getLooper waits for the started thread's looper and
            // returns null for a thread that is not alive.
            monitorHandler = new MonitorHandler(getLooper());
            // Created before postRegistration, which posts through it.
            mainHandler = new Handler(Looper.getMainLooper());

            // Lifecycle callbacks are registered on the main thread.
            postRegistration();
            // The first report tick fires after the initial 10 s interval.
            monitorHandler.sendEmptyMessageDelayed(0, intervalMillis);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Drives the report loop on this thread's looper; message 0 is the only message it handles.
     */
    private class MonitorHandler extends Handler {

        MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reportRequests();
                    // Reschedules itself with the interval adjustInterval has just set, so the
                    // loop runs until removeMessages(0) cancels it.
                    monitorHandler.sendEmptyMessageDelayed(0, intervalMillis);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the monitor thread; the interval is adjusted before the early return, so empty ticks
     * still back off.
     */
    private void reportRequests() {
        boolean dataExist = requests.size() > 0;
        adjustInterval(dataExist);
        if (!dataExist) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Timeouts are marked first, so stale pending requests are merged and reported in this
        // same tick.
        RequestRecord.markTimeouts(requests);
        ArrayList<RequestRecord> data = RequestRecord.aggregate(requests);
        int size = data.size();
        if (size > 0) {
            int count = 0;
            for (RequestRecord requestRecord : data) {
                // The check runs before each append, so one report holds at most 257 records
                // (counts 0 through 256).
                if (count > 256)
                    break;
                appendRecord(jsonObject, requestRecord);
                count++;
            }
            String netData = jsonObject.toString();
            Map<String, String> params = new HashMap<>(3);
            params.put("package_name", packageName);
            params.put("net_data", netData);
            // Sends the grouped JSON and the package name as one statistics event.
            StatisticsReporter.reportEvent(context, "00158|022", params, false);
        }
        // Runs even when merging yields nothing; each entry whose result is no longer -1 is
        // dropped, timeouts included, while pending ones stay for later ticks.
        clearFinishedRequests(requests);
    }

    private void clearFinishedRequests(Map<Integer, RequestRecord> requestsRecord) {
        Logger.info(TAG, HYBRID_PERF_NETWORK_MONITOR + "start clearUploadedAndTimeoutData ,requests size：\n" + requestsRecord.size());
        // Keys are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its entrySet throws ConcurrentModificationException.
        Set<Integer> needClear = new HashSet<>();
        for (Map.Entry<Integer, RequestRecord> ent : requestsRecord.entrySet()) {
            if (ent.getValue().getResult() != -1) {
                needClear.add(ent.getKey());
            }
        }
        Iterator<Integer> iterator = needClear.iterator();
        while (iterator.hasNext()) {
            Integer requestKey = iterator.next();
            requestsRecord.remove(requestKey);
        }
        Logger.info(TAG, HYBRID_PERF_NETWORK_MONITOR + "clear uploaded and timeout requests ,remain requests size：\n" + requestsRecord.size());
    }

    /**
     * Groups records into one JSON array per action name and creates each array on first use,
     * giving for example {"fetch":[...],"upload":[...]}.
     */
    private void appendRecord(JSONObject jsonObject, RequestRecord requestRecord) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray(requestRecord.getActionName());
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                jsonObject.put(requestRecord.getActionName(), jsonArray);
            }
            jsonArray.put(requestRecord.toJson());
        } catch (JSONException e) {
            Logger.error(TAG, HYBRID_PERF_NETWORK_MONITOR + "JSONException：\n", e);
        }
    }

    /**
     * Resets to 10 s after a tick with data; each empty tick adds 10 s, so three empty ticks in a
     * row give delays of 20, 30 and 40 s.
     */
    private void adjustInterval(boolean dataExist) {
        if (dataExist) {
            intervalMillis = HYBRID_PERF_NETWORK_MONITOR_INITIAL_INTERVAL;
        } else {
            intervalMillis += HYBRID_PERF_NETWORK_MONITOR_INITIAL_INTERVAL;
        }
    }

    private void postRegistration() {
        // Precondition: the context must be an Application instance, or this cast throws
        // ClassCastException on the background task.
        final Application app = (Application) context;
        mainHandler.post(() -> registerActivityCallbacks(app));
    }

    private void registerActivityCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each new RuntimeActivity replaces any pending tick with one at the current
                // interval.
                if (activity instanceof RuntimeActivity) {
                    monitorHandler.removeMessages(0);
                    monitorHandler.sendEmptyMessageDelayed(0, intervalMillis);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof RuntimeActivity) {
                    // Cancels the pending tick; since a tick reschedules itself only when it runs,
                    // reporting stops until another RuntimeActivity is created.
                    monitorHandler.removeMessages(0);
                }
            }
        });
    }

    @Override
    public void callStart(Call call) {
        // Drops events that arrive before sampling finishes or when this instance was not sampled
        // in.
        if (!enabled.get() || monitorHandler == null) {
            return;
        }
        // The work is posted to the monitor thread, so the map is never touched from network
        // threads.
        monitorHandler.post(() -> {
            RequestRecord recordData = new NetworkMonitor.RequestRecord();
            recordData.setAppState(Runtime.getInstance().getAppState());
            recordData.setStartTime(System.currentTimeMillis());
            // A request with no resolvable URL, or whose RequestTag action is not tracked, is
            // never stored, so later callbacks for it find no record.
            if (call != null && call.request() != null && call.request().url() != null && call.request().url().url() != null) {
                recordData.setUrlPath(call.request().url().url().getPath());
                RequestTag tag = call.request().tag(RequestTag.class);
                if (tag != null && actions.contains(tag.getAction())) {
                    recordData.setActionName(tag.getAction());
                    // Every later callback looks the record up with this same request hashCode.
                    requests.put(call.request().hashCode(), recordData);
                }
            }
        });
    }

    @Override
    public void requestHeadersStart(Call call) {}

    @Override
    public void requestBodyStart(Call call) {}

    @Override
    public void dnsStart(Call call, String qname) {}

    @Override
    public void dnsEnd(Call call, String qname,
                  List<InetAddress> addresses) {}

    @Override
    public void responseHeadersStart(Call call) {}

    @Override
    public void responseBodyStart(Call call) {}

    @Override
    public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {}

    @Override
    public void connectEnd(Call call, InetSocketAddress address,
                  Proxy proxy,
                  Protocol protocol) {}

    @Override
    public void connectFailed(Call call, InetSocketAddress address,
                  Proxy proxy,
                  Protocol protocol,
                  IOException e) {}

    @Override
    public void connectionAcquired(Call call, Connection connection) {}

    @Override
    public void connectionReleased(Call call, Connection connection) {}

    @Override
    public void responseBodyEnd(Call call) {}

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {}

    @Override
    public void callEnd(Call call) {}

    @Override
    public void requestHeadersEnd(Call call, Request request) {
    }

    /**
     * Stores the request body size in upBytes; the result stays -1 until a response body length or
     * a failure arrives.
     */
    @Override
    public void requestBodyLength(Call call, long byteCount) {
        if (!enabled.get() || monitorHandler == null) {
            return;
        }
        monitorHandler.post(() -> {
            RequestRecord requestRecord = requests.get(call.request().hashCode());
            if (requestRecord != null) {
                requestRecord.setUpBytes(byteCount);
            }
        });
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (!enabled.get() || monitorHandler == null) {
            return;
        }
        monitorHandler.post(() -> {
            RequestRecord requestRecord = requests.get(call.request().hashCode());
            if (requestRecord != null) {
                // Only the status code is kept; the request still counts as pending.
                requestRecord.setStatusCode(response.code());
            }
        });
    }

    @Override
    public void responseBodyLength(Call call, long byteCount) {
        if (!enabled.get() || monitorHandler == null) {
            return;
        }
        monitorHandler.post(() -> {
            RequestRecord requestRecord = requests.get(call.request().hashCode());
            if (requestRecord != null) {
                // Receiving the response body length is what marks a request as successful (result
                // 1) and stamps its end time.
                requestRecord.setResult(1);
                requestRecord.setDownBytes(byteCount);
                requestRecord.setEndTime(System.currentTimeMillis());
            }
        });
    }

    @Override
    public void callFailed(Call call, IOException e) {
        if (!enabled.get() || monitorHandler == null) {
            return;
        }
        monitorHandler.post(() -> {
            RequestRecord requestRecord = requests.get(call.request().hashCode());
            if (requestRecord != null) {
                requestRecord.setEndTime(System.currentTimeMillis());
                requestRecord.setResult(0);
                // Result 0 marks failure; a null exception stores "unKnown", and toJson replaces a
                // null or empty message with "no_msg".
                requestRecord.setErrorMsg(e == null ? "unKnown" : e.getMessage());
            }
        });
    }

    /**
     * One tracked request or, after aggregate, one merged group of requests sharing a key, holding
     * the fields sent in a report.
     */
    private static class RequestRecord {
        private String actionName;
        private String urlPath;
        private long startTime;
        private long endTime;
        /**
         * markTimeouts sets this for timeouts, and aggregate then overwrites it with the group's
         * average duration.
         */
        private long costTime;
        /**
         * Starts at 1 for a single request; aggregate replaces it with the group size.
         */
        private int reqCount = 1;
        private int statusCode;
        private long upBytes;
        private long downBytes;
        /**
         * -1 pending, 1 succeeded, 0 failed, 2 timed out; only records not at -1 are merged and
         * cleared.
         */
        private int result = -1;
        private String errorMsg;
        private int appState;

        public void setAppState(int appState) {
            this.appState = appState;
        }

        public int getAppState() {
            return this.appState;
        }

        public void setUrlPath(String urlPath) {
            this.urlPath = urlPath;
        }

        public void setCostTime(long costTime) {
            this.costTime = costTime;
        }

        public void setReqCount(int reqCount) {
            this.reqCount = reqCount;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return this.startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return this.result;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setUpBytes(long upBytes) {
            this.upBytes = upBytes;
        }

        public void setDownBytes(long downBytes) {
            this.downBytes = downBytes;
        }

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        /**
         * Path and error message are cut to 64 characters; if a put fails, the error is logged and
         * the fields put so far are returned.
         */
        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("path", truncateOrDefault(urlPath, "no_path"));//URL PATH
                jsonObj.put("ub", upBytes);//上行流量
                jsonObj.put("db", downBytes);//下行流量
                jsonObj.put("code", statusCode);//响应码
                jsonObj.put("suc", result);//请求结果
                jsonObj.put("count", reqCount);//同一批次请求次数
                //同一批次请求耗时
                jsonObj.put("t", costTime);
                //appState
                jsonObj.put("appState", appState);
                //错误信息
                if (result == 0) {
                    jsonObj.put("msg", truncateOrDefault(errorMsg, "no_msg"));
                }
            } catch (JSONException e) {
                Logger.error(TAG, HYBRID_PERF_NETWORK_MONITOR + "JSONException：\n", e);
            }
            return jsonObj;
        }

        /**
         * Grouping key: action, path, status code, result and app state joined without separators,
         * plus the cut error message for failures; timestamps and byte counts are left out, so
         * they get averaged.
         */
        private String buildKey() {
            StringBuilder builder = new StringBuilder(actionName == null ? "" : actionName);
            builder.append(urlPath);
            builder.append(statusCode);
            builder.append(result);
            builder.append(appState);
            if (result == 0) {
                builder.append(truncateOrDefault(errorMsg, ""));
            }
            return builder.toString();
        }

        public static void markTimeouts(Map<Integer, RequestRecord> data) {
            for (Map.Entry<Integer, RequestRecord> entry : data.entrySet()) {
                RequestRecord requestRecord = entry.getValue();
                // A pending record more than 60 s past its start becomes result 2 with its current
                // duration; Math.abs makes a start time in the future count by its distance as
                // well.
                if (requestRecord.getResult() == -1 && Math.abs(System.currentTimeMillis() - requestRecord.getStartTime()) > REQUEST_TIME_OUT) {
                    requestRecord.setResult(2);
                    requestRecord.setEndTime(System.currentTimeMillis());
                    requestRecord.setCostTime((System.currentTimeMillis() - requestRecord.getStartTime()));
                }
            }
        }

        /**
         * Two passes: first it picks one representative per key among finished records, then
         * overwrites each representative with the count and integer averages over all records
         * sharing its key. For example, two matching records lasting 300 and 500 ms, with 100 and
         * 201 upload bytes, become one record with count 2, t 400 and ub 150.
         */
        public static ArrayList<RequestRecord> aggregate(Map<Integer, RequestRecord> data) {
            Set<String> customKeys = new HashSet<>();
            ArrayList<RequestRecord> requestDatas = new ArrayList<>();
            for (Map.Entry<Integer, RequestRecord> entry : data.entrySet()) {
                RequestRecord requestRecord = entry.getValue();
                // Pending records carry result -1 in their key, so they never match a finished
                // representative in the second pass either.
                if (requestRecord.getResult() != -1) {
                    String key = requestRecord.buildKey();
                    if (!customKeys.contains(key)) {
                        requestDatas.add(requestRecord);
                        customKeys.add(key);
                    }
                }
            }

            for (NetworkMonitor.RequestRecord requestData : requestDatas) {
                int reqCount = 0;
                long rspTime = 0;
                long uploadBytes = 0;
                long downloadBytes = 0;
                int appState = 0;
                String key = requestData.buildKey();
                for (Map.Entry<Integer, RequestRecord> entry : data.entrySet()) {
                    RequestRecord requestRecord = entry.getValue();
                    if (key.equals(requestRecord.buildKey())) {
                        reqCount++;
                        rspTime += requestRecord.endTime - requestRecord.startTime;
                        uploadBytes += requestRecord.upBytes;
                        downloadBytes += requestRecord.downBytes;
                        // App state is part of the key, so every match carries the same value, and
                        // this ends as the group's shared state.
                        if (appState != requestRecord.getAppState()) {
                            appState = requestRecord.getAppState();
                        }
                    }
                }

                // A representative always matches its own key, so the count here is at least 1 and
                // the divisions below never divide by zero.
                if (reqCount == 0) {
                    continue;
                }
                requestData.setReqCount(reqCount);
                // Integer division truncates; for example, 301 bytes over 2 requests gives 150.
                rspTime = rspTime / reqCount;
                uploadBytes = uploadBytes / reqCount;
                downloadBytes = downloadBytes / reqCount;
                requestData.setCostTime(rspTime);
                requestData.setUpBytes(uploadBytes);
                requestData.setDownBytes(downloadBytes);
                requestData.setAppState(appState);
            }

            return requestDatas;
        }

        /**
         * Null or empty gives the default; text longer than 64 characters keeps only the first 64
         * (a 100-character path becomes 64); anything else comes back unchanged.
         */
        public static String truncateOrDefault(String content, String defaultValue) {
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 64) {
                    return content.substring(0, 64);
                }
            } else {
                return defaultValue;
            }
            return content;
        }

        @Override
        public String toString() {
            return "RequestRecord{" +
                    "actionName=" + actionName +
                    "\', urlPath=\'" + urlPath + '\'' +
                    ", reqCount=\'" + reqCount + '\'' +
                    ", isSucc=" + result + '\'' +
                    ", startTime=" + startTime + '\'' +
                    ", endTime=" + endTime + '\'' +
                    ", upBytes=" + upBytes + '\'' +
                    ", downBytes=" + downBytes + '\'' +
                    ", statusCode=" + statusCode + '\'' +
                    ", appState=" + appState + '\'' +
                    ", errorMsg=\'" + errorMsg + '\'' +
                    '}';
        }
    }
}
