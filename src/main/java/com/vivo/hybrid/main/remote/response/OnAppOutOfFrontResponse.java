/*
 * Handles a quick app leaving the foreground. The timing, process, exit and session details go to
 * AppManager.onAppOutOfFront, the visible span is added to today's usage through ExitDialogUtils,
 * and the call replies 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.util.ExitDialogUtils;

public class OnAppOutOfFrontResponse extends Response {

    public OnAppOutOfFrontResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void onAppOutOfFront(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
                                @RemoteParam(key = "openTime", paramType = 5) long openTime,
                                @RemoteParam(key = "outTime", paramType = 5) long outTime,
                                @RemoteParam(key = "pid", paramType = 2) int pid,
                                @RemoteParam(key = "isFirst", paramType = 1) String isFirst,
                                @RemoteParam(key = "openTimeUpdateFrom", paramType = 2) int openTimeUpdateFrom,
                                @RemoteParam(key = "exitWay", paramType = 2) int exitWay,
                                @RemoteParam(key = "sessionID", paramType = 1) String sessionID,
                                @RemoteParam(key = "outSessionID", paramType = 1) String outSessionID) {
        // This path always reports the app as leaving the foreground, not as destroyed.
        boolean onDestroy = false;
        // outTime is passed before openTime here, the reverse of the request's parameter order.
        AppManager.getInstance().onAppOutOfFront(packageName, outTime, openTime, openTimeUpdateFrom, pid, onDestroy, exitWay,isFirst, sessionID, outSessionID);
        // Usage recorded is outTime minus openTime: for openTime 1000 and outTime 61000 that is
        // 60000, in whatever unit the caller used.
        ExitDialogUtils.recordTodayUse(getContext(), packageName, (outTime - openTime));
        callback(0, null);
    }
}
