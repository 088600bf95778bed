/*
 * Collects a per-package funnel of video-launch trace events sent by this app's own process, and
 * reports it once as a single event through ReportHelper2. A dispatch event starts a fresh trace
 * list for its package and stamps an uptime. A later videoRender arms a 5-second first-frame
 * timeout on a main-thread Handler and adds click data. A firstFrame after videoRender cancels the
 * timeout and reports; if the timeout fires first, it appends a failed firstFrame and reports.
 * Both static maps are shared by every instance, and trace lists are read and changed only while
 * holding the trace map's lock.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.event.GlobalEventMonitor;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.runtime.Runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class LaunchVideoFunnelResponse extends Response {

    private static final String TAG = "LaunchVideoFunnelResponse";
    /**
     * Maps a package to its ordered trace events, with the dispatch entry first; each event is the
     * string map of one request's fields. Guarded by synchronizing on the map itself.
     */
    private static Map<String, List<Map<String, String>>> mPkgTraceEventList = new HashMap<>();
    private static final String ERROR_CODE_NO_PLAYER = "1002";
    /**
     * Delay in milliseconds between videoRender and the timeout report.
     */
    private static final long FIRST_FRAME_TIME_OUT = 5000;
    /**
     * Pending timeout runnable per package, so a newer videoRender or a firstFrame can find and
     * remove the one already posted.
     */
    private static ConcurrentHashMap<String, Runnable> mTimeOutRunnableMap = new ConcurrentHashMap<>();
    /**
     * Timeouts run on the main looper, so the timeout report happens on the main thread, not on
     * the caller's thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public LaunchVideoFunnelResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }


    /**
     * Handles one trace event given as a JSON object of fields such as pkg, eventType and
     * eventSuc, and replies 0 once it is processed. Other client packages get -500. An empty
     * eventType or eventSuc, a duplicate type, an already reported trace, or an exception (only
     * logged) ends the call with no reply.
     */
    @RemoteMethod
    public void processRecord(@RemoteParam(key = "paramsJsonStr", paramType = 1) String paramsJsonStr) {
        try{
            JSONObject jsonObject = JSON.parseObject(paramsJsonStr);
            String clientPkg = getRequest().getClientPkg();
            Context selfContext = getContext();
            // The JSON is parsed before this check, so malformed input from any caller ends in the
            // catch block.
            if (!selfContext.getPackageName().equals(clientPkg)) {
                callback(-500, "permission denied");
                return;
            }
            Map<String, String> params = new HashMap<>();
            // String.valueOf turns a JSON null value into the text "null".
            for (String key : jsonObject.keySet()){
                params.put(key, String.valueOf(jsonObject.getString(key)));
            }
            String pkg = params.get("pkg");
            gatherSourceInfo(pkg, params);
            synchronized (mPkgTraceEventList){
                String eventType = params.get("eventType");
                String eventSuc = params.get("eventSuc");
                if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventSuc)) {
                    return;
                }
                List<Map<String, String>> traceEventList = mPkgTraceEventList.get(pkg);
                // A dispatch always replaces any earlier list for the package, including an
                // already reported one, so each dispatch opens a new funnel; its uptime is what
                // videoRender later compares against.
                if ("dispatch".equals(eventType)){
                    mPkgTraceEventList.remove(pkg);
                    traceEventList = new ArrayList<>();
                    params.put("dispatchTime", String.valueOf(SystemClock.uptimeMillis()));
                    traceEventList.add(params);
                    mPkgTraceEventList.put(pkg, traceEventList);
                } else if (traceEventList != null){
                    boolean hasReport = false;
                    for (Map<String, String> map : traceEventList){
                        if (map.containsKey("hasReport")) {
                            hasReport = true;
                        }
                    }
                    // After a report every map carries hasReport, so later events are ignored
                    // until the next dispatch.
                    if (hasReport){
                        return;
                    }
                    for (Map<String, String> eventMap : traceEventList){
                        if (eventMap != null && eventType.equals(eventMap.get("eventType"))){
                            Logger.i(TAG, "type:" + eventType + "已经存在");
                            return;
                        }
                    }
                    // Takes dispatchTime out of the dispatch entry so it stays out of the report;
                    // if none is found it stays -1, so any recorded touch counts as a click.
                    if ("videoRender".equals(eventType)){
                        startTimeOutTask(pkg);
                        long dispatchTime = -1;
                        for (Map<String, String> eventMap : traceEventList){
                            if ("dispatch".equals(eventMap.get("eventType")) && eventMap.get("dispatchTime") != null){
                                dispatchTime = Long.parseLong(eventMap.get("dispatchTime"));
                                eventMap.remove("dispatchTime");
                            }
                        }
                        gatherClickInfo(dispatchTime, params);
                        traceEventList.add(params);
                    } else if ("firstFrame".equals(eventType)){
                        boolean videoRenderSucCall = false;
                        for (Map<String, String> eventMap : traceEventList){
                            if ("videoRender".equals(eventMap.get("eventType"))){
                                videoRenderSucCall = true;
                                break;
                            }
                        }
                        if (videoRenderSucCall){
                            traceEventList.add(params);
                            cancelTimeOutTask(pkg);
                            reportTraceImmediateEvent(traceEventList, pkg);
                        }
                    }
                }
            }
            // Also reached for other event types, which are answered but not stored.
            callback(0, null);
        } catch (Exception e){
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Posts a report for the package after FIRST_FRAME_TIME_OUT and cancels any timeout already
     * pending for it, so only the newest one fires.
     */
    private void startTimeOutTask(String pkg) {
        Logger.i(TAG, "startTimeOutTask " + pkg);
        if (pkg == null){
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                reportTraceTimeOutEvent(pkg);
                if (pkg != null){
                    // Two-argument remove drops the entry only while it still maps to this
                    // runnable, leaving a newer one in place.
                    mTimeOutRunnableMap.remove(pkg, this);
                }
            }
        };
        Runnable oldRunnable = mTimeOutRunnableMap.put(pkg, runnable);
        if (oldRunnable != null){
            mHandler.removeCallbacks(oldRunnable);
        }
        mHandler.postDelayed(runnable, FIRST_FRAME_TIME_OUT);
    }

    private void cancelTimeOutTask(String pkg){
        Logger.i(TAG, "cancelTimeOutTask " + pkg);
        if (pkg == null){
            return;
        }
        Runnable runnable = mTimeOutRunnableMap.get(pkg);
        if (runnable != null){
            mHandler.removeCallbacks(runnable);
            mTimeOutRunnableMap.remove(pkg);
        }
    }

    /**
     * Example: a list of dispatch and videoRender gets a third event, a failed firstFrame with
     * code 1002, and the three are reported. If the last event is already firstFrame, nothing is
     * added.
     */
    private void reportTraceTimeOutEvent(String pkg) {
        synchronized (mPkgTraceEventList){
            List<Map<String, String>> traceEventList = mPkgTraceEventList.get(pkg);
            if (traceEventList == null || traceEventList.size() <= 0){
                return;
            }
            Map<String, String> lastEvent = traceEventList.get(traceEventList.size() - 1);
            if (!"firstFrame".equals(lastEvent.get("eventType"))){
                Map<String, String> timeOutEvent = new HashMap<>();
                timeOutEvent.put("eventType", "firstFrame");
                timeOutEvent.put("eventSuc", "0");
                timeOutEvent.put("eventErrCode", ERROR_CODE_NO_PLAYER);
                timeOutEvent.put("eventErrMsg", "No player create after video render in 5s");
                traceEventList.add(timeOutEvent);
            }
            reportTraceImmediateEvent(traceEventList, pkg);
        }
    }

    /**
     * isClick is "1" only when the last recorded touch is later than dispatch, and -1 means no
     * touch. Example: dispatch 1000 and touch 1200 give "1" plus coordinates; touch 900 gives "0".
     * If Runtime.getInstance() is null, isClick is left unset.
     */
    private void gatherClickInfo(long dispatchTime, Map<String, String> params) {
        if (Runtime.getInstance() == null){
            return;
        }
        Context hostContext = Runtime.getInstance().getContext();
        long touchEventTimeStamp = GlobalEventMonitor.getInstance(hostContext).getTouchTime();
        if (touchEventTimeStamp != -1 && touchEventTimeStamp > dispatchTime){
            params.put("isClick", "1");
            PointF touchPoint = GlobalEventMonitor.getInstance(hostContext).getLastTouchPoint();
            if (touchPoint != null){
                params.put("x_click", String.valueOf(touchPoint.x));
                params.put("y_click", String.valueOf(touchPoint.y));
            }
        } else {
            params.put("isClick", "0");
        }
    }

    /**
     * Skipped when the caller already sent source or source_pkg. With no PerformanceManager
     * record, only source is set, to "unknow"; null record fields become "null".
     */
    private void gatherSourceInfo(String pkg, Map<String, String> params) {
        if (params.containsKey("source") || params.containsKey("source_pkg")){
            return;
        }
        PerformanceManager mgr = PerformanceManager.getInstance();
        PerformanceInfo info = mgr.getRecord(pkg);
        if (info != null) {
            params.put("source",String.valueOf(info.sourceType));
            params.put("source_pkg", String.valueOf(info.sourcePackage));
            params.put("source_channel",String.valueOf(info.sourceChannel));

        } else {
            params.put("source","unknow");
        }
    }

    /**
     * Sends the whole trace once and then marks every map with hasReport, so neither path reports
     * it again. This lock is the instance's own, so both callers also hold the trace map lock.
     */
    private synchronized void reportTraceImmediateEvent(List<Map<String, String>> traceEventList, String pkg) {
        if (traceEventList == null){
            return;
        }
        for (Map<String, String> map : traceEventList){
            if (map.containsKey("hasReport")){
                Logger.i(TAG, "日志已经上报过，不再处理");
                return;
            }
        }
        ReportHelper2.reportSingleImmediate("00622|022", funnel2map(traceEventList));
        for (Map<String, String> map : traceEventList){
            map.put("hasReport", "1");
        }
    }

    /**
     * Flattens the trace into one report map and changes the stored maps in place. The first pass
     * copies pkg (as rpk_package), source_pkg, source (as source_type), source_channel and
     * custom_params to report-level keys and strips them from each event. The second pass removes
     * eventType and stores each event's remaining map as text under that type. Example:
     * {eventType=dispatch, eventSuc=1, pkg=p} yields rpk_package=p and dispatch="{eventSuc=1}".
     */
    private Map<String, String> funnel2map(List<Map<String, String>> caseDate) {
        Map<String, String> params = new HashMap<>();
        for (Map<String, String> data : caseDate){
            if (!params.containsKey("pkg") && data.containsKey("pkg")){
                params.put("rpk_package",data.get("pkg"));
            }
            if (!params.containsKey("source_pkg") && data.containsKey("source_pkg")){
                params.put("source_pkg", data.get("source_pkg"));
            }
            if (!params.containsKey("source") && data.containsKey("source")){
                params.put("source_type", data.get("source"));
            }
            if (!params.containsKey("source_channel") && data.containsKey("source_channel")){
                params.put("source_channel",  data.get("source_channel"));
            }
            if (!params.containsKey("custom_params") && data.containsKey("custom_params")) {
                params.put("custom_params", data.get("custom_params"));
            }
            data.remove("pkg");
            data.remove("source_pkg");
            data.remove("source");
            data.remove("source_channel");
            data.remove("custom_params");
        }
        for (Map<String, String> data : caseDate){
            String key = data.get("eventType");
            data.remove("eventType");
            // An event with no eventType is left out of the report.
            if (!TextUtils.isEmpty(key)){
                params.put(key, data.toString());
            }
        }
        Logger.i(TAG, "reportTraceImmediateEvent" + JSON.toJSONString(params));
        return params;
    }

}
