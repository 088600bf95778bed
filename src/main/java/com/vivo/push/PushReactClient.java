package com.vivo.push;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the push SDK's client that subscribes quick apps ("react" packages) to the system
 * push service. No push service runs on this host: subscribing answers
 * {@link PushConstants#SYSTEM_NOT_SUPPORT}, no package has a reg id, and reports are not sent.
 */
public class PushReactClient {
    private static final String TAG = "PushReactClient";
    private static volatile PushReactClient sInstance;

    private PushReactClient(Context context) {
    }

    public static PushReactClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushReactClient.class) {
                if (sInstance == null) {
                    sInstance = new PushReactClient(context);
                }
            }
        }
        return sInstance;
    }

    public void turnOnPush(String reactPkg, String version, String vivoId, String vivoKey,
                           IPushActionListener listener) {
        Log.i(TAG, "turnOnPush " + reactPkg + ": no system push service");
        PushClient.notifyNotSupported(listener);
    }

    public void turnOffPush(String reactPkg, String version, String vivoId, String vivoKey,
                            IPushActionListener listener) {
        Log.i(TAG, "turnOffPush " + reactPkg + ": no system push service");
        PushClient.notifyNotSupported(listener);
    }

    /**
     * Null: without a push service no package is registered.
     */
    public String getRegIdByReactPkgName(String reactPkg) {
        return null;
    }

    public void reportNoticePresentResult(long msgId, int code, String message, String appId) {
        Log.i(TAG, "reportNoticePresentResult not sent, msgId = " + msgId + ", code = " + code);
    }

    public void reportMessageUndoResult(long msgId, int code, String message) {
        Log.i(TAG, "reportMessageUndoResult not sent, msgId = " + msgId + ", code = " + code);
    }

    public void reportNoticeClicked(long msgId, Map<String, String> params) {
        Log.i(TAG, "reportNoticeClicked not sent, msgId = " + msgId);
    }
}
