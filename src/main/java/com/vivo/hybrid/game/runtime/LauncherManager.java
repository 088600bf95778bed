/*
 * Maps the current process to a launcher slot and runs launcher work on the database worker
 * thread. The process name is sorted into main, guard, plugin, game or other. For game processes,
 * its last character is read as a launcher id, which launch passes to the caller's LauncherClient
 * to pick the activity class. Activation and inactivation of a package go through Launcher. It
 * also resolves an app's ad origin, caching it with a timestamp and reusing the cached value for
 * three days when none is supplied.
 */
package com.vivo.hybrid.game.runtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Utility class for operations on launcher of minigame
 *
 */
public class LauncherManager {
    private static final String TAG = "LauncherManager";
    public static final String OTHER_PROCESS = "other_process";
    public static final String MAIN_PROCESS = "main_process";

    public static final String GAME_PROCESS = "game_process";
    public static final String GAME_PLUGIN_PROCESS = "game_plugin_process";
    public static final String GAME_GUARD_PROCESS = "game_guard_process";

    public static final String PROCESS_GAMEAL0 = "AL0";
    public static final String PROCESS_GAMEOS0 = "os0";
    public static final String PROCESS_GAMEOS1 = "os1";

    /**
     * Kept in insertion order. Duplicates are not rejected, and removeClient drops only the first
     * matching entry.
     */
    private static List<LauncherClient> sLauncherClients = new ArrayList<>();

    /**
     * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which fits in int before
     * widening to long.
     */
    private static final long AD_ORIGIN_VALID_TIME = 3 * 24 * 60 * 60 * 1000;

    /**
     * Add a launcherClient for operations on launcher of minigame
     */
    public static void addClient(LauncherClient launcher) {
        sLauncherClients.add(launcher);
    }

    /**
     * Remove a launcherClient from framework for operations on launcher of minigame
     */
    public static void removeClient(LauncherClient launcherClient) {
        sLauncherClients.remove(launcherClient);
    }

