/*
 * Keeps one process-wide on/off flag for the quick-app service and saves it in AppPrefs. Each
 * change is pushed out by writing a system property, broadcasting to the daemon service package,
 * and restarting or stopping UrlService. The first getInstance call fixes the application context;
 * when no state is saved yet, the switch opens and saves itself as on. Separately, the hidden and
 * overt checks read a JSON string array from ConfigManager2 and test whether it contains the given
 * type.
 */
package com.vivo.hybrid.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.urlserver.UrlService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Manager for hybrid service switch state.
 *
 * This class has two responsibilities:
 * 1.Sync state with com.vivo.daemonService.
 * 2.Check if switch is opened.
 */
public class QuickAppSwitch {
    private static QuickAppSwitch instance;
    private final Context context;
    private int retryCount = 0;
    /**
     * Declared volatile so that isEnabled sees writes made by setEnabled on other threads without
     * locking.
     */
    private volatile boolean enabled;

    private QuickAppSwitch(Context context) {
        this.context = context.getApplicationContext();
        int state = AppPrefs.getSwitchQuickAppService(this.context);
        // -1 means nothing is saved yet, so the daemon is opened and true is stored. Otherwise 1
        // means on and any other saved value means off.
        if (state == -1) {
            // no saved state yet, sync state and save prefs.
            openUrlDaemon();
            AppPrefs.setSwitchQuickAppService(this.context, true);
            this.enabled = true;
        } else {
            this.enabled = state == 1;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized QuickAppSwitch getInstance(Context context) {
        if (instance == null) {
            instance = new QuickAppSwitch(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void retryOpen() {
        if (retryCount < 3) {
            stopUrlDaemon();
            retryCount ++;
        }
    }

    public void setEnabled(boolean enabled) {
        // An unchanged value returns early, so a repeated call sends no broadcast and restarts no
        // service.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        // save to local
        AppPrefs.setSwitchQuickAppService(context, enabled);

        if (enabled) {
            openUrlDaemon();
        } else {
            stopUrlDaemon();
        }
    }

    private void stopUrlDaemon() {
        // Both the property value and the url_manager extra use 1 for stop and 2 for open.
        SystemPropertiesUtils.setProperty("persist.vivo.url_switch", "00000000_1");
        Intent intent = new Intent("com.vivo.daemonService.action.WEB_INTERCEPT_MANAGER");
        intent.setPackage("com.vivo.daemonService");
        intent.putExtra("url_manager", 1);
        context.sendBroadcast(intent); // send stop url to daemonService
        Logger.debug("QuickAppSwitchManager", "stopUrlDaemonService sendBroadcast");
        UrlService.stopUrlService(context);
    }

    private void openUrlDaemon() {
        SystemPropertiesUtils.setProperty("persist.vivo.url_switch", "00000000_2");
        Intent intent = new Intent("com.vivo.daemonService.action.WEB_INTERCEPT_MANAGER");
        intent.setPackage("com.vivo.daemonService");
        intent.putExtra("url_manager", 2);
        context.sendBroadcast(intent); // send open url to daemonService
        // Opening resets the retry counter, so retryOpen gets three attempts again after each
        // open.
        retryCount = 0;
        Logger.debug("QuickAppSwitchManager", "openUrlDaemonService sendBroadcast");
        UrlService.restartService(context);
    }

    public boolean isHiddenEnabled() {
        return isInSwitchList("hidden");
    }

    public boolean isOvertEnabled() {
        return isInSwitchList("overt");
    }

    private boolean isInSwitchList(String type) {
        try {
            String jsonStr = ConfigManager2.getInstance(context).getString("quickAppServiceSwitch");
            // A missing config defaults to ["hidden"], so isHiddenEnabled returns true and
            // isOvertEnabled returns false. An empty string skips parsing and returns false, and
            // malformed JSON is logged and returns false.
            if (jsonStr == null) {
                jsonStr = "[\"hidden\"]";
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (TextUtils.equals(jsonArray.getString(i), type)) {
                        return true;
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error("QuickAppSwitchManager", "parse config fail");
        }
        return false;
    }
}
