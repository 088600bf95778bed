/*
 * Receives system and app broadcasts and forwards each accepted one to GameWlanCacheService by
 * retargeting the same intent, so the service sees the original action. A broadcast is dropped
 * when the unified config switch OpenGameWlanCache is "0" or when GameWlanCacheManager says
 * caching is not allowed. Screen, charging and network broadcasts are throttled by a flag that a
 * handler clears 500 ms later, so a burst of them starts the service once. The two app-defined
 * start actions skip that throttle.
 */
package com.vivo.hybrid.qgame.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.vivo.hybrid.game.config.UnifiedConfigManager;
import com.vivo.logging.LogUtils;

public class GameWlanCacheReceiver extends BroadcastReceiver {

    /**
     * Created lazily on the first throttled broadcast. Because no Looper is passed, it posts to
     * the thread that created it, so the flag reset runs on that thread.
     */
    private Handler handler;
    /**
     * True from a forwarded screen, charging or network broadcast until the delayed reset runs,
     * and while it is true further such broadcasts are ignored. For example, connectivity and
     * wifi-state broadcasts arriving 100 ms apart forward only the first one.
     */
    private boolean started;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        //默认是打开的
        if ("0".equals(UnifiedConfigManager.getInstance(context).getConfig("OpenGameWlanCache", "1"))) {
            LogUtils.logWarning("GameWlanCacheReceiver", "onReceive, UnifiedConfig is 0, return");
            return;
        }
        if (!GameWlanCacheManager.isCacheAllowed(context)) {
            return;
        }
        String action = intent.getAction();
        LogUtils.logWarning("GameWlanCacheReceiver", "onReceive, intent action is " + action + "  " + Thread.currentThread().getName());
        if (isScreenOrNetworkAction(action)) {
            if (handler == null) {
                handler = new Handler();
            }
            LogUtils.logWarning("GameWlanCacheReceiver", "onReceive, isStarted " + started);
            if (started) {
                return;
            }
            // The reset is scheduled before the flag is set. Both happen on this thread, so the
            // runnable can only run after onReceive returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    started = false;
                }
            }, 500);
            started = true;
            startCacheService(context, intent);
        } else if (isStartAction(action)) {
            startCacheService(context, intent);
        } else {
            LogUtils.logWarning("GameWlanCacheReceiver", "onReceive,unknown action.");
        }
    }


    /**
     * App-defined start actions, sent directly or by an alarm. These are never throttled.
     */
    private boolean isStartAction(String action) {
        return "com.vivo.hybrid.action.ACTION_START_WLAN_CACHE".equals(action) || "com.vivo.hybrid.action.ACTION_WLAN_CACHE_BY_ALARM".equals(action);
    }
    private boolean isScreenOrNetworkAction(String action) {
        return Intent.ACTION_POWER_CONNECTED.equals(action)
                || Intent.ACTION_SCREEN_OFF.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action);
    }


    private void startCacheService(Context context, Intent intent) {
        LogUtils.logWarning("GameWlanCacheReceiver", "start WlanCacheService");
        try {
            // Retargets the received intent instead of building a new one, which keeps its action
            // for the service's CacheTask. Any exception from starting the service is logged and
            // swallowed.
            intent.setClass(context, GameWlanCacheService.class);
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.logError("GameWlanCacheReceiver", "startService error", e);
        }
    }
}