    /**
     * Start the activity launcher
     */
    public static void launch(LauncherClient launcherClient, final Context context, final Intent intent) {
        if (context == null) {
            return;
        }
        // The id lookup and the start both run on the worker thread, so launch returns before
        // anything starts. A process ending in Game3 gets id 3, which the client maps to a class
        // name. A name not ending in a digit yields -1, and nothing is launched.
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                int num = getCurrentLauncherId(context);
                if (num == -1) {
                    return;
                }
                intent.setClassName(context, launcherClient.getClassName(num));
                launcherClient.launch(context, intent);
            }
        });
    }

    /**
     * Activate the launcher of {@code pkg} in foreground mode.
     */
    public static void active(Context context, final String pkg, final int appType) {
        if (context == null) {
            return;
        }
        // Only the application context is captured by the task. A failed activation is logged, not
        // reported to the caller.
        final Context applicationContext = context.getApplicationContext();
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "active pkg:" + pkg);
                if (applicationContext != null && !Launcher.active(applicationContext, pkg, appType)) {
                    LogUtils.logWtf(TAG, "Finish activity for active failure");
                }
            }
        });
    }

    /**
     * Inactivate the launcher of {@code pkg} from foreground mode.
     */
    public static void inactive(Context context, final String pkg) {
        if (context == null) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                if (applicationContext == null) {
                    return;
                }
                LogUtils.logInfo(TAG, "inactive pkg:" + pkg);
                if (!Launcher.inactive(applicationContext, pkg)) {
                    LogUtils.logWtf(TAG, "Finish sub for inactive failure");
                }
            }
        });
    }

    public interface InactiveCallback {
        public void respond(boolean result);
    }

    /**
     * Hands the Launcher.inactive result to callback on the worker thread. If the application
     * context is null, the task returns early and callback is never called.
     */
    public static void inactive(Context context, final String pkg, final InactiveCallback callback) {
        if (context == null) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        WorkerThread.runDB(new Runnable() {
            @Override
            public void run() {
                if (applicationContext == null) {
                    return;
                }
                LogUtils.logInfo(TAG, "inactive pkg:" + pkg);
                boolean ret = Launcher.inactive(applicationContext, pkg);
                if (callback != null) {
                    callback.respond(ret);
                }
                if (!ret) {
                    LogUtils.logWtf(TAG, "Finish activity for inactive failure");
                }
            }
        });
    }

    /**
     * A game process returns its numeric id as text: a name ending in Game2 gives "2", and a
     * non-digit ending gives "-1". Plugin processes return AL0, os0 or os1 by suffix, and every
     * other case returns "0".
     */
    public static String getCurrentLauncherName(Context context) {

        String processName = ProcessUtils2.getCurrentProcessName();

        String processType = getCurrentProcessType(context);

        if (GAME_PROCESS.equals(processType)) {
            int num = getLauncherId(context, processName);
            return String.valueOf(num);

        } else if (GAME_PLUGIN_PROCESS.equals(processType)) {
            if (processName.endsWith("GameAL0")) {
                return PROCESS_GAMEAL0;

            } else if (processName.endsWith("Gameos0")) {
                return PROCESS_GAMEOS0;

            } else if (processName.endsWith("Gameos1")) {
                return PROCESS_GAMEOS1;
            }
        }
        return "0";
    }

    public static int getCurrentLauncherId(Context context) {
        String processName = ProcessUtils2.getCurrentProcessName();
        return getLauncherId(context, processName);
    }

    /**
     * The first matching check wins. GameGuard and the plugin markers are tested before the plain
     * Game marker because those names also contain Game. An empty name or any exception counts as
     * a game process.
     */
    public static String getCurrentProcessType(Context context) {
        String processName = ProcessUtils2.getCurrentProcessName();
        String processType = "";
        try {
            if (TextUtils.isEmpty(processName)) {
                processType = GAME_PROCESS;
            } else if (processName.equals(context.getPackageName())) {
                processType = MAIN_PROCESS;
            } else if (processName.contains("GameGuard")) {
                processType = GAME_GUARD_PROCESS;
            } else if (processName.contains("GameAL") || processName.contains("Gameos")) {
                processType = GAME_PLUGIN_PROCESS;
            } else if (processName.contains("Game")) {
                processType = GAME_PROCESS;
            } else {
                processType = OTHER_PROCESS;
            }
        } catch (Exception e) {
            processType = GAME_PROCESS;
            LogUtils.logError(TAG, "getCurrentProcessType failed.", e);
        }
        return processType;
    }

    /**
     * For example, id 2 gives the package name followed by :Game2. getLauncherId reads back only
     * the last character, so only ids 0 to 9 return intact.
     */
    public static String getLauncherProcessName(Context context, int id) {
        return context.getPackageName() + ":Game" + id;
    }

    /**
     * A last character that is not a digit leaves the result at -1.
     */
    private static int getLauncherId(Context context, String processName) {
        String num = processName.substring(processName.length() - 1);
        int n = -1;
        try {
            n = Integer.parseInt(num);
        } catch (Exception e) {
        }
        return n;
    }

    /**
     * getClassName turns a launcher id into the activity class that is set on the intent before
     * launch is called.
     */
    public interface LauncherClient {
        String getPackage(Intent intent);

        boolean respond(Intent intent);

        void launch(Context context, Intent intent);

        String getClassName(int launcherNum);
    }

    /**
     * 获取广告来源 from缓存或query中
     */
    public static String getAdOriginCompat(final String appId, Source source) {
        // An origin in the source's extras wins. Otherwise the origin query parameter of
        // cus_origin_uri inside the custom_params JSON is used.
        String adOrigin = "";
        try {
            if (source != null) {
                adOrigin = source.getExtra().get("ad_origin");
                String custom = source.getInternal().get("custom_params");
                if (TextUtils.isEmpty(adOrigin) && !TextUtils.isEmpty(custom)) {
                    adOrigin = Uri.parse(new JSONObject(custom).optString("cus_origin_uri"))
                            .getQueryParameter("origin");
                }
            }
            // A found origin is saved asynchronously as the write time, then the marker ad_origin,
            // then the origin, e.g. 1000ad_originabc. With no origin, the cached value is split on
            // the marker and used only if it gives exactly two parts and the current time is
            // before write time plus three days.
            if (!TextUtils.isEmpty(adOrigin)) {
                final String finalAdOrigin = adOrigin;
                WorkerThread.runMMKV(new Runnable() {
                    @Override
                    public void run() {
                        MMKVUtils.getInstance().setAdOrigin(appId, System.currentTimeMillis() + "ad_origin" + finalAdOrigin);
                    }
                });
            } else {
                String originDiskCache = MMKVUtils.getInstance().getAdOrigin(appId);
                if (!TextUtils.isEmpty(originDiskCache)) {
                    String[] originArr = originDiskCache.split("ad_origin");
                    if (originArr.length == 2) {
                        long expireTime = Long.parseLong(originArr[0]);
                        if (System.currentTimeMillis() < (expireTime + AD_ORIGIN_VALID_TIME)) {
                            adOrigin = originArr[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a non-numeric time leaves whatever origin was found so far,
            // possibly empty.
            e.printStackTrace();
        }
        return adOrigin;
    }
}
