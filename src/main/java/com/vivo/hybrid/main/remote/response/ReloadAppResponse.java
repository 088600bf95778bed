/*
 * Relaunches a quick app at an optional path, passing the install source that DistributionManager
 * holds for the package.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.brivirel.distribution.DistributionManager;

public class ReloadAppResponse extends Response {

    public ReloadAppResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void reloadApp(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
                          @RemoteParam(key = "path", paramType = 1) String path) {
        LaunchHelper.launchWithPackage(getContext(), packageName, path, DistributionManager.getInstance().getInstallSource(packageName), null);
        // The reply is sent right after launchWithPackage returns, with code 0 and no data, and
        // does not show whether the launch succeeded.
        callback(0, null);
    }
}
