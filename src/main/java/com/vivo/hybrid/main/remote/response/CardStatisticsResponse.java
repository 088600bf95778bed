/*
 * Takes card statistics from a remote caller, parses the statisMap JSON into a map, and either
 * forwards it as an SDK reportBySDK request when the map carries an appId or reports it through
 * StatisticsReporter. A static map keyed by card package keeps the parameters of each
 * REPORT_INFO_INIT event, and later events for that package are merged with them, so the init
 * event has to arrive first or later reports lack those fields. Before merging, an embedded
 * sourceJson value is expanded into source fields, and one event id also folds in launch timings
 * kept by PerformanceManager. Each call answers its caller through one callback carrying a result
 * code.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.j.a.a.PackageUtils2;

public class CardStatisticsResponse extends Response {
    private static final String TAG = "CardStatisticsResponse";
    private static final String PARAM_SOURCE_TYPE = "source_type";
    private static final String PARAM_SOURCE_PACKAGE = "source_pkg";
    /**
     * Shared by every instance of this response. Entries are only added or replaced by a later
     * init event for the same package; nothing in this class removes them.
     */
    private static final HashMap<String, Map> sReportInfo = new HashMap<>();
    /**
     * Bound to the main looper, so SDK report requests posted here run on the main thread whatever
     * thread delivered the remote call.
     */
    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    public CardStatisticsResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * A map that parses to null or empty is answered with -501. Any exception thrown below,
     * including a parse failure or a bad timing value, reaches the final catch and is answered
     * with -500 and a null message.
     */
    @RemoteMethod
    public void cardStatistics(@RemoteParam(key = "cardFullPkg", paramType = 1) String cardFullPkg,
                               @RemoteParam(key = "reportEventId", paramType = 1) String reportEventId,
                               @RemoteParam(key = "eventType", paramType = 2) int eventType,
                               @RemoteParam(key = "statisMap", paramType = 1) String jsonParams) {
        try {
            Map<String, String> params = JSON.parseObject(jsonParams, Map.class);
            if (params == null || params.isEmpty()) {
                Logger.logInfo(TAG, "report error,params is null or empty.");
                callback(-501, "report error,params is null or empty.");
                return;
            }

            // 初始化卡片数据
            if (TextUtils.equals("REPORT_INFO_INIT", reportEventId)) {
                Logger.logInfo(TAG, "init report info:" + cardFullPkg + "  " + jsonParams);
                sReportInfo.put(cardFullPkg, params);
            }

            // An appId sends the event to the SDK path. That path returns before the cached init
            // data, the source expansion and the eventType checks are applied, and only a card
            // whose cached signature matches this app's signature gets through.
            if (params.containsKey("appId")) {
                if (!isPlatformSignature(getContext(), cardFullPkg)) {
                    Logger.logInfo(TAG, "report error,card is not platform signature!");
                    callback(-500, "report error,card is not platform signature!");
                    return;
                }
                // String.valueOf turns a null value into the text "null" instead of failing.
                String appId = String.valueOf(params.remove("appId"));
                final Request reportRequest = new Request("reportBySDK");
                reportRequest.addParam("appId", appId);
                reportRequest.addParam("reportType", eventType);
                reportRequest.addParam("eventId", reportEventId);
                // Serialized again once appId is gone. WriteMapNullValue keeps keys whose value is
                // null, so {"appId":"1","a":null} becomes {"a":null} rather than {}.
                jsonParams =  JSON.toJSONString(params, SerializerFeature.WriteMapNullValue);
                if (!TextUtils.isEmpty(jsonParams)) {
                    reportRequest.addParam("jsonParams", jsonParams);
                    // The post only queues the request, so the success callback below is sent
                    // before Hybrid.execute runs, and a failure there is only logged.
                    sMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Hybrid.execute(getContext(), reportRequest, null);
                            } catch (Exception e) {
                                Logger.logDebug(TAG, "report error,", e);
                            }
                        }
                    });
                    StringBuilder sb = new StringBuilder();
                    sb.append("CardReport { ");
                    sb.append("\ncardFullPkg = ").append(cardFullPkg);
                    sb.append("\nappId = ").append(appId);
                    sb.append("\nreportEventId = ").append(reportEventId);
                    sb.append("\neventType = ").append(eventType);
                    sb.append("\nstatisMap = ").append(jsonParams);
                    sb.append("\n }");
                    Logger.logInfo(TAG, sb.toString());
                }
                // Success is answered whether or not a request was posted.
                callback(0, "report success");
                return;
            }

            // appendSourceToMap edits params in place and returns it, so reportEvents and params
            // are the same map.
            Map<String, String> reportEvents = appendSourceToMap(params);
            Map<String, String> cardReportMap = sReportInfo.get(cardFullPkg);
            if (cardReportMap != null) {
                // Cached init values are added after the event's own values, so on a shared key
                // the cached value wins: event {"page":"b"} with cache {"page":"a"} is reported as
                // "a".
                reportEvents.putAll(cardReportMap);
            } else {
                Logger.logInfo(TAG, "report error miss info :" + cardFullPkg);
            }

            // 快应用性能数据上报
            if ("012|000|02|022".equals(reportEventId)) {
                // The five timing keys have to be present in this event, or the caller's catch
                // answers -500.
                reportEvents = appendHybridParamsToMap(cardFullPkg, reportEvents);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("CardReport { ");
            sb.append("\ncardFullPkg = ").append(cardFullPkg);
            sb.append("\nreportEventId = ").append(reportEventId);
            sb.append("\neventType = ").append(eventType);
            sb.append("\nstatisMap = ").append(reportEvents.toString());
            sb.append("\n }");
            Logger.logInfo(TAG, sb.toString());

            // Types 1 and 2 go to reportEvent, with the flag true only for 1; types 5 and 6 go to
            // reportTrace, with the flag true only for 5. Any other type is only logged, and the
            // caller still gets success below.
            if (eventType == 2
                    || eventType == 1) {
                StatisticsReporter.reportEvent(getContext(), reportEventId, reportEvents,
                        eventType == 1);
            } else if (eventType == 6
                    || eventType == 5) {
                StatisticsReporter.reportTrace(getContext(), eventType, reportEventId, reportEvents,
                        eventType == 5);
            } else {
                Logger.logError(TAG, "report error,not support report type:" + eventType);
            }

            // 触发卡片预加载
            if ("014|000|02|022".equals(reportEventId)) {
                // Runs after the event is reported and before the success callback.
                QuickappAliveService.PrecreateManager.precreateByCard();
            }
            callback(0, "report success");
        } catch (Exception e) {
            callback(-500, null);
            Logger.logDebug(TAG, "report error,", e);
        }
    }

    /**
     * Moves five timing values out of the map into the package's PerformanceInfo record, merges
     * the record's report map back in and drops the record. Each key must hold a numeric string: a
     * missing key gives Long.parseLong(null), and a null value or text such as "abc" also throws
     * NumberFormatException, which cardStatistics turns into -500.
     */
    private Map appendHybridParamsToMap(String pkg, Map params) {
        // Not a copy: the caller's map is changed and handed back.
        Map<String, String> modified = params;
        PerformanceInfo info = PerformanceManager.getInstance().getRecord(pkg);

        info.startTime = Long.parseLong((String) params.remove("launchStartTime"));
        info.pageShowTime = Long.parseLong((String) params.remove("launchEndTime"));

        info.createStart = Long.parseLong((String) params.remove("createPageStartTime"));
        info.createEnd = Long.parseLong((String) params.remove("createPageEndTime"));

        info.renderTime = Long.parseLong((String) params.remove("renderTime"));

        // Added after the timing keys are removed, so keys from buildRpkReportMap overwrite event
        // keys of the same name.
        modified.putAll(info.buildRpkReportMap());

        // Once merged, the record is dropped, so its values are not reported a second time by this
        // path.
        PerformanceManager.getInstance().removeRecord(pkg);
        return modified;
    }

    /**
     * Replaces "sourceJson" with source_type, source_pkg and the entries of LaunchSource.getStatExtras(). The key is
     * removed even when its value is empty. Nothing is added when LaunchSource.d returns null. The map is
     * changed in place and returned.
     */
    private static Map<String, String> appendSourceToMap(Map<String, String> eventParams) {
        if (eventParams != null && eventParams.containsKey("sourceJson")) {
            String sourceJson = eventParams.remove("sourceJson");
            if (TextUtils.isEmpty(sourceJson)) {
                return eventParams;
            }

            LaunchSource appSource = LaunchSource.parseSource(sourceJson);
            if (appSource != null) {
                // Written before the extras, so an extra named source_type or source_pkg
                // overwrites these values.
                eventParams.put(PARAM_SOURCE_TYPE, appSource.getType());
                eventParams.put(PARAM_SOURCE_PACKAGE, appSource.getPackageName());

                Map<String, String> sourceExtra = appSource.getStatExtras();
                if (sourceExtra.size() > 0) {
                    eventParams.putAll(sourceExtra);
                }
            }
        }
        return eventParams;
    }

    /**
     * True only when the package is a card's and the cached card signature equals the Base64 of
     * this app's signature. A host with zero or several signatures always gets false.
     */
    private boolean isPlatformSignature(Context context, String cardFullPkg) {
        if (!PackageUtils2.isVivoCardPackage(cardFullPkg)) {
            return false;
        }
        // Read before the host signature lookup; a package that is not a card has already returned
        // false above.
        String cardSignature = CacheManager2.getInstance(context).getSignature(cardFullPkg);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length == 1) {
                // Base64.DEFAULT breaks its output into 76-character lines and ends it with a
                // newline, so the cached signature only matches if it was stored in that same
                // form.
                return TextUtils.equals(new String(Base64.encode(packageInfo.signatures[0].toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8), cardSignature);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of this app's own package falls through to false.
            Logger.logDebug(TAG, "can not get package.", e);
        }
        return false;
    }
}
