/*
 * Reports a successful Chimera launch through LaunchReporter.postLaunchReport and replies 0. It
 * passes a mark flag from the same version check as the Chimera launch call, the rpk version, the
 * parsed source and a fixed true.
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

public class OnChimeraLaunchSuccessResponse extends Response {
    private static final String TAG = "OnChAppLaunchResponse";
    private Context context;

    public OnChimeraLaunchSuccessResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        this.context = context;
    }

    @RemoteMethod
    public void OnChimeraLaunchSuccess(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                           String packageName,
                                       @RemoteParam(key = "rpkVersion", paramType = 1, required = true) String rpkVersion,
                                       @RemoteParam(key = "source", paramType = 1, required = true) String source) {
        // The flag sent is 1 when isVersionTooLow reports the checked package as too old,
        // otherwise 0.
        boolean needMark = PackageUtils2.isVersionTooLow(context, "com.vivo.singularity");
        int needMarkInt = 0;
        if (needMark) {
            needMarkInt = 1;
        }
        // Unlike the Chimera launch call, no launched flag is passed; postLaunchReport takes only
        // the fixed true.
        LaunchReporter.getInstance().postLaunchReport(context, packageName, needMarkInt, rpkVersion, LaunchSource.parseSource(source), true);
        callback(0, null);
    }

}
