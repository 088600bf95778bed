/*
 * Builds a one-shot broadcast that carries an app id back to this receiver, and on delivery passes
 * that id to the ShortcutResultHandler singleton.
 */
package org.brivirel.vcard.common.shortcut;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.brivirel.card.sdk.utils.CardLogger;

public class ShortcutReceiver extends BroadcastReceiver {

    public static final String KEY_APP_ID = "app_id";

    public ShortcutReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String appId = intent.getStringExtra(KEY_APP_ID);
            // Missing or empty ids are dropped without notifying the handler.
            if (!TextUtils.isEmpty(appId)) {
                ShortcutResultHandler.getInstance().onResult(appId);
            }
        } catch (Exception e) {
            CardLogger.d("ShortcutReceiver", "onReceive get error", e);
        }
    }

    static PendingIntent buildPendingIntent(Context context, String appId) {
        Intent intent = new Intent(context, ShortcutReceiver.class);
        intent.putExtra(KEY_APP_ID, appId);
        // The request code is the hash of the id's string form, so different ids get separate
        // PendingIntents, and a null id hashes the text "null".
        return PendingIntent.getBroadcast(context, String.valueOf(appId).hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT);
    }
}
