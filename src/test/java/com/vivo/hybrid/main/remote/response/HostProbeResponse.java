package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

/** A handler written in the name=/type= form nine of the platform's handlers use. */
public class HostProbeResponse extends Response {
    public HostProbeResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void probe(@RemoteParam(name = "label", type = 1) String label,
                      @RemoteParam(name = "count", type = 2) int count) {
        callback(0, label + count);
    }
}
