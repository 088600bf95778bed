package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.push.model.NotifyArriveCallbackByUser;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UPSReactNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

/**
 * Stand-in for the push SDK's receiver of messages from the system push service. No push service
 * runs on this host, so no message arrives; broadcasts that reach it are logged and dropped.
 */
public abstract class ReactClientPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "ReactClientPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "no system push service, drop " + (intent == null ? null : intent.getAction()));
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onNotificationMessageArrived(Context context, UPSReactNotificationMessage msg);

    public abstract NotifyArriveCallbackByUser onNotificationMessageArrived(Context context, UPSNotificationMessage msg);

    public abstract void onUndoMessage(Context context, long msgId);

    public abstract boolean isAllowNet(Context context);

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
