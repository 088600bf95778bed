/*
 * Answers registerMessage at once with code 0 and an empty string; this class keeps no
 * registration state.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

public class ReceiveMessageResponse extends Response {
    private static final String TAG = "ReceiveMessageResponse";

    public ReceiveMessageResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void registerMessage() {
        callback(0, "");
    }
}
