package com.vivo.hybrid.main.urlserver;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

/**
 * Runs the local url server (LocalSocketServer) while the url service switch is on: started with
 * the main process, stopped and restarted when the quick app switch closes and opens it.
 */
public class UrlService {
    private static final String TAG = "UrlService";

    private static LocalSocketServer sServer;

    public static synchronized void startUrlService(Context context) {
        if (context == null || !AppPrefs.isUrlServiceSwitch(context)) {
            Logger.info(TAG, "url service switch is off");
            return;
        }
        if (sServer != null && sServer.isAlive()) {
            return;
        }
        InterceptManager.startElapsedTime = SystemClock.elapsedRealtime();
        sServer = new LocalSocketServer(context.getApplicationContext());
        sServer.setDaemon(true);
        sServer.start();
    }

    public static synchronized void stopUrlService(Context context) {
        if (sServer != null) {
            sServer.stopListen();
            sServer = null;
        }
    }

    public static synchronized void restartService(Context context) {
        stopUrlService(context);
        startUrlService(context);
    }
}
