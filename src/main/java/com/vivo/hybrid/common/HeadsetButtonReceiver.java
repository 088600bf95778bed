/*
 * Receives broadcasts and only logs each intent's action; nothing beyond that log line is handled.
 */
package com.vivo.hybrid.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.log.Logger;

public class HeadsetButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onReceive action:"+intent.getAction());
    }
}
