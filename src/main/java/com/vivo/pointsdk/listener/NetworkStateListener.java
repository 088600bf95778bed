package com.vivo.pointsdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.pointsdk.utils.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives connectivity changes and tells its listeners each time the network becomes
 * connected.
 */
public class NetworkStateListener extends BroadcastReceiver {
    private final Set<SimpleListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(SimpleListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null
                || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            Logger.debug("NetworkStateListener", "network connected.");
            for (SimpleListener listener : listeners) {
                listener.onDone();
            }
        }
    }
}
