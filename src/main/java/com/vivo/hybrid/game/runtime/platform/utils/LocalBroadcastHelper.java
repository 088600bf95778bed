package com.vivo.hybrid.game.runtime.platform.utils;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.logging.LogUtils;

/**
 * Sends the game process's local broadcasts. The running-app broadcast tells the receiver that
 * GameApplication registers (AppRunningReceiver) which game now runs in front, under "app".
 */
public class LocalBroadcastHelper {
    private static final String TAG = "LocalBroadcastHelper";
    public static final String ACTION_BROADCAST_RUNNING_APP = "local.action.BROADCAST_RUNNING_APP";

    private static class Holder {
        private static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();
    }

    public static LocalBroadcastHelper getInstance() {
        return Holder.INSTANCE;
    }

    /** Nothing is sent before the host has handed on its Application. */
    public void broadcastRunningApp(String packageName, Class<?> activityClass) {
        Application application = GameApplicationProxy.getInstance().getApplication();
        if (application == null) {
            LogUtils.logWarning(TAG, "broadcastRunningApp: no application yet");
            return;
        }
        LogUtils.logInfo(TAG, "broadcastRunningApp " + packageName + " from " + activityClass.getSimpleName());
        Intent intent = new Intent(ACTION_BROADCAST_RUNNING_APP);
        intent.putExtra("app", packageName);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }
}
