/*
 * Stores the pause time that a Chimera app reports for its package in AppManager, then replies 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class OnChimeraTimeMapUpdateResponse extends Response {
    private static final String TAG = "OnChimeraTimeMapUpdate";

    public OnChimeraTimeMapUpdateResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * Both parameters are required; pauseTime is a long passed through unchanged.
     */
    @RemoteMethod
    public void OnChimeraTimeMapUpdate(@RemoteParam(key = "packageName", paramType = 1, required = true)
                                          String packageName,
                               @RemoteParam(key = "pauseTime", paramType = 5, required = true) long pauseTime) {
        Logger.i(TAG, "putUpdateTimeMap, packageName = " + packageName + ",pauseTime = " +pauseTime);
        AppManager.getInstance().putUpdateTime(packageName, pauseTime);
        // Replies 0 with no data right after the update.
        callback(0, null);
    }
}
