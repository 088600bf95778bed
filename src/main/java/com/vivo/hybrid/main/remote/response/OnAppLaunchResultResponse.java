/*
 * Receives the result of a quick-app launch attempt. It adds the launching source's installed
 * version to the parsed LaunchSource and reports the outcome through
 * ReportHelper2.reportInstallFailure before replying 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.brivirel.e.LaunchSource;

/**
 * 快应用启动结果的回调
 */
public class OnAppLaunchResultResponse extends Response {
    private static final String TAG = "OnAppLaunchResponse";
    /**
     * Kept to look up the source app's version name.
     */
    private Context context;

    public OnAppLaunchResultResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        this.context = context;
    }

    /**
     * packageName is required; success, errorCode, startTime, duration and rpkVersion go straight
     * into the report.
     */
    @RemoteMethod
    public void onAppLaunchResult(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                   String packageName,
                           @RemoteParam(key = "success", paramType = 3) boolean success,
                           @RemoteParam(key = "errorCode", paramType = 2) int errorCode,
                           @RemoteParam(key = "source", paramType = 1) String source,
                           @RemoteParam(key = "startTime", paramType = 5) long startTime,
                           @RemoteParam(key = "duration", paramType = 5) long duration,
                           @RemoteParam(key = "rpkVersion", paramType = 1) String rpkVersion) {
        // Logs every argument before parsing, so the raw source string appears even when it cannot
        // be parsed.
        Logger.i(TAG, "onHybridAppLaunched, packageName = " + packageName + ", success = " + success +
                ", errorCode = " + errorCode + ", source = " + source + ", startTime = " + startTime +
                ", duration = " + duration + ", rpkVersion = " + rpkVersion);
        // LaunchSource.d parses the source string. When it returns null, the report is sent with a null
        // source and no source_version.
        LaunchSource appSource = LaunchSource.parseSource(source);
        if (appSource != null) {
            // appSource.getPackageName() is passed to PackageUtils2.getVersionName, and the result is stored as
            // source_version before reporting.
            String sourcePkgVersion = PackageUtils2.getVersionName(context, appSource.getPackageName());
            appSource.putExtra("source_version", sourcePkgVersion);
        }
        // Called for successes and failures alike; the success flag and errorCode passed here tell
        // them apart.
        ReportHelper2.reportInstallFailure(packageName, rpkVersion, appSource, success, errorCode, startTime, duration);
        // Replies 0 with no data once the report is handed off.
        callback(0, null);
    }
}
