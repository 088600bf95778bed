/*
 * Passes a Chimera page-rendered notification for a package to LaunchReporter.postPageRendered,
 * together with its rpk version and parsed launch source.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.LaunchReporter;

import org.brivirel.e.LaunchSource;

public class OnChimeraPageRenderedResponse extends Response {

    private static final String TAG = "OnChimeraPageRendered";
    /**
     * Same context given to the superclass; postPageRendered receives it.
     */
    private Context context;

    public OnChimeraPageRenderedResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        this.context = context;
    }

    /**
     * Every parameter is required. The source string is passed through LaunchSource.d before being
     * forwarded to postPageRendered, and the reply is always 0.
     */
    @RemoteMethod
    public void OnChimeraPageRendered(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                                   String packageName,
                                 @RemoteParam(key = "rpkVersion", paramType = 1, required = true) String rpkVersion,
                                 @RemoteParam(key = "source", paramType = 1, required = true) String source) {
        // The raw source string is logged before it is parsed.
        Logger.i(TAG, "OnChimeraPageRendered, packageName:" + packageName + ", rpkVersion:" + rpkVersion
                 +",source:"+source);
        // LaunchReporter is reached through its getInstance accessor rather than a field of this
        // response.
        LaunchReporter.getInstance().postPageRendered(context, packageName, rpkVersion, LaunchSource.parseSource(source));
        callback(0, null);
    }
}
