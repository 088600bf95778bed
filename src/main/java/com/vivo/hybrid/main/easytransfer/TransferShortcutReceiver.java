/*
 * Links a shortcut request id to a broadcast. buildPendingIntent wraps the id in an intent aimed
 * at this receiver, and onReceive hands the id to EasyTransferManager.setShortcutDir.
 */
package com.vivo.hybrid.main.easytransfer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

public class TransferShortcutReceiver extends BroadcastReceiver {
    private static final String TAG = "TransferShortcutReceiver";

    static PendingIntent buildPendingIntent(Context context, String requestId){
        Intent intent = new Intent(context, TransferShortcutReceiver.class);
        intent.putExtra("request_id", requestId);
        // The request code is the id's hash, so different ids usually get distinct PendingIntents.
        // FLAG_UPDATE_CURRENT replaces the extras when two ids share a code.
        return PendingIntent.getBroadcast(context, requestCodeOf(requestId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static int requestCodeOf(String requestId) {
        return requestId.hashCode();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String requestId = intent.getStringExtra("request_id");
            Logger.info(TAG, "onReceive, requestId : " + requestId);
            // A null context or an empty id is ignored, and any exception is logged, so the
            // broadcast never throws.
            if (context != null && !TextUtils.isEmpty(requestId)) {
                EasyTransferManager.getInstance(context.getApplicationContext())
                        .setShortcutDir(requestId);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onReceive get error", e);
        }
    }
}
