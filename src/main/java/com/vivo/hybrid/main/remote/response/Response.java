/*
 * Base for remote request handlers: holds the request, context and reply client that subclasses
 * use to answer. callback and callbacks send the reply, then log a delayed analytics event with
 * the request's client package, key, action and result code. updateRequest lets one instance be
 * reused for a later request by swapping all three references.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;

import java.util.HashMap;

public abstract class Response {
    /**
     * Result codes passed to the client; 0 is success and failures are negative.
     */
    public static final int SUCCESS = 0;

    public static final int ERR_EXECUTE = -500;
    public static final int ERR_PARAM_ILLEGAL = -501;
    public static final int ERR_PUSH_SOURCE_ILLEGAL = -502;
    public static final int ERR_NON_SYS_APP = -503;
    public static final int ERR_PUSH_DURA_NOT_LONG = -504;

    public static final int ERR_COMPATIBLE = -404;

    private ResponseCallback mClient;
    private RemoteRequest mRequest;
    private Context mContext;
    /**
     * Main-looper handler for runOnUiThread, created on first use from the current context.
     */
    private Handler mHandler;

    public Response(Context context, RemoteRequest request, ResponseCallback client) {
        mRequest = request;
        mContext = context;
        mClient = client;
    }

    public void updateRequest(Context context, RemoteRequest request, ResponseCallback client) {
        mRequest = request;
        mContext = context;
        mClient = client;
    }

    protected RemoteRequest getRequest() {
        return mRequest;
    }

    protected Context getContext() {
        return mContext;
    }

    protected int getClientVersion() {
        return mClient.getVersion();
    }

    /**
     * A null runnable is ignored; otherwise it is posted to the main thread, not run inline even
     * when already on it.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }
        mHandler.post(runnable);
    }

    /**
     * The reply goes out before the analytics record, so a failure while recording cannot hold
     * back the reply.
     */
    protected void callback(int code, String result) {
        mClient.callback(mRequest.toJsonString(), code, result);
        recordSdkExecResult(code, result);
    }

    protected void callbacks(int code, Bundle result) {
        mClient.callbacks(mRequest.toJsonString(), code, result);
        // Bundle replies are recorded with an empty description.
        recordSdkExecResult(code, "");
    }

    /**
     * Skipped for a null request or for the host app's own package. For example, code -501 with
     * "item is null, x" records result "-501" and that text as describe; successes carry no
     * describe. The event time is the current epoch milliseconds and the duration is empty.
     */
    private void recordSdkExecResult(int code, String result) {
        if (mRequest == null) {
            return;
        }
        String clientPkg = mRequest.getClientPkg();
        if ("com.vivo.hybrid".equals(clientPkg)) {
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("ClientPkg", clientPkg);
        params.put("RequestKey", mRequest.getRequestKey());
        params.put("RequestAction", mRequest.getAction());
        if (code != SUCCESS) {
            params.put("describe", result);
        }
        params.put("result", String.valueOf(code));
        SingleEvent event = new SingleEvent("00538|022", Long.toString(System.currentTimeMillis()), "", params);
        VivoDataReport.getInstance().onSingleDelayEvent(event);
    }
}
