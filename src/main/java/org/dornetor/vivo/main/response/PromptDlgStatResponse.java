/*
 * Reports statistics for a prompt dialog. reportPromptStat makes sure that requestReport runs on
 * the main thread, calling it directly when already there and posting it otherwise. requestReport
 * builds a "PromtDlgStatistics" request from the package, the reason, the type, the checked flag
 * and the launch source, then executes it through Hybrid with the runtime context and no callback.
 */
package org.dornetor.vivo.main.response;

import android.os.Handler;
import android.os.Looper;

import com.vivo.hybrid.main.remote.response.Response;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;

public class PromptDlgStatResponse extends Response {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void reportPromptStat(final String appId,  final String reason, final int type, final String checked) {
        // On the main thread the report is sent synchronously, and from any other thread it is
        // sent later.
        if (ThreadUtils2.isMainThread()) {
            requestReport(appId, reason, type, checked);
        } else {
            ThreadUtils2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    requestReport(appId, reason, type, checked);
                }
            });
        }
    }

    private static void requestReport(final String appId,  final String reason, final int type, final String checked) {
        SdkLogger.info("PromtDlgStatResponse", "requestReport appId=" + appId + ",reason= " + reason + ", type=" + type + ", checked=" + checked);
        SourceInfo sourceInfo = SourceInfo.fromJson(System.getProperty("runtime.source"));
        Request request = new Request("PromtDlgStatistics");
        request.addParam("packageName", appId);
        request.addParam("popUpReason", reason);
        request.addParam("type", type);
        // The source is read unnormalized and serialized with toJson, and the parameter is null
        // when fromJson returns null.
        request.addParam("source", sourceInfo != null ? sourceInfo.toJson().toString() : null);
        request.addParam("check", checked);

        Hybrid.execute(Runtime.getInstance().getContext(), request, null);
    }

    protected PromptDlgStatResponse() {
        super(null, null, null);
    }
}
