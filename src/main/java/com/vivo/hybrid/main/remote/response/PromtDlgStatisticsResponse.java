/*
 * Reports statistics on a popup dialog in two directions. The remote method report validates the
 * action type, adds the source package's version name to the parsed LaunchSource, and hands the
 * event to ReportHelper2.reportPopupDialogEvent. On OS 12.0 or later it does this through
 * ScheduleWorker, with a desktop style read from global settings. The static requestReport builds
 * a PromtDlgStatistics request from the runtime.source and runtime.session system properties and
 * sends it through Hybrid.execute, running it on the main thread.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.e.LaunchSource;

/**
 * remote callback to process the popup dialog statistics request
 */
public class PromtDlgStatisticsResponse extends Response {

    private static final String TAG = "PromtDlgStatResponse";

    /**
     * These four values are the only action types report accepts; any other value is answered with
     * code -501.
     */
    public static final int TYPE_SHOW = 1;
    public static final int TYPE_CANCLE = 2;
    public static final int TYPE_CONFIRM = 3;
    public static final int TYPE_CHECKED = 4;

    private static final String CUR_DEFROM_TYPE = "current_deform_type";
    private static final String STYLE_CLASSIC_DESKTOP = "1";
    private static final String STYLE_ATOMIC_DESKTOP = "2";
    private static final double ROM12_0 = 12.0;
    private static final String PARAM_POP_SOURCE_SHORTCUT = "shortCut";

    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so the scheduled runnable can read global settings and version names after the
     * constructor returns.
     */
    private Context mContext;

    public PromtDlgStatisticsResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    /**
     * report popup dialog statistics
     *
     * @param appPkgName popup caller application package name
     * @param popUpReason reason of the popup dialog
     * @param type popup action type, 1 to 4
     * @param sourceName source with JSON string for popup statistics
     * @param checked dialog bottom check-box checked or not
     * @param sessionId session identifier of the dialog shows
     */
    @RemoteMethod
    public void report(@RemoteParam(key = "packageName", paramType = 1,
                required = true) final String appPkgName,
            @RemoteParam(key = "popUpReason", paramType = 1) String popUpReason,
            @RemoteParam(key = "type", paramType = 2) int type,
            @RemoteParam(key = "source", paramType = 1) String sourceName,
            @RemoteParam(key = "check", paramType = 3) boolean checked,
            @RemoteParam(key = "sessionID", paramType = 1) final String sessionId) {

        // Validation runs first, so an invalid type produces no report at all.
        if (!(type == TYPE_SHOW || type == TYPE_CANCLE || type == TYPE_CONFIRM || type == TYPE_CHECKED)) {
            callback(-501, null);
            return;
        }

        if ("api".equals(popUpReason)) {
            // reason from api is reported empty
            popUpReason = "";
        }

        // A final copy is needed because popUpReason may be reassigned above, and the anonymous
        // Runnable can only capture effectively final locals.
        final String dlgReason = popUpReason;
        // A null source is only logged; the report still goes out with a null source.
        final LaunchSource source = LaunchSource.parseSource(sourceName);
        if (source != null) {
            // The source_version extra holds the version name of the source package, read through
            // PackageUtils2.
            source.putExtra("source_version", PackageUtils2.getVersionName(mContext, source.getPackageName()));
        } else {
            Logger.error(TAG, "promt dialog source is null");
        }
        String eventType = null;
        // okChecked stays null for every type except cancel, so only cancel events carry the
        // checkbox state.
        Boolean okChecked = null;
        switch (type) {
            case TYPE_SHOW:
                eventType = "";
                break;
            case TYPE_CANCLE:
                eventType = "";
                okChecked = checked;
                break;
            case TYPE_CONFIRM:
                eventType = "";
                break;
            case TYPE_CHECKED:
                eventType = "";
                break;
            default:
                break;
        }
        //统计dialog，适配12.0
        double version = SystemPropertiesUtils.getOsVersion();
        // On OS 12.0 or later, for the matching event type, the report is deferred to
        // ScheduleWorker and always passes null for the checked flag.
        if ("".equals(eventType) && version >= ROM12_0) {
            final String popUpReasonOs12 = dlgReason;
            ScheduleWorker.post(new Runnable() {
                @Override
                public void run() {
                    // The setting is read when the runnable runs, not when report is called. A
                    // missing setting defaults to 0 and maps to STYLE_CLASSIC_DESKTOP, while any
                    // other value maps to STYLE_ATOMIC_DESKTOP; for example, 3 gives "2".
                    int currDeformType = Settings.Global.getInt(mContext.getContentResolver(),
                            CUR_DEFROM_TYPE, 0);
                    String sourceTypeOS12 = (currDeformType == 0) ? STYLE_CLASSIC_DESKTOP : STYLE_ATOMIC_DESKTOP;
                    ReportHelper2.reportPopupDialogEvent("", appPkgName, popUpReasonOs12, null, source,
                            sourceTypeOS12, sessionId);
                }
            });
        } else {
            // This immediate path passes null for the desktop style.
            ReportHelper2.reportPopupDialogEvent(eventType, appPkgName, dlgReason, okChecked, source,
                    null, sessionId);
        }
        // On the deferred path, code 0 is sent before the scheduled report has run.
        callback(0, null);

    }

    /**
     * request statistics report through the hybrid sdk
     *
     * @param appId the application package name
     * @param reason the source to invoke this request
     * @param type the dialog action type 1/2/3/4
     * @param checked the dialog's checkbox status, checked or not
     */
    public static void requestReport(final String appId, final String reason, final int type, final String checked) {
        // doReport runs at once on the main thread and is otherwise posted to the UI thread.
        // Either way it runs on the main thread, and requestReport may return before the report is
        // sent.
        if (ThreadUtils2.isMainThread()) {
            doReport(appId, reason, type, checked);
        } else {
            ThreadUtils2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doReport(appId, reason, type, checked);
                }
            });
        }
    }

    private static void doReport(final String appId, final String reason, final int type, final String checked) {
        Logger.info(TAG, "requestReport appId=" + appId + ",reason= " + reason + ", type=" + type + ", checked=" + checked);
        // When the runtime.source property does not parse, the source parameter is added as null.
        LaunchSource source = LaunchSource.parseSource(System.getProperty("runtime.source"));
        Request request = new Request("PromtDlgStatistics");
        request.addParam("packageName", appId);
        request.addParam("popUpReason", reason);
        request.addParam("type", type);
        request.addParam("source", source != null ? source.toReportJson().toString() : null);
        request.addParam("check", checked);
        request.addParam("sessionID", System.getProperty("runtime.session"));
        // The null callback means the caller receives no result from this request.
        Hybrid.execute(org.brivirel.runtime.Runtime.getInstance().getContext(), request, null);
    }
}
