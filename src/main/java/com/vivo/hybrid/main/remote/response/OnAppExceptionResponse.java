/*
 * Forwards an app exception event from a remote caller to ReportHelper2.reportPageEvent, with its
 * package, page, rpk version and event type, then replies 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

public class OnAppExceptionResponse extends Response {
    private static final String TAG = "OnAppExceptionResponse";
    /**
     * Same context as the one passed to the superclass, kept for the report call.
     */
    private Context mContext;

    public OnAppExceptionResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    /**
     * Only packageName is marked required; the other three are passed on as received.
     */
    @RemoteMethod
    public void onAppException(@RemoteParam(key = "packageName", paramType = 1, required = true)
                               String packageName,
                               @RemoteParam(key = "currentPage", paramType = 1) String currentPage,
                               @RemoteParam(key = "rpkVersion", paramType = 1) String rpkVersion,
                               @RemoteParam(key = "eventType", paramType = 1) String eventType) {
        Logger.i(TAG, "onHybridAppLaunchFailed, packageName = " + packageName + ", currentPage = " + currentPage +
                ", rpkVersion = " + rpkVersion);
        ReportHelper2.reportPageEvent(mContext, packageName, currentPage, rpkVersion, eventType);
        // The reply is 0 whatever the report does, and carries no data.
        callback(0, null);
    }
}
