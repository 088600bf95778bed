/*
 * Routes reporting actions from the page either to ReportHandler or to two local list reporters.
 * The list reporters forward an event list through the Hybrid SDK. That hand-off is posted to the
 * UI thread, while the page's callback is answered with success at once.
 */
package com.vivo.hybrid.privately;

import android.app.Activity;

import com.vivo.hybrid.privately.bridge.ReportHandler;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoPrivateReportFeature extends VivoPrivateAbstractFeature{

    private static String TAG = "VivoPrivateAccountFeature";

    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        // Action names map to handler methods with different names: the delay/immediate single and
        // monitor events go to start/end and resume/pause methods.
        switch (request.getAction()){
            case "reportSingleDelayEvent":
                ReportHandler.reportStartEvent(request);
                break;
            case "reportSingleImmediateEvent":
                ReportHandler.reportEndEvent(request);
                break;
            case "reportTraceDelayEvent":
                ReportHandler.reportTraceEvent(request);
                break;
            case "reportTraceImediateEvent":
                ReportHandler.reportTraceEnd(request);
                break;
            case "reportMonitorDelayEvent":
                ReportHandler.reportResumeEvent(request);
                break;
            case "reportMonitorImmediateEvent":
                ReportHandler.reportPauseEvent(request);
                break;
            case "reportTraceDelayEventList":
                reportTraceDelayEventList(request);
                break;
            case "reportTraceImediateEventList":
                reportTraceImmediateEventList(request);
                break;
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }

    /**
     * A missing params object is answered with an illegal-argument response and nothing is sent.
     * Otherwise a missing appId becomes 0 and a missing eventList an empty string.
     */
    private void reportTraceDelayEventList(Request2 request) throws JSONException {
        JSONObject params = request.getJSONParams();
        if (params == null) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = params.optInt("appId");
        String events = params.optString("eventList");
        // Report type 5 marks delayed trace lists; the immediate variant below sends 6. Only these
        // two values are produced here.
        sendEvent(request, appId, 5, events);
        // Success is answered as soon as the runnable is posted, before it has run, so it does not
        // confirm that the SDK call happened.
        request.getCallback().callback(Response2.SUCCESS);
    }

    private void reportTraceImmediateEventList(Request2 request) throws JSONException {
        JSONObject params = request.getJSONParams();
        if (params == null) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = params.optInt("appId");
        String events = params.optString("eventList");
        sendEvent(request, appId, 6, events);
        request.getCallback().callback(Response2.SUCCESS);
    }

    /**
     * Builds a "reportBySDK" request with action "reportList" and hands it to Hybrid.execute. The
     * work runs inside a runnable posted to the activity's UI thread.
     */
    private static void sendEvent(Request2 request2, final int appId, final int reportType,
                                  final String eventList){
        final Activity activity = request2.getNativeInterface().getActivity();
        final Request2 request = request2;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HapEngine hapEngine = request.getHapEngine();
                String pkg = hapEngine.getPackage();
                // Card-mode engines send nothing; the runnable simply ends.
                if (!hapEngine.isCardMode()) {
                    CacheManager2 manager = CacheManager2.getInstance(activity);
                    // Reads the cached app info for the running package. A null app info yields
                    // the version name "-1", while a missing cache entry makes getCache(pkg)
                    // return null and this line throw inside the runnable.
                    AppInfo appInfo = manager.getCache(pkg).getAppInfo();
                    String appVersionName = appInfo != null
                            ? appInfo.getVersionName() : "-1";
                    Request reportRequest = new Request("reportBySDK");
                    reportRequest.setAction("reportList");
                    reportRequest.addParam("appId", appId);
                    reportRequest.addParam("versionName", appVersionName);
                    reportRequest.addParam("reportType", reportType);
                    reportRequest.addParam("eventsList", eventList);
                    // A null callback is passed, so no reply from the SDK comes back to this
                    // feature.
                    Hybrid.execute(activity, reportRequest, null);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "vivo.report";
    }
}
