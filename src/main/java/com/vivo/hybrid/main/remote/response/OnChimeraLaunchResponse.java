/*
 * Reports a Chimera launch to LaunchReporter and replies 0. The report carries the caller's
 * launched flag, a mark flag set from a package version check, and the parsed launch source.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.LaunchReporter;

import org.brivirel.e.LaunchSource;

public class OnChimeraLaunchResponse extends Response {
    private static final String TAG = "OnChimeraLaunchResponse";
    private Context context;

    public OnChimeraLaunchResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        this.context = context;
    }

    @RemoteMethod
    public void OnChimeraLaunch(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                  String packageName,
                                  @RemoteParam(key = "rpkVersion", paramType = 1, required = true) String rpkVersion,
                                  @RemoteParam(key = "source", paramType = 1, required = true) String source,
                                  @RemoteParam(key = "launched", paramType = 3, required = true) boolean launched) {
        // needMarkInt is 1 when PackageUtils2.isVersionTooLow is true for the checked package,
        // else 0; for example, a check returning false sends 0.
        boolean needMark = PackageUtils2.isVersionTooLow(context, "com.vivo.singularity");
        int needMarkInt = 0;
        if (needMark) {
            needMarkInt = 1;
        }
        // All four parameters are required. launched is forwarded as received, with a fixed true
        // as the last argument.
        LaunchReporter.getInstance().postLaunchReportWithFlag(context, packageName, needMarkInt, rpkVersion, LaunchSource.parseSource(source), launched, true);
    	callback(0, null);
    }
}
