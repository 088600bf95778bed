package com.vivo.push;

import android.content.Context;
import android.util.Log;

import com.vivo.push.util.VivoPushException;

/**
 * Stand-in for the push SDK's client of the system push service. No push service runs on this
 * host, so switching push on or off answers {@link PushConstants#SYSTEM_NOT_SUPPORT}.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    private static volatile PushClient sInstance;
    private final Context mContext;

    private PushClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushClient.class) {
                if (sInstance == null) {
                    sInstance = new PushClient(context);
                }
            }
        }
        return sInstance;
    }

    public void initialize() throws VivoPushException {
        if (mContext == null) {
            throw new VivoPushException(PushConstants.PUSH_INIT_ERROR, "context is null");
        }
        Log.i(TAG, "initialize: no system push service on this device");
    }

    public void turnOnPush(IPushActionListener listener) {
        notifyNotSupported(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        notifyNotSupported(listener);
    }

    static void notifyNotSupported(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(PushConstants.SYSTEM_NOT_SUPPORT);
        }
    }
}
