/*
 * Keeps the state of a Wi-Fi game caching task in the default SharedPreferences and starts or
 * stops that task. scheduleCache stores a future deadline and sets the enable flag on the main
 * thread. It then calls resumeCache, which checks both values, registers a broadcast receiver once
 * and calls startWlanCache. startWlanCache either sends the start broadcast or, after ten failed
 * runs, turns the task off and reports. getSavedRpkJson and getSavedRpkList read the stored server
 * game list and keep only games that have a local cache. Static helpers check permissions and
 * whether battery, network, lock state and free storage allow caching.
 */
package com.vivo.hybrid.qgame.cache;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameWlanCacheManager {
    /**
     * Singleton created by getInstance. context and preferences are static and shared with the
     * main-thread task that scheduleCache posts, and that task replaces context.
     */
    private static GameWlanCacheManager instance = null;
    private static Context context = null;
    private static SharedPreferences preferences = null;
    private static final List<String> requiredPermissions = Arrays.asList("android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
    /**
     * Counts failed cache runs that reach startWlanCache with type 2. Reaching 10 turns the task
     * off, and scheduleCache resets the count only when the flag was not already 1.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);
    /**
     * Stops registerCacheReceiver from registering a second receiver on this instance.
     */
    private boolean cacheReceiverRegistered;

    public GameWlanCacheManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. context and
     * preferences are filled lazily and stay null if the application is not yet available.
     */
    public static synchronized GameWlanCacheManager getInstance() {
        if (instance == null) {
            instance = new GameWlanCacheManager();
        }

        if (context == null) {
            context = HybridContext.getApplication();
        }

        if (preferences == null && context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return instance;
    }

    /**
     * Types 0 to 5 pick patterns that range from a full date with milliseconds down to the year
     * alone; for example, type 4 shows only month and day. Any other type leaves format null and
     * returns an empty string.
     */
    public static String formatTime(long timestamp, int type) {
        SimpleDateFormat format = null;
        switch(type) {
            case 0:
                format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss:SSS");
                break;
            case 1:
                format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                break;
            case 2:
                format = new SimpleDateFormat("yyyy年MM月dd日");
                break;
            case 3:
                format = new SimpleDateFormat("MM月dd日 HH:mm");
                break;
            case 4:
                format = new SimpleDateFormat("MM月dd日");
                break;
            case 5:
                format = new SimpleDateFormat("yyyy年");
        }

        Date date = new Date(timestamp);
        return format != null ? format.format(date) : "";
    }

    /**
     * Falls back to the runtime delegate's context when getInstance found no application. It
     * stores both values in the static fields so that later calls skip this step.
     */
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        } else {
            if (RuntimeApplicationDelegate.getInstance().getContext() != null) {
                context = RuntimeApplicationDelegate.getInstance().getContext();
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }

            return preferences;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get that follows sees the new value.
     */
    public void putString(String key, String value) {
        if (this.getPreferences() == null) {
            return;
        }

        this.getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Without preferences this returns an empty string rather than defValue; getLong and getInt
     * likewise return 0.
     */
    public String getString(String key, String defValue) {
        if (this.getPreferences() == null) {
            return "";
        }

        return this.getPreferences().getString(key, defValue);
    }

    public void putLong(String key, long value) {
        if (this.getPreferences() == null) {
            return;
        }

        this.getPreferences().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        if (this.getPreferences() == null) {
            return 0L;
        }

        return this.getPreferences().getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        if (this.getPreferences() == null) {
            return;
        }

        this.getPreferences().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        if (this.getPreferences() == null) {
            return 0;
        }

        return this.getPreferences().getInt(key, defValue);
    }

    /**
     * Returns false if deadline equals the stored one or is not in the future. Otherwise it
     * returns true at once, before the posted task has stored anything.
     */
    public boolean scheduleCache(final long deadline) {
        if (deadline == this.getLong("prefs.wlan_cache_deadline", 0L)) {
            LogUtils.logInfo("GameWlanCacheManager", "doCache deadline is same = " + deadline);
            return false;
        } else {
            LogUtils.logWarning("GameWlanCacheManager", "doCache deadline = " + formatTime(deadline, 0));
            if (deadline <= System.currentTimeMillis()) {
                LogUtils.logInfo("GameWlanCacheManager", "deadline invalid");
                return false;
            } else {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Context is read again here because the task runs later on the main
                        // thread; with no context, nothing is stored.
                        context = RuntimeApplicationDelegate.getInstance().getContext();
                        if (GameWlanCacheManager.context == null) {
                            return;
                        }

                        // A flag other than 1 means a new task, so the start event is reported and
                        // the failure count left by an earlier task is cleared.
                        if (GameWlanCacheManager.this.getInt("prefs.wlan_cache_flag", 0) != 1) {
                            GameReportHelper.reportSingle(context, "00015|068", null, true);
                            GameWlanCacheManager.this.errorCount.set(0);
                        }

                        // Deadline and flag are stored before resumeCache runs, because
                        // resumeCache rejects the run unless the flag is 1 and the deadline is
                        // still ahead.
                        GameWlanCacheManager.this.putLong("prefs.wlan_cache_deadline", deadline);
                        GameWlanCacheManager.this.putInt("prefs.wlan_cache_flag", 1);
                        GameWlanCacheManager.this.resumeCache();
                    }
                });
                return true;
            }
        }
    }

    /**
     * Can also be called on its own to restart a task saved in preferences. Returns true only
     * after it has registered the receiver and requested a start.
     */
    public boolean resumeCache() {
        LogUtils.logWarning("GameWlanCacheManager", "init");
        if (this.getInt("prefs.wlan_cache_flag", 0) != 1) {
            LogUtils.logInfo("GameWlanCacheManager", "cacheStart failed , because flag");
            return false;
        } else {
            long deadline = this.getLong("prefs.wlan_cache_deadline", 0L);
            if (deadline <= System.currentTimeMillis()) {
                LogUtils.logInfo("GameWlanCacheManager", "cacheStart failed , because deadline " + deadline);
                // An expired deadline is reset to 0 but the flag stays 1, so later calls keep
                // failing here until scheduleCache stores a new deadline.
                this.putLong("prefs.wlan_cache_deadline", 0L);
                return false;
            } else {
                this.registerCacheReceiver();
                this.startWlanCache(0);
                return true;
            }
        }
    }

    /**
     * Registration needs a context; without one the flag stays false, so a later call can try
     * again.
     */
    public void registerCacheReceiver() {
        if (!this.cacheReceiverRegistered && context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.vivo.hybrid.action.ACTION_START_WLAN_CACHE");
            filter.addAction("com.vivo.hybrid.action.ACTION_WLAN_CACHE_BY_ALARM");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            context.registerReceiver(new GameWlanCacheReceiver(), filter);
            this.cacheReceiverRegistered = true;
        }

    }

    /**
     * Type 2 records one failure, and other types only reach the shutdown check. Example: with
     * nine failures and the flag at 1, a type 2 call raises the count to ten and shuts the task
     * down instead of broadcasting.
     */
    public void startWlanCache(int type) {
        if (context == null) {
            return;
        }

        if (type == 2) {
            this.errorCount.incrementAndGet();
        }

        // The flag test means the shutdown happens once. When the flag is already 0 and the count
        // is still 10 or more, calls fall through to sending the start broadcast.
        if (this.errorCount.get() >= 10 && this.getInt("prefs.wlan_cache_flag", 0) == 1) {
            LogUtils.logInfo("GameWlanCacheManager", "startWlanCache max error task");
            // Shutdown order: tell listeners that caching stopped, clear the flag, the deadline
            // and the stored server list, then report the games that still have a local cache.
            this.sendCacheStatusBroadcast(false);
            this.putInt("prefs.wlan_cache_flag", 0);
            this.putLong("prefs.wlan_cache_deadline", 0L);
            this.putString("prefs.wlan_cache_server_list", "");
            List<String> savedGameInfoList = this.getSavedRpkList();
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("game_cnt", String.valueOf(savedGameInfoList.size()));
            params.put("pkgname_list", joinPackageNames(savedGameInfoList));
            GameReportHelper.reportSingle(context, "00017|068", params, true);
        } else {
            LogUtils.logInfo("GameWlanCacheManager", "startWlanCache by broadcast");
            // The receiver registered in registerCacheReceiver listens for this action.
            Intent intent = new Intent("com.vivo.hybrid.action.ACTION_START_WLAN_CACHE");
            context.sendBroadcast(intent);
        }

    }

    /**
     * Returns a JSON array string with package_name, app_name and app_icon for each listed game
     * that has a cached AppInfo. It returns an empty string when there is no context, and an empty
     * array when no game qualifies.
     */
    public String getSavedRpkJson() {
        LogUtils.logWarning("GameWlanCacheManager", "getSavedRpkList() ");
        if (context == null) {
            return "";
        }

        JSONArray savedGameInfoList = new JSONArray();
        String contentJson = getInstance().getString("prefs.wlan_cache_server_list", "");
        ArrayList<WlanCacheGameInfo> contentList = new ArrayList();
        if (!android.text.TextUtils.isEmpty(contentJson)) {
            WlanCacheListParser parser = new WlanCacheListParser();

            try {
                // Parsing a non-empty data array also writes the list back to preferences. A
                // missing data key or bad JSON clears the stored list and leaves contentList
                // empty.
                contentList = parser.parseJsonObject(new JSONObject(contentJson));
            } catch (JSONException e) {
                LogUtils.logWtf("GameWlanCacheManager", "parse wlancachelist error" + e);
                getInstance().putString("prefs.wlan_cache_server_list", "");
            }
        }

        List<String> packageNameList = new ArrayList();
        Iterator<WlanCacheGameInfo> iterator = contentList.iterator();

        while(iterator.hasNext()) {
            WlanCacheGameInfo info = iterator.next();
            if (info != null && !android.text.TextUtils.isEmpty(info.getPackageName())) {
                LogUtils.logWarning("GameWlanCacheManager", "WlanCacheGameInfo() -- info.getPackage_name(): " + info.getPackageName());
                AppInfo appInfo = null;
                Cache cache = CacheStorage.getInstance(context).getCache(info.getPackageName());
                if (cache != null) {
                    LogUtils.logInfo("GameWlanCacheManager", "cache != null ");
                    appInfo = cache.getAppInfo();
                }

                if (appInfo == null) {
                    LogUtils.logInfo("GameWlanCacheManager", "appInfo == null ");
                } else {
                    LogUtils.logInfo("GameWlanCacheManager", "appInfo != null " + appInfo.getIcon());
                    // The icon comes from the locally cached app info, and the name comes from the
                    // server list entry.
                    JSONObject gameInfo = WlanCacheGameInfo.buildGameInfoJson(info.getPackageName(), appInfo.getIcon(), info.getGameName());
                    if (gameInfo != null) {
                        savedGameInfoList.put(gameInfo);
                        packageNameList.add(info.getPackageName());
                    }
                }
            }
        }

        LogUtils.logInfo("GameWlanCacheManager", "savedGameInfoList.toString() " + savedGameInfoList.toString());
        // Reading the list while a task is scheduled ends that task's deadline and reports the
        // games found; the flag is left at 1. As a result, the report is sent at most once per
        // stored deadline.
        if (this.getLong("prefs.wlan_cache_deadline", 0L) != 0L && this.getInt("prefs.wlan_cache_flag", 0) == 1) {
            getInstance().putLong("prefs.wlan_cache_deadline", 0L);
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("game_cnt", String.valueOf(packageNameList.size()));
            params.put("pkgname_list", joinPackageNames(packageNameList));
            GameReportHelper.reportSingle(context, "00017|068", params, true);
        }

        return savedGameInfoList.toString();
    }

    /**
     * Parses and filters the same way as getSavedRpkJson, including clearing a stored list that
     * cannot be parsed. It returns only package names, sends no report and leaves the deadline
     * unchanged; the list is empty when there is no context.
     */
    public List<String> getSavedRpkList() {
        LogUtils.logWarning("GameWlanCacheManager", "getSavedRpkList() ");
        List<String> packageNameList = new ArrayList();
        if (context == null) {
            return packageNameList;
        } else {
            JSONArray savedGameInfoList = new JSONArray();
            String contentJson = getInstance().getString("prefs.wlan_cache_server_list", "");
            ArrayList<WlanCacheGameInfo> contentList = new ArrayList();
            if (!android.text.TextUtils.isEmpty(contentJson)) {
                WlanCacheListParser parser = new WlanCacheListParser();

                try {
                    contentList = parser.parseJsonObject(new JSONObject(contentJson));
                } catch (JSONException e) {
                    LogUtils.logWtf("GameWlanCacheManager", "parse wlancachelist error" + e);
                    getInstance().putString("prefs.wlan_cache_server_list", "");
                }
            }

            Iterator<WlanCacheGameInfo> iterator = contentList.iterator();

            while(iterator.hasNext()) {
                WlanCacheGameInfo info = iterator.next();
                if (info != null && !android.text.TextUtils.isEmpty(info.getPackageName())) {
                    LogUtils.logWarning("GameWlanCacheManager", "WlanCacheGameInfo() -- info.getPackage_name(): " + info.getPackageName());
                    AppInfo appInfo = null;
                    Cache cache = CacheStorage.getInstance(context).getCache(info.getPackageName());
                    if (cache != null) {
                        LogUtils.logInfo("GameWlanCacheManager", "cache != null ");
                        appInfo = cache.getAppInfo();
                    }

                    if (appInfo == null) {
                        LogUtils.logInfo("GameWlanCacheManager", "appInfo == null ");
                    } else {
                        packageNameList.add(info.getPackageName());
                    }
                }
            }

            LogUtils.logInfo("GameWlanCacheManager", "savedGameInfoList.toString() " + savedGameInfoList.toString());
            return packageNameList;
        }
    }

    /**
     * Status is sent as 1 for true and 0 for false, with type fixed at 1.
     */
    public void sendCacheStatusBroadcast(boolean status) {
        if (context == null) {
            return;
        }

        LogUtils.logWarning("GameWlanCacheManager", "sendBroadcast BROADCAST_CACHE_STATUS " + status);
        Intent intent = new Intent();
        intent.setAction("com.vivo.hybrid.action.BROADCAST_CACHE_STATUS");
        intent.putExtra("status", status ? 1 : 0);
        intent.putExtra("type", 1);
        context.sendBroadcast(intent);
    }

    /**
     * Runtime permissions exist only from Android M, so older versions return true. Otherwise it
     * stops at the first of the three permissions whose state is not 0, which means granted.
     */
    public static boolean hasRequiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Iterator<String> iterator = requiredPermissions.iterator();

            while(iterator.hasNext()) {
                String permission = iterator.next();
                int permissionState = ContextCompat.checkSelfPermission(context, permission);
                if (permissionState != 0) {
                    LogUtils.logWarning("GameWlanCacheManager", "kill self process, has not get permission:" + permission);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * All four checks run before the result is combined, so each one is logged. Caching is allowed
     * only when the battery level is above 30, the network type is 2, the keyguard is locked and
     * more than 500 MB is free.
     */
    public static boolean isCacheAllowed(Context context) {
        boolean isBatteryEnough = isBatteryEnough(context);
        boolean isWifiConnected = isWifiConnected(context);
        boolean isKeyguardLocked = isScreenLocked(context);
        boolean isSystemStorageEnough = isStorageEnough();
        LogUtils.logInfo("GameWlanCacheManager", "\nisKeyguardLocked() is " + isKeyguardLocked + "\nisWifiConnected is " + isWifiConnected + "\nisSystemStorageEnough is " + isSystemStorageEnough + "\nmIsBatteryEnough " + isBatteryEnough);
        return isBatteryEnough && isWifiConnected && isKeyguardLocked && isSystemStorageEnough;
    }

    public static boolean isStorageEnough() {
        // A missing path or a StatFs failure gives 0, which counts as not enough. The limit
        // 524288000 equals 500 × 1024 × 1024 bytes, and the free size must be strictly greater.
        long availaleSize = StorageManagerWrapper.getAvailableSize(Environment.getDataDirectory().getPath());
        // 500 MB
        long needSzie = 524288000L;
        return availaleSize > needSzie;
    }

    public static boolean isScreenLocked(Context context) {
        // Above API 15 the keyguard state is used; older versions treat a screen that is off as
        // locked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            KeyguardManager km = (KeyguardManager)context.getSystemService("keyguard");
            return km.isKeyguardLocked();
        } else {
            PowerManager pm = (PowerManager)context.getSystemService("power");
            return !pm.isScreenOn();
        }
    }

    public static boolean isWifiConnected(Context context) {
        return DeviceInfo.getNetworkType(context) == 2;
    }

    public static boolean isBatteryEnough(Context context) {
        // Passing a null receiver only returns the last sticky battery broadcast and registers
        // nothing. With no broadcast, level is 0 and the check fails.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int level = intent != null ? intent.getIntExtra("level", 0) : 0;
        // The raw level extra is compared with 30, so 31 passes and 30 does not.
        return level > 30;
    }

    /**
     * Each name is followed by an ampersand, so [a, b] gives a&b& and an empty list gives an empty
     * string.
     */
    public static String joinPackageNames(List<String> packageNameList) {
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < packageNameList.size(); ++i) {
            buffer.append(packageNameList.get(i));
            buffer.append("&");
        }

        return buffer.toString();
    }
}
