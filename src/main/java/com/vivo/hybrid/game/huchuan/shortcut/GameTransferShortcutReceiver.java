/*
 * Receives the broadcast fired through the PendingIntent built here, which carries the shortcut
 * request id, and asks GameTransferManager to cancel the transfer for that id.
 */
package com.vivo.hybrid.game.huchuan.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

public class GameTransferShortcutReceiver extends BroadcastReceiver {

    static PendingIntent createPendingIntent(Context context, String requestId) {
        Intent intent = new Intent(context, GameTransferShortcutReceiver.class);
        intent.putExtra(GameTransferShortcutService.CALLBACK_ID, requestId);
        // The request code comes from the id's hash, so different ids get separate PendingIntents.
        // Ids with equal hash codes share one, and FLAG_UPDATE_CURRENT replaces its extra with the
        // later id.
        return PendingIntent.getBroadcast(context, requestCodeOf(requestId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static int requestCodeOf(String requestId) {
        return requestId.hashCode();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String requestId = intent.getStringExtra(GameTransferShortcutService.CALLBACK_ID);
            LogUtils.logWarning("TransferShortcutReceiver", "onReceive, requestId : " + requestId);
            // Broadcasts with no id, or an empty one, are only logged.
            if (context != null && !TextUtils.isEmpty(requestId)) {
                GameTransferManager.getInstance(context.getApplicationContext()).cancelTransfer(requestId);
            }
        } catch (Exception e) {
            // Exceptions are logged so a failed cancel cannot crash the receiver.
            LogUtils.logError("TransferShortcutReceiver", "onReceive get error", e);
        }
    }
}
