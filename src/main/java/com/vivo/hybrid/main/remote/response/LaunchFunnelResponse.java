/*
 * Collects per-package launch funnel events sent over the remote interface and reports each launch
 * as one merged record. processRecord accepts only calls from the host's own package and fills
 * firstLaunch and source from the performance record when both are absent. It then either reports
 * a subpackage download or install at once, or appends the event to the package's trace list. A
 * dispatch event starts a fresh list, stamps its creation time and arms a 15-second main-looper
 * timeout; later events decide whether the funnel is complete, and if so reportTraceImmediateEvent
 * stamps launch flags, flattens the list through funnel2map and marks it reported. The static maps
 * are shared by all instances and guarded by synchronizing on mPkgTraceEventList, which the
 * timeout runnable also takes.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import org.brivirel.d.LauncherSlotTable;
import org.brivirel.runtime.Runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 快应用打开某个应用漏斗达标率的结果上报。
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class LaunchFunnelResponse extends Response {
    private static final String TAG = "LaunchFunnelResponse";
    /**
     * Error code written into the last trace event when the timeout fires;
     * reportTraceImmediateEvent checks it to leave the list unmarked, so a later completing event
     * can still report.
     */
    private static final String TIME_OUT_ERROR_CODE = "9999";
    /**
     * Delay in milliseconds between a dispatch event and the forced timeout report.
     */
    private static final long TIME_OUT_LIMIT = 15000L;
    // 存储包名对应过程数据
    private static Map<String, List<Map<String, String>>> mPkgTraceEventList = new HashMap<>();
    // 存储包名和对应的创建时间
    private static Map<String, Long> mPkgCreateAt = new HashMap<>();
    // 存放处理超时任务的Handler
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    // 处理超时runnable缓存表
    private static ConcurrentHashMap<String, Runnable> mTimeOutRunnableMap = new ConcurrentHashMap<>();

    public LaunchFunnelResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Records one funnel event given as a JSON object and answers the caller with 0, or with -500
     * for a foreign caller or any exception.
     */
    @RemoteMethod
    public void processRecord(@RemoteParam(key = "paramsJsonStr", paramType = 1) String paramsJsonStr) {
        try {
            JSONObject paramsJsonObject = JSON.parseObject(paramsJsonStr);
            String callingPkg = getRequest().getClientPkg();

            // Only the host app's own package may feed the funnel; any other caller gets -500 and
            // nothing is stored.
            if (!(getContext().getPackageName()).equals(callingPkg)) {
                callback(-500, "permission denied");
                return;
            }

            Map<String, String> paramsMap = new HashMap<>();
            // Every value is stored as text; a JSON null becomes the string "null" through
            // String.valueOf.
            for (String key : paramsJsonObject.keySet()) {
                paramsMap.put(key, String.valueOf(paramsJsonObject.getString(key)));
            }

            String pkg = paramsMap.get("pkg");
            // Defaults apply only when the caller sent neither key: firstLaunch is "0" if the
            // skeleton was already shown and "1" otherwise, and with no performance record the
            // pair becomes "-1" and "unknow".
            if (!(paramsMap.containsKey("firstLaunch") || paramsMap.containsKey("source"))) {
                PerformanceInfo performanceInfo = PerformanceManager.getInstance().getRecord(pkg);
                if (performanceInfo != null) {
                    paramsMap.put("firstLaunch", performanceInfo.skeletonShown ? "0" : "1");
                    paramsMap.put("source", String.valueOf(performanceInfo.sourceType));
                } else {
                    paramsMap.put("firstLaunch", "-1");
                    paramsMap.put("source", "unknow");
                }
            }

            // Same lock the timeout runnable takes, so a timeout report cannot interleave with a
            // list being edited here.
            synchronized (mPkgTraceEventList) {
                // Prunes stale packages before the new event's list is looked up.
                clear();
                String eventType = paramsMap.get("eventType");
                String eventSuc = paramsMap.get("eventSuc");

                // Events missing eventType or eventSuc are dropped; this and the other early
                // returns below leave without calling callback.
                if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventSuc)) return;
                // 如果是页面销毁导致的createPage失败，则不处理
                if ("0".equals(eventSuc) && "createPage".equals(eventType) &&
                        "RootView has destroy".equals(paramsMap.get("eventErrMsg"))) {
                    return;
                }
                if ("0".equals(eventSuc) && "createPage".equals(eventType) &&
                        "WebRootView has destroy".equals(paramsMap.get("eventErrMsg"))) {
                    return;
                }

                // 如果是分包单独处理
                if ("download".equals(eventType) && "1".equals(paramsMap.get("isSubpackage"))) {
                    ReportHelper2.reportSingleDelay("00093|022", paramsMap);
                    Logger.info(TAG, "00093|022 : " + paramsMap.toString());
                    // install事件结束，特殊处理
                } else if ("install".equals(eventType) && "1".equals(paramsMap.get("isSubpackage"))) {
                    ReportHelper2.reportSingleDelay("00093|022", paramsMap);
                    Logger.info(TAG, "00093|022 : " + paramsMap.toString());
                } else {
                    // 上报逻辑，符合条件才上报漏斗
                    List<Map<String, String>> traceList = mPkgTraceEventList.get(pkg);
                    // 调度开始，初始化记录
                    if ("dispatch".equals(eventType)) {
                        mPkgTraceEventList.remove(pkg);
                        List<Map<String, String>> list = new ArrayList<>();
                        list.add(paramsMap);
                        mPkgTraceEventList.put(pkg, list);
                        mPkgCreateAt.put(pkg, System.currentTimeMillis());
                        cancelTimeOutTask(pkg);
                        startTimeOutTask(pkg);
                        Logger.info(TAG, "dispatch : " + pkg);
                    } else if ("V5".equals(eventType)) {
                        Logger.info(TAG, "processRecord: V5");
                        // V5 ends tracking: the timeout is cancelled and every stored event is
                        // marked hasReport, so later events for this launch are ignored until the
                        // next dispatch. Nothing is reported here.
                        cancelTimeOutTask(pkg);
                        // V5事件，标记为已上报
                        if (traceList != null) {
                            for (Map<String, String> map : traceList) {
                                map.put("hasReport", "1");
                            }
                        }
                    } else if (traceList != null) {
                        // 如果已经打点过了，不再处理
                        boolean hasSameRecord = false;
                        // A list is reported at most once per dispatch; any hasReport marker stops
                        // processing. Events arriving with no prior dispatch have no list and are
                        // ignored.
                        for (Map<String, String> map : traceList) {
                            if (map.containsKey("hasReport")) hasSameRecord = true;
                        }
                        if (hasSameRecord) {
                            Logger.info(TAG, "日志已经上报过，不再处理");
                            return;
                        }

                        // 删除列表中已经存在的eventType事件，更新为最新的事件
                        for (Map<String, String> existMap : traceList) {
                            // Keeps only the latest event of each type; the loop breaks right
                            // after removing, so iteration does not continue over the modified
                            // list.
                            if (existMap != null && eventType.equals(existMap.get("eventType"))) {
                                traceList.remove(existMap);
                                // 默认同样的eventType只出现一次
                                break;
                            }
                        }

                        // 直接上报的过程事件结束
                        if ("0".equals(eventSuc) &&
                                !"createPage".equals(eventType) && !"render".equals(eventType)) {
                            // A failure of any step other than createPage or render ends the
                            // funnel and is reported at once, e.g. a download with eventSuc "0".
                            traceList.add(paramsMap);
                            reportTraceImmediateEvent(traceList, pkg);
                            Logger.info(TAG, "reportTraceImmediateEvent end 1");
                            // 不直接上报的过程事件结束，等待打点的条件顺序
                        } else {
                            traceList.add(paramsMap);
                            boolean hasCheck = false;
                            // 0--- createPage-error ,    （流程终止 ）
                            hasCheck = "0".equals(eventSuc) && "createPage".equals(eventType);

                            // 1--- createPage-success + render
                            // 2--- render + createPage-X
                            boolean firstLaunch = false;
                            // The funnel is complete once createPage and render are both present:
                            // render completes it if any createPage is stored, success or failure;
                            // a successful createPage completes it if render is stored; a failed
                            // createPage completes it on its own.
                            if ("render".equals(eventType)) {
                                for (Map<String, String> map : traceList) {
                                    if ("createPage".equals(map.get("eventType")) ) {
                                        hasCheck = true;
                                        break;
                                    }
                                }
                            } else if ("1".equals(eventSuc) && "createPage".equals(eventType)) {
                                // For this appType no separate render event is expected, so a
                                // synthetic successful render is appended and the funnel counts as
                                // complete.
                                if ("chimera".equals(paramsMap.get("appType")) ) {
                                    Map<String,String> map = new HashMap<>();
                                    map.put("eventType", "render");
                                    map.put("eventSuc", String.valueOf(1));
                                    traceList.add(map);
                                    hasCheck = true;
                                } else {
                                    for (Map<String, String> map : traceList) {
                                        if ("render".equals(map.get("eventType"))) {
                                            hasCheck = true;
                                            break;
                                        }
                                    }
                                }
                            } else if ("install".equals(eventType)) {

                                // An install arriving after a failed createPage or after a render
                                // also completes the funnel, and an install event always counts as
                                // first launch.
                                for (Map<String, String> map : traceList) {
                                    if (("createPage".equals(map.get("eventType")) && "0".equals(map.get("eventSuc") ) ) || "render".equals(map.get("eventType") ) ) {
                                        hasCheck = true;
                                        break;
                                    }
                                }
                                firstLaunch = true;
                            }
                            if (hasCheck) {
                                //4--- install + createPage-X 或者首次启动快应用
                                if (!firstLaunch) {
                                    // Otherwise first launch holds if this event's firstLaunch is
                                    // "0" or any install is stored; only then is the complete
                                    // funnel reported, and other complete funnels are left to the
                                    // timeout or a later event.
                                    firstLaunch = "0".equals(paramsMap.get("firstLaunch"));
                                    for (Map<String, String> map : traceList) {
                                        if ("install".equals(map.get("eventType"))) {
                                            firstLaunch = true;
                                            break;
                                        }
                                    }
                                }
                                if (firstLaunch){
                                    reportTraceImmediateEvent(traceList, pkg);
                                    Logger.info(TAG,"reportTraceImmediateEvent end 2");
                                }
                            }
                        }
                    }
                }
            }
            callback(0, null);
        } catch (Exception e) {
            callback(-500, null);
            Logger.error(TAG, "processRecord", e);
        }
    }

    // 开启超时任务
    private void startTimeOutTask(String pkg) {
        Logger.info(TAG, "startTimeOutTask " + pkg);
        if (pkg != null) {
            // The runnable reports the package's list as timed out after TIME_OUT_LIMIT and then
            // drops its own map entry. It is kept by package so cancelTimeOutTask can remove it
            // from the handler; callers cancel first, because put would replace an older pending
            // runnable without removing it from the handler queue.
            Runnable timeOutRunnable = () -> {
                // Runs on the main looper, so it takes the lock processRecord holds on the maps.
                synchronized (mPkgTraceEventList) {
                    reportTraceTimeOutEvent(pkg);
                }
                if (pkg != null) mTimeOutRunnableMap.remove(pkg);
            };
            mTimeOutRunnableMap.put(pkg, timeOutRunnable);
            mHandler.postDelayed(timeOutRunnable, TIME_OUT_LIMIT);
        }
    }

    // 取消超时任务
    private void cancelTimeOutTask(String pkg) {
        Logger.info(TAG, "cancelTimeOutTask " + pkg);
        if (pkg != null) {
            // Removes the pending runnable from both the handler queue and the map; a package with
            // no pending timeout is left as is.
            Runnable runnable = mTimeOutRunnableMap.get(pkg);
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
                mTimeOutRunnableMap.remove(pkg);
            }
        }
    }

    // 直接上报
    private synchronized void reportTraceImmediateEvent(List<Map<String, String>> traceList, String pkg) {
        // Reports a list only once: a hasReport marker on any event ends the call. The method's
        // own synchronized locks the instance, not the shared maps; processRecord and the timeout
        // runnable call it while holding the mPkgTraceEventList lock.
        if (traceList != null) {
            // 如果已经打点过了，不再处理
            boolean hasSameRecord = false;
            for (Map<String, String> map : traceList) {
                if (map.containsKey("hasReport")) {
                    hasSameRecord = true;
                }
            }
            if (hasSameRecord) {
                Logger.info(TAG, "日志已经上报过，不再处理");
                return;
            }

            // eventType标识，值为"1"代表得包含该部分
            String firstLaunch = "0";
            // firstLaunch becomes "1" if any download, detail or install step is present, and
            // firstType is "download" only when download or detail is; e.g. dispatch, install,
            // createPage, render gives firstLaunch "1" and firstType "file". Both overwrite any
            // firstLaunch set earlier.
            String firstType = "file";
            for (Map<String, String> map : traceList) {
                if ("download".equals(map.get("eventType")) || "detail".equals(map.get("eventType")) ||
                        "install".equals(map.get("eventType"))) {
                    firstLaunch = "1";
                }
                if ("download".equals(map.get("eventType")) || "detail".equals(map.get("eventType"))) {
                    firstType = "download";
                }
            }

            // 关联firstLaunch,和firstType
            for (Map<String, String> map : traceList) {
                map.put("firstLaunch", firstLaunch);
                if ("1".equals(firstLaunch)) {
                    map.put("firstType", firstType);
                }
            }

            // funnel2map strips and moves keys out of the events, so the list's maps are changed
            // by this call.
            ReportHelper2.reportSingleImmediate("00094|022", funnel2map(traceList));
            // Cancelling here stops a still-pending timeout from reporting the same funnel a
            // second time.
            cancelTimeOutTask(pkg);
            // 超时上报后不设置已上报标记
            for (Map<String, String> map : traceList) {
                // A timed-out list is left unmarked, so a later completing event can report it
                // again with real results.
                if (map.containsKey("eventErrCode") && TIME_OUT_ERROR_CODE.equals(map.get("eventErrCode"))) {
                    Logger.info(TAG, "超时上报后不中断流程，评估超时时间设置合理性");
                    return;
                }
            }

            // 设置标记,表示该日志已经上报
            for (Map<String, String> map : traceList) {
                map.put("hasReport", "1");
            }
        }
    }

    // 上报超时事件
    private void reportTraceTimeOutEvent(String pkg) {
        // Marks the most recent event as failed with the timeout code and message, e.g. after
        // dispatch and download only, the download entry gets eventSuc "0" and the timeout code,
        // and the list is reported at once. A missing or empty list, as after clear removed it,
        // reports nothing.
        List<Map<String, String>> traceList = mPkgTraceEventList.get(pkg);
        if (traceList != null && traceList.size() > 0) {
            // 生成超时事件日志
            Map<String, String> traceMap = traceList.get(traceList.size() - 1);
            traceMap.put("eventSuc", "0");
            traceMap.put("eventErrCode", TIME_OUT_ERROR_CODE);
            traceMap.put("eventErrMsg", TIME_OUT_LIMIT + " ms has passed since dispatch.");
            // 直接打点上报
            reportTraceImmediateEvent(traceList, pkg);
        }
    }

    // 过程事件转换为上报map
    private Map<String, String> funnel2map(List<Map<String, String>> funnelList) {
        // maps = [{eventType:download,time:1},{eventType:detail,time:2}...{firstType:download,firstLaunch:1}]
        Map<String, String> resultMap = new HashMap<>();
        // 先迁移key
        for (Map<String, String> map : funnelList) {
            // Shared fields are lifted to the top level: pkg and source are written as package and
            // source_type, firstLaunch, firstType and custom_params come from the first event
            // carrying them, and installer comes from the install event.
            if (!resultMap.containsKey("pkg") && map.containsKey("pkg")) {
                resultMap.put("package", map.get("pkg"));
            }
            if (!resultMap.containsKey("firstLaunch") && map.containsKey("firstLaunch")) {
                resultMap.put("firstLaunch", map.get("firstLaunch"));
            }
            if (!resultMap.containsKey("source") && map.containsKey("source")) {
                resultMap.put("source_type", map.get("source"));
            }
            if (!resultMap.containsKey("firstType") && map.containsKey("firstType")) {
                resultMap.put("firstType", map.get("firstType"));
            }
            if (!resultMap.containsKey("custom_params") && map.containsKey("custom_params")) {
                resultMap.put("custom_params", map.get("custom_params"));
            }
            if ("install".equals(map.get("eventType"))) {
                resultMap.put("installer", map.get("installer"));
            }

            // Removing the lifted keys keeps them out of each event's per-stage string built
            // below.
            map.remove("pkg");
            map.remove("firstLaunch");
            map.remove("source");
            map.remove("firstType");
            map.remove("custom_params");
        }
        // 再一次将阶段耗时信息放入
        for (Map<String, String> map : funnelList) {
            // Each event becomes one entry keyed by its eventType and valued by the toString of
            // its remaining fields, e.g. {eventSuc=1}; events without an eventType are dropped,
            // and a repeated type keeps the later event.
            String eventType = map.get("eventType");
            map.remove("eventType");
            if (!TextUtils.isEmpty(eventType)) resultMap.put(eventType, map.toString());
        }
        Logger.info(TAG, "reportTraceImmediateEvent : " + JSON.toJSONString(resultMap));
        return resultMap;
    }

    // 清理过期的包记录
    private void clear() {
        // Pruning starts only when more than five packages are tracked. A package is removed when
        // it has no alive launcher slot, holds more than one event and was dispatched over 20
        // seconds ago; a list holding only its dispatch is kept.
        Runtime runtime = Runtime.getInstance();
        if (runtime != null) {
            Context context = runtime.getContext();
            if (context != null && mPkgTraceEventList.size() > 5) {
                Iterator<Map.Entry<String, List<Map<String, String>>>> iterator = mPkgTraceEventList.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<Map<String, String>>> entry = iterator.next();
                    String key = entry.getKey();

                    LauncherSlotTable.LauncherSlot appEntry = LauncherSlotTable.findSlot(context, key);
                    // Packages whose slot is still alive are kept regardless of age.
                    if (appEntry != null && appEntry.alive) {
                        continue;
                    }
                    List<Map<String, String>> list = mPkgTraceEventList.get(key);
                    if (list != null && list.size() > 1 && mPkgCreateAt.containsKey(key)) {
                        // Math.abs also counts a clock set back by more than 20 seconds as
                        // expired.
                        if (Math.abs(System.currentTimeMillis() - mPkgCreateAt.get(key)) > 20 * 1000) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException on the HashMap.
                            iterator.remove();
                            mPkgCreateAt.remove(key);
                            Logger.info(TAG, "remove package : " + key);
                        }
                    }
                }
            }
        }
    }
}
