/*
 * Receives a JavaScript error stack and its hash from a remote caller, logs both at warning level
 * and passes them to JsStackModel.reportJsError, then answers 0. Both parameters are declared
 * required on the remote method, so the data and the hash are expected on every call.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.JsStackModel;

/**
 * for recording js stack data.
 */
public class JsStackResponse extends Response {
    private static final String TAG = "JsStackResponse";

    public JsStackResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void jsStack(@RemoteParam(key = "data", paramType = 1, required = true) String data,
                        @RemoteParam(key = "stackhash", paramType = 1, required = true) String stackHash) {
        // The full stack data goes into the log before it is reported.
        Logger.logWarning(TAG, "jsStack, stackhash = " + stackHash + ", data = " + data);
        JsStackModel.reportJsError(getContext(), stackHash, data);
        callback(0, null);
    }
}
