/*
 * Merges configuration from several sources into two in-memory maps and answers typed lookups over
 * them. The constructor queues background tasks. They fill localConfigs from a launch loader plus
 * either a bundled asset or rows of a content-provider table, and they fill remoteConfigs from a
 * unified configuration provider. A content observer and a broadcast receiver queue reloads when
 * either source changes. Every getter goes through getRawValue, which prefers the map whose
 * settings version is higher and falls back to the other, then coerces the raw object to the
 * requested type or returns the caller's default. Other public parse methods take a server
 * response and write selected settings into localConfigs or into app preferences.
 */
package com.vivo.hybrid.common;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.filter.BlackItem;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.common.webview.WebviewConfigManager;
import com.vivo.hybrid.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云控配置管理：合并本地数据库/内置配置与统一配置接口中的配置项
 */
public class ConfigManager2 {

    /**
     * Table that loadLocalConfig queries for its dataKey rows; the constructor also watches this
     * URI for changes.
     */
    public static final Uri hybridDataUri = Uri.parse("content://com.vivo.hybrid.hybridData/datas");
    /**
     * Unified configuration provider queried by loadRemoteConfig on devices below Android P.
     */
    private static final Uri daemonConfigUri = Uri.parse("content://com.vivo.daemonservice.unifiedconfigprovider/configs");
    /**
     * Provider queried by loadRemoteConfig from Android P upward; the choice depends only on
     * Build.VERSION.SDK_INT.
     */
    private static final Uri abeConfigUri = Uri.parse("content://com.vivo.abe.unifiedconfig.provider/configs");
    /**
     * Lazily created singleton; only getInstance writes it, under the class lock.
     */
    private static ConfigManager2 instance;
    /**
     * 启动配置与数据库配置均已加载，初始化完成
     */
    private volatile boolean initialized = false;
    /**
     * 操作数据库并读取的配置初始化完成
     */
    private volatile boolean configLoaded = false;
    /**
     * 启动配置已加载
     */
    private volatile boolean launchLoaded = false;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep a shorter-lived component such as an Activity alive.
     */
    private Context context;
    /**
     * Main-looper handler on which the content observer's onChange is delivered.
     */
    private Handler handler;
    /**
     * Written by LaunchConfigLoader, by the local table or asset parse and by
     * parseWebInterceptSettings. Inside this class every read and merge locks the map itself. New
     * loads merge with putAll, so a key dropped from a newer document keeps its older value.
     */
    private final HashMap<String, Object> localConfigs = new HashMap<>();
    /**
     * Holds only the six keys returned by parseBlobConfig. It is merged under its own lock,
     * separately from localConfigs.
     */
    private final HashMap<String, Object> remoteConfigs = new HashMap<>();

    /**
     * localVersion and remoteVersion come from the "settings.version" field of each source.
     * getRawValue compares them on every lookup; both start at 0, so local wins until a higher
     * remote version arrives.
     */
    private volatile long localVersion = 0;
    private volatile long remoteVersion = 0;
    /**
     * Elapsed-realtime stamp taken at construction; it is the base for timeInited and
     * processCreateToNowTime in the reports.
     */
    private volatile long startTime = 0;
    /**
     * Elapsed-realtime stamp of the first completed launch load; it stays 0 before that.
     */
    private volatile long launchLoadedTime = 0;

    // 记录加载耗时
    private volatile long launchLoadSpend = 0;
    /**
     * configLoadSpend and abeLoadSpend are set by the LOAD_LOCAL_REMOTE task from the millisecond
     * durations returned by loadLocalConfig and loadRemoteConfig.
     */
    private volatile long configLoadSpend = 0;
    private volatile long abeLoadSpend = 0;

    private ConfigManager2(Context context) {
        // Captured before any task is queued, so the measured init span includes the time tasks
        // wait in the executor.
        startTime = SystemClock.elapsedRealtime();
        this.context = context.getApplicationContext();

        // AsyncTask.execute queues on the shared serial executor, so the launch load finishes
        // before the local-plus-remote load starts. Both tasks run off the main thread and set the
        // flags that make isInitialized true.
        new ConfigLoadTask().execute(ConfigLoadTask.LOAD_LAUNCH);
        new ConfigLoadTask().execute(ConfigLoadTask.LOAD_LOCAL_REMOTE);

        // The handler is built after the tasks are queued. Observer callbacks run on the main
        // thread but only queue a LOAD_LOCAL task, so no database work happens there.
        handler = new Handler(this.context.getMainLooper());
        // With notifyForDescendants false, only notifications for exactly this URI trigger a
        // reload.
        this.context.getContentResolver().registerContentObserver(hybridDataUri, false, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Re-reads the local sources and merges them over the existing map. The remote map
                // and the timing fields are not touched.
                new ConfigLoadTask().execute(ConfigLoadTask.LOAD_LOCAL);
            }

        });

        // Only the update-finished action of the unified configuration service is registered; the
        // receiver checks that same string again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_HybridPlatform");
        // Registered on the application context, so the receiver lives as long as the process.
        this.context.registerReceiver(new ConfigUpdateReceiver(), filter);
    }

    /**
     * The synchronized static method ensures only one instance is built even under concurrent
     * first calls. The context passed on the first call is the one used; contexts passed later are
     * ignored.
     */
    public synchronized static ConfigManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager2(context);
        }
        return instance;
    }

    public boolean isInitialized() {
        // Becomes true only inside reportTimeInfo, once both the launch load and the combined
        // local-plus-remote load have run.
        return initialized;
    }

    public boolean isLaunchLoaded() {
        // Set once by the first LOAD_LAUNCH task and never reset.
        return launchLoaded;
    }

    public long getLaunchLoadedTime() {
        return launchLoadedTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLaunchLoadSpend() {
        // Duration reported by LaunchConfigLoader.loadConfig on the first launch load; 0 before
        // then.
        return launchLoadSpend;
    }

    public void updateLocalVersion(JSONObject object) {
        // Only a "settings" object changes the version. When settings exists but has no "version",
        // localVersion becomes 0, and local then wins only while remoteVersion is also 0.
        JSONObject jsonSettings = object.optJSONObject("settings");
        if (jsonSettings != null) {
            localVersion = jsonSettings.optLong("version", 0);
        }
    }

    public Long getLocalVersion() {
        return localVersion;
    }

    /**
     * Returns the milliseconds spent, which the combined load stores as configLoadSpend and a
     * plain LOAD_LOCAL task ignores. Parse results are merged into localConfigs, and a null result
     * leaves the map as it was.
     */
    private long loadLocalConfig() {
        long startTime = SystemClock.elapsedRealtime();

        Cursor cursor = null;
        try {
            // 使用assets中内置的配置，否则从数据库读取
            if (NetDataLoader.isInternetAllowed(context)) {
                // A null cursor tells parseCursorConfig to read config.json from assets, with a
                // dataTime of 0.
                Map<String, Object> configMap = parseCursorConfig(null);
                if (configMap != null) {
                    synchronized (localConfigs) {
                        localConfigs.putAll(configMap);
                        Logger.debug("ConfigManager", "use local config " + localConfigs.size());
                    }
                }
            } else {
                // Each matching row holds its own JSON document in its data column. Rows are
                // merged in cursor order, so a key that appears in two rows takes the value from
                // the later row.
                cursor = context.getContentResolver().query(hybridDataUri, null, "dataKey=? OR dataKey=? OR dataKey=? OR dataKey=?",
                        new String[] { "black_list", "engineConfig", "url_black_list", "adRecommLocal" }, null);
                // A null cursor from query is handled like an empty result, and nothing is merged.
                while (cursor != null && cursor.moveToNext()) {
                    Map<String, Object> configMap = parseCursorConfig(cursor);
                    if (configMap != null) {
                        synchronized (localConfigs) {
                            localConfigs.putAll(configMap);
                        }
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a row fails to parse and the
            // exception propagates to the task.
            if (cursor != null) {
                cursor.close();
            }
        }

        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Returns the milliseconds spent, whether or not the query succeeded. Every failure is logged
     * and leaves remoteConfigs unchanged, so lookups keep using whatever was merged before.
     */
    private long loadRemoteConfig() {
        long startTime = SystemClock.elapsedRealtime();

        Cursor cursor = null;
        ContentProviderClient client = null;
        try {

            // These values go in as selection arguments with a null selection; how they are
            // matched is up to the provider.
            String[] selectArgs = new String[] { "HybridPlatform", "1", "1.0", "push_configs" };
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? abeConfigUri : daemonConfigUri;

            // An unstable client means the death of the provider's process surfaces as an
            // exception in this process instead of also killing it. The outer catch handles that
            // case.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                Logger.debug("ConfigManager", "调用统一配置接口失败1");
                // Early return when the provider cannot be reached; the finally block has nothing
                // to release because client is null.
                return SystemClock.elapsedRealtime() - startTime;
            }

            try {
                cursor = client.query(uri, null, null, selectArgs, null);
                if (cursor != null) {
                    // Only the first row is parsed, and it is read only when getCount reports
                    // data.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        // Parsing also updates remoteVersion as a side effect, before the returned
                        // map is merged.
                        Map<String, Object> configMap = parseBlobConfig(cursor);
                        if (configMap != null) {
                            synchronized (remoteConfigs) {
                                remoteConfigs.putAll(configMap);
                            }
                        }
                    } else {
                        Logger.debug("ConfigManager", "no data!");
                    }
                } else {
                    Logger.debug("ConfigManager", "cursor is null, lock failed, continue checking for update!");
                }
            } catch (Exception e) {
                Logger.debug("ConfigManager", "open database error!");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.debug("ConfigManager", "调用统一配置接口失败2");
        } finally {
            if (client != null) {
                // ContentProviderClient.close exists from API 24 (N); older releases only offer
                // release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }
        }
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Writes the three URL strings and three switches straight into localConfigs, using the same
     * defaults as parseCursorConfig. A null or settings-less response only logs an error, and a
     * non-object "settings" is caught as JSONException.
     */
    public void parseWebInterceptSettings(JSONObject respJson) {
        try {
            if (respJson != null && respJson.has("settings")) {
                JSONObject settings = respJson.getJSONObject("settings");
                synchronized (localConfigs) {
                    // The default strings match those in parseCursorConfig and parseBlobConfig, so
                    // an absent key gives the same value whichever source answers.
                    String webInterceptUrl = settings.optString("webInterceptUrl", "webintercept.example");
                    localConfigs.put("webInterceptUrl", webInterceptUrl);
                    String webInterceptUrlIP = settings.optString("webInterceptUrlIP", "webintercept.example|127.168.123.234");
                    localConfigs.put("webInterceptUrlIP", webInterceptUrlIP);
                    String urlRedirectionDomain = settings.optString("urlRedirectionDomain", "v2.webintercept.example|203.0.113.7");
                    localConfigs.put("urlRedirectionDomain", urlRedirectionDomain);
                    boolean urlServiceEnable = settings.optBoolean("urlServiceEnable", true);
                    localConfigs.put("urlServiceEnable", urlServiceEnable);
                    boolean hybridSocketEnable = settings.optBoolean("hybridSocketEnable", true);
                    localConfigs.put("hybridSocketEnable", hybridSocketEnable);
                    boolean hybridFocusEnable = settings.optBoolean("hybridFocusEnable", true);
                    localConfigs.put("hybridFocusEnable", hybridFocusEnable);
                }
            } else {
                Logger.error("ConfigManager", "Do not contains settings.");
            }
        } catch (JSONException e) {
            Logger.error("ConfigManager", "parse web intercept url fail", e);
        }
    }

    /**
     * 解析配置数据
     *
     * @param cursor 查询指针, 如果为null 则从asset 中加载数据
     */
    private Map<String, Object> parseCursorConfig(Cursor cursor) {
        // Returns null when the text is empty or is not a JSON object. Otherwise it returns a new
        // map holding keys only for the sections present in the document. Parsing also has side
        // effects: it updates WebviewConfigManager and localVersion before the caller merges
        // anything.
        String dataJson;
        long dataTime;
        if (cursor != null) {
            // Reads the current row, so the caller must already have moved the cursor onto a valid
            // row.
            dataJson = cursor.getString(cursor.getColumnIndex("data"));
            dataTime = cursor.getLong(cursor.getColumnIndex("dataTime"));
        } else {
            dataJson = readAssetConfig(context);
            // The asset has no timestamp, so 0 is recorded as last_blacklist_time and
            // last_config_time when it is the source.
            dataTime = 0;
        }
        JSONObject dataObj = null;
        // An empty string and malformed JSON both end as a null dataObj and a null result.
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                dataObj = new JSONObject(dataJson);
            } catch (JSONException e) {
                // 格式错误时按无数据处理
            }
        }
        if (dataObj == null) {
            return null;
        }

        Map<String, Object> config = new HashMap<>();
        // The "resources" array becomes a List of BlackItem, skipping entries for which
        // BlackItem.parse returns null. last_blacklist_time is written whenever the key exists,
        // even for an empty array.
        if (dataObj.has("resources")) {
            try {
                JSONArray blackListArray = dataObj.optJSONArray("resources");
                if (blackListArray != null && blackListArray.length() > 0) {
                    List<BlackItem> blacks = new ArrayList<>();
                    for (int i = 0; i < blackListArray.length(); i++) {
                        // getJSONObject throws on a non-object element; the catch then drops the
                        // whole list and last_blacklist_time.
                        BlackItem item = BlackItem.parse(blackListArray.getJSONObject(i));
                        if (item != null) {
                            blacks.add(item);
                        }
                    }
                    config.put("resources", blacks);
                } else {
                    config.remove("resources");
                }
                config.put("last_blacklist_time", dataTime);
            } catch (JSONException e) {
                // 解析失败时忽略资源列表
            }
        }

        // The array is kept as raw JSON, and only when it has at least one element.
        if (dataObj.has("popupWindowBlacklist")) {
            JSONArray popupWindowBlacklistArray = dataObj.optJSONArray("popupWindowBlacklist");
            if (popupWindowBlacklistArray != null && popupWindowBlacklistArray.length() > 0) {
                config.put("popupWindowBlacklist", popupWindowBlacklistArray);
            } else {
                config.remove("popupWindowBlacklist");
            }
        }

        // A webviewSettings object is pushed into WebviewConfigManager during parsing. If the key
        // is present but not an object, that manager is cleared.
        if (dataObj.has("webviewSettings")) {
            JSONObject webviewObj = dataObj.optJSONObject("webviewSettings");
            if (webviewObj != null) {
                config.put("webviewSettings", webviewObj);
                WebviewConfigManager.getInstance().updateConfig(webviewObj);
            } else {
                config.remove("webviewSettings");
                WebviewConfigManager.getInstance().clear();
            }
        }

        // Runs for every parsed document. With several table rows, the last row that has a
        // settings object decides localVersion; rows without one leave it as it was.
        updateLocalVersion(dataObj);

        // Every setting below is read with an optX call and a default, so keys absent from the
        // document are still stored with their defaults. For arrays and objects, a missing value
        // stores null. getRawValue treats null as absent and falls back to the other map.
        if (dataObj.has("settings")) {
            try {
                JSONObject settings = dataObj.getJSONObject("settings");
                config.put("usingOldLaunch", settings.optBoolean("usingOldLaunch", false));
                config.put("iframeEnableUrlProduct", settings.optBoolean("iframeEnableUrlProduct", false));
                config.put("iframeEnableGlobalEvent", settings.optBoolean("iframeEnableGlobalEvent", false));
                config.put("signTokenVerifySwitch", settings.optBoolean("signTokenVerifySwitch", true));
                config.put("iframeEnableFrequency", settings.optBoolean("iframeEnableFrequency", false));
                config.put("iframeEnableUrlBgCtrl", settings.optBoolean("iframeEnableUrlBgCtrl", false));
                config.put("iframeEnableRpkSource", settings.optBoolean("iframeEnableRpkSource", true));
                config.put("enableUrlBackgroundBlocker", settings.optBoolean("enableUrlBackgroundBlocker", true));
                config.put("iframeEnableUrlBackgroundBlocker", settings.optBoolean("iframeEnableUrlBackgroundBlocker", true));
                config.put("deeplinkEnableGlobalEvent", settings.optBoolean("deeplinkEnableGlobalEvent", false));
                // Stored as a Double. The default 40 is written as 40d so getDouble returns it
                // without conversion.
                config.put("powerThreshold", settings.optDouble("powerThreshold", 40d));
                config.put("resident", settings.optBoolean("resident", true));
                config.put("wxAppPay", settings.optBoolean("wxAppPay", true));
                config.put("wxH5Pay", settings.optBoolean("wxH5Pay", true));
                config.put("webInterceptUrl", settings.optString("webInterceptUrl", "webintercept.example"));
                config.put("webInterceptUrlIP", settings.optString("webInterceptUrlIP", "webintercept.example|127.168.123.234"));
                config.put("urlRedirectionDomain", settings.optString("urlRedirectionDomain", "v2.webintercept.example|203.0.113.7"));
                boolean urlServiceEnable = settings.optBoolean("urlServiceEnable", true);
                config.put("urlServiceEnable", urlServiceEnable);
                boolean hybridSocketEnable = settings.optBoolean("hybridSocketEnable", true);
                config.put("hybridSocketEnable", hybridSocketEnable);
                boolean hybridFocusEnable = settings.optBoolean("hybridFocusEnable", true);
                config.put("hybridFocusEnable", hybridFocusEnable);
                config.put("shortcutCount", settings.optInt("shortcutCount", 10));
                config.put("floatwin", settings.optBoolean("floatwin", true));
                // Minutes converted to milliseconds: the default 1440 gives 1440 × 60000 =
                // 86,400,000 ms. Because 60000L is a long, the product is computed in long and
                // cannot overflow int.
                config.put("interval", settings.optInt("interval", 1440) * 60000L);
                // Same minutes-to-milliseconds conversion: 240 × 60000 = 14,400,000 ms.
                config.put("ckInterval", settings.optInt("ckInterval", 240) * 60000L);
                config.put("pushEngineMinVersion", settings.optInt("pushEngineMinVersion", 10530300));
                config.put("pushRomBlacklist", settings.optJSONArray("pushRomBlacklist"));
                config.put("pushProductBlacklist", settings.optJSONArray("pushProductBlacklist"));
                config.put("networkType", settings.optInt("networkType", 2));
                config.put("updateCheckReportSwitch", settings.optBoolean("updateCheckReportSwitch", false));
                config.put("updateCheckTrafficSize", settings.optInt("updateCheckTrafficSize", 0));
                config.put("salt", settings.optInt("salt", 5));
                // The default Integer.MAX_VALUE is stored whenever the server omits the key.
                config.put("networkReportType", settings.optInt("networkReportType", Integer.MAX_VALUE));
                config.put("networkReportState", settings.optInt("networkReportState", 3));
                config.put("forceCheckStepDay", settings.optInt("forceCheckStepDay", 1));
                config.put("rpkCheckPagination", settings.optInt("rpkCheckPagination", 100));
                config.put("forceCheckSwitch", settings.optBoolean("forceCheckSwitch", false));
                // These flags are stored as the strings "false"/"true". getBoolean still accepts
                // them because toBoolean matches either word regardless of case.
                config.put("cmrEntirelyShutdown", settings.optString("cmrEntirelyShutdown", "false"));
                config.put("cmrWebFailShutdown", settings.optString("cmrWebFailShutdown", "false"));
                // optString without a default returns an empty string when the key is missing, so
                // an empty string is stored, not null.
                config.put("singularityApkVersion", settings.optString("singularityApkVersion"));
                config.put("v5LaunchChooseInstall", settings.optString("v5LaunchChooseInstall", "false"));
                config.put("menubarBlacklist", settings.optJSONArray("menubarBlacklist"));
                config.put("menubarwhitelist", settings.optJSONArray("menubarwhitelist"));
                config.put("menubarDisplayRule", settings.optString("menubarDisplayRule", ""));
                config.put("videoPreloadWhitelist", settings.optJSONArray("videoPreloadWhitelist"));
                config.put("videoPreloadBlacklist", settings.optJSONArray("videoPreloadBlacklist"));
                config.put("videoCacheWhitelist", settings.optJSONArray("videoCacheWhitelist"));
                config.put("videoCacheBlacklist", settings.optJSONArray("videoCacheBlacklist"));
                config.put("routerdivBlacklist", settings.optJSONArray("routerdivBlacklist"));
                config.put("routerdivSetting", settings.optString("routerdivSetting", ""));
                config.put("routerdivNoDialog", settings.optBoolean("routerdivNoDialog", false));
                config.put("menubarshowSetting", settings.optBoolean("menubarshowSetting", true));
                config.put("nightModeConfigList", settings.optJSONArray("nightModeConfigList"));
                config.put("forceUpdateAppList", settings.optString("forceUpdateAppList"));
                config.put("maxVideoPlayerCount", settings.optString("maxVideoPlayerCount"));
                config.put("widgetCarouselInterval", settings.optInt("widgetCarouselInterval", 3600));
                config.put("widgetCarouselSwitch", settings.optBoolean("widgetCarouselSwitch", false));
                config.put("v5DownloadExpReportInterval", settings.optInt("v5DownloadExpReportInterval", 60));
                config.put("v5DownloadExpReportSwitch", settings.optBoolean("v5DownloadExpReportSwitch", false));
                config.put("pushWhiteList", settings.optJSONArray("pushWhiteList"));

                config.put("adAllianceIdentificationWhiteList", settings.optJSONArray("adAllianceIdentificationWhiteList"));
                // Seconds converted to milliseconds: the default 10 gives 10 × 1000 = 10,000 ms.
                config.put("validUseDuration", settings.optInt("validUseDuration", 10) * 1000L);
                config.put("OS11AnimSwitch", settings.optBoolean("OS11AnimSwitch", true));
                config.put("rateReportForJovi", settings.optDouble("rateReportForJovi", 0.05d));
                config.put("pageTimeThreshold", settings.optLong("pageTimeThreshold", 3000L));
                config.put("webPageTimeTooLongThreshold", settings.optLong("webPageTimeTooLongThreshold", 10000L));
                config.put("pushUnsubscribeInterval", settings.optInt("pushUnsubscribeInterval", 60));
                config.put("routerAppBlacklistNew", settings.optJSONArray("routerAppBlacklistNew"));
                config.put("shortcutCallFreqThreshold", settings.optInt("shortcutCallFreqThreshold", 999));
                config.put("startTimeStep", settings.optLong("startTimeStep", 2000L));
                config.put("startTimeStepForControl", settings.optLong("startTimeStepForControl", 2000L));
                config.put("startControlList", settings.optJSONArray("startControlList"));
                config.put("startControlWhitelist", settings.optJSONArray("startControlWhitelist"));
                config.put("startTimeStepChannel", settings.optJSONArray("startTimeStepChannel"));
                config.put("startTimeStepChannelForSame", settings.optJSONArray("startTimeStepChannelForSame"));
                config.put("openAppDialogWhitelistNew", settings.optJSONArray("openAppDialogWhitelistNew"));
                config.put("webpayBlacklist", settings.optJSONArray("webpayBlacklist"));
                config.put("pagePerfSamplingRate", settings.optDouble("pagePerfSamplingRate", 0d));
                config.put("powerConsumptionReportSwitch", settings.optJSONObject("powerConsumptionReportSwitch"));
                config.put("networkMonitorRate", settings.optDouble("networkMonitorRate", 0.1d));
                config.put("networkMonitorActions", settings.optJSONArray("networkMonitorActions"));
                config.put("urlBgCtrl", settings.optInt("urlBgCtrl", 0));
                config.put("nativeAdFeatureControlsWhitelist", settings.optJSONArray("nativeAdFeatureControlsWhitelist"));
                config.put("nativeComponentAdControlsBlacklist", settings.optJSONArray("nativeComponentAdControlsBlacklist"));
                config.put("insertAdPreLoadControl", settings.optJSONArray("insertAdPreLoadControl"));
                config.put("rewardedVideoAdPreLoadControl", settings.optJSONArray("rewardedVideoAdPreLoadControl"));
                config.put("feedAdControlsBlacklist", settings.optJSONArray("feedAdControlsBlacklist"));
                config.put("exitAdControlsBlackList", settings.optJSONArray("exitAdControlsBlackList"));
                config.put("exitAdControlsWhiteList", settings.optJSONArray("exitAdControlsWhiteList"));
                config.put("exitAdAllowShowAliveTimeLimit", settings.optLong("exitAdAllowShowAliveTimeLimit", 5000L));
                config.put("exitAdAllowShowTimesLimit", settings.optLong("exitAdAllowShowTimesLimit", 2L));
                config.put("exitAdControlByBlackList", settings.optBoolean("exitAdControlByBlackList", true));
                config.put("insertClickEeyAdModelBlackList", settings.optJSONArray("insertClickEeyAdModelBlackList"));
                config.put("insertClickEeyAdSourceBlackList", settings.optJSONArray("insertClickEeyAdSourceBlackList"));
                config.put("insertClickEeyAdAllowShowTimeAfterLaunch", settings.optLong("insertClickEeyAdAllowShowTimeAfterLaunch", 10000L));
                config.put("insertClickEeyAdAllowShowTimeBetweenLaunch", settings.optLong("insertClickEeyAdAllowShowTimeBetweenLaunch", 60000L));
                config.put("insertClickEeyAdAllowShowTimesLimit", settings.optLong("insertClickEeyAdAllowShowTimesLimit", 3L));
                config.put("splashAdModelBlackList", settings.optJSONArray("splashAdModelBlackList"));
                config.put("splashAdSourceBlackList", settings.optJSONArray("splashAdSourceBlackList"));
                config.put("splashAdAllowShowTimesLimit", settings.optLong("splashAdAllowShowTimesLimit", 3L));
                config.put("splashAdLoadTimeLimit", settings.optLong("splashAdLoadTimeLimit", 2000L));
                config.put("appLatchForSplashAdTimeLimit", settings.optLong("appLatchForSplashAdTimeLimit", 7000L));
                config.put("splashAdShowTimeLimit", settings.optLong("splashAdShowTimeLimit", 6000L));
                config.put("splashAdWhiteList", settings.optJSONArray("splashAdWhiteList"));
                config.put("feedAdControlsButtonForceContent", settings.optJSONObject("feedAdControlsButtonForceContent"));
                config.put("feedAdControlsButtonForceBorder", settings.optJSONObject("feedAdControlsButtonForceBorder"));
                config.put("feedAdControlsButtonColorSimilarityThreshold", settings.optInt("feedAdControlsButtonColorSimilarityThreshold", 20));
                config.put("feedAdControlsAppInfoAreaForceShow", settings.optBoolean("feedAdControlsAppInfoAreaForceShow", false));
                config.put("feedAdControlsPrivacyAreaForceShow", settings.optBoolean("feedAdControlsPrivacyAreaForceShow", false));
                config.put("feedAdOpacityControlWhitelist", settings.optJSONArray("feedAdOpacityControlWhitelist"));
                config.put("feedAdSkipDefaultAttributesWhitelist", settings.optJSONArray("feedAdSkipDefaultAttributesWhitelist"));
                config.put("feedAdSkipOneLineCheckWhitelist", settings.optJSONArray("feedAdSkipOneLineCheckWhitelist"));
                config.put("adClickButtonPositiveButtonDownloadText", settings.optString("adClickButtonPositiveButtonDownloadText"));
                config.put("adClickButtonPositiveButtonOthersText", settings.optString("adClickButtonPositiveButtonOthersText"));
                config.put("popupAdTimeControlWhitelist", settings.optJSONArray("popupAdTimeControlWhitelist"));
                config.put("popupAdControlTimeAfterLaunch", settings.optInt("popupAdControlTimeAfterLaunch", 1));
                config.put("setSecureList", settings.optJSONArray("setSecureList"));
                config.put("routerRpkBlacklist", settings.optJSONArray("routerRpkBlacklist"));
                config.put("openRpkDialogWhitelist", settings.optJSONArray("openRpkDialogWhitelist"));
                config.put("webpayGreyList", settings.optJSONArray("webpayGreyList"));
                config.put("novelKeywordInfoList", settings.optJSONArray("novelKeywordInfoList"));
                config.put("dramaKeywordInfoList", settings.optJSONArray("dramaKeywordInfoList"));
                config.put("readBehaviorAutoCollectWhiteList", settings.optJSONArray("readBehaviorAutoCollectWhiteList"));
                config.put("pointsOfflineList", settings.optJSONArray("pointsOfflineList"));
                config.put("pointsPageOutTipEnable", settings.optBoolean("pointsPageOutTipEnable", true));
                config.put("useVivoWebViewRpks", settings.optJSONArray("useVivoWebViewRpks"));
                // Minutes converted to milliseconds: the default 120 gives 120 × 60000 = 7,200,000
                // ms.
                config.put("intervalForLaunch", settings.optInt("intervalForLaunch", 120) * 60000L);
                config.put("startTimeStepForSame", settings.optLong("startTimeStepForSame", 5000L));
                config.put("timeStepForRpkDialog", settings.optLong("timeStepForRpkDialog", 5000L));
                config.put("timeStepForAppDialog", settings.optLong("timeStepForAppDialog", 5000L));
                config.put("jumpSwitchWhiteList", settings.optJSONArray("jumpSwitchWhiteList"));
                config.put("jumpSwitchBlackList", settings.optJSONArray("jumpSwitchBlackList"));
                config.put("internalSourceList", settings.optJSONArray("internalSourceList"));
                config.put("mimeTypeList", settings.optJSONArray("mimeTypeList"));
                config.put("RouterPushList", settings.optJSONArray("RouterPushList"));
                config.put("pipWhiteList", settings.optJSONArray("pipWhiteList"));
                config.put("eventJumpSourceWhiteList", settings.optJSONArray("eventJumpSourceWhiteList"));
                config.put("eventJumpSwitchWhiteList", settings.optJSONArray("eventJumpSwitchWhiteList"));
                config.put("eventJumpSwitchTime", settings.optLong("eventJumpSwitchTime", 3000L));
                config.put("eventJumpSwitch", settings.optBoolean("eventJumpSwitch", false));
                config.put("eventSourceWhiteList", settings.optJSONArray("eventSourceWhiteList"));
                config.put("eventSourceBlackList", settings.optJSONArray("eventSourceBlackList"));
                config.put("eventRpkWhiteList", settings.optJSONArray("eventRpkWhiteList"));
                config.put("eventGamePkgWhiteList", settings.optJSONArray("eventGamePkgWhiteList"));
                config.put("iconOpSwitch", settings.optBoolean("iconOpSwitch", true));
                config.put("routerSnackbarList", settings.optJSONObject("routerSnackbarList"));
                config.put("drmWhiteList", settings.optJSONArray("drmWhiteList"));
                config.put("canUseNormalPaymentWhiteList", settings.optJSONArray("canUseNormalPaymentWhiteList"));
                config.put("isInMobileDataSceneBlackList", settings.optJSONArray("isInMobileDataSceneBlackList"));
                config.put("JsEnvModeOne", settings.optJSONObject("JsEnvModeOne"));
                config.put("atomicCard", settings.optJSONObject("atomicCard"));
                config.put("routerSnackbarCount", settings.optInt("routerSnackbarCount", 5));
                config.put("preFetchSetting", settings.optJSONObject("preFetchSetting"));
                config.put("commercialAdChannels", settings.optJSONArray("commercialAdChannels"));
                config.put("urlRefererSwitch", settings.optBoolean("urlRefererSwitch", true));
                config.put("adForbbidenList", settings.optJSONArray("adForbbidenList"));
                config.put("urlRefererTakeEffect", settings.optBoolean("urlRefererTakeEffect", false));
                config.put("urlForbidProduct", settings.optJSONArray("urlForbidProduct"));
                config.put("forceShowAdLogo", settings.optBoolean("forceShowAdLogo", false));
                config.put("allowPayWithoutLogin", settings.optBoolean("allowPayWithoutLogin", false));
                config.put("pushUseDua", settings.optInt("pushUseDua", 30));
                // Wrapped in its own try so a failure in this nested block is logged without
                // skipping the keys that follow.
                try {
                    // The four referer keys are stored only when urlRefererInfo is an object.
                    // Otherwise they stay absent from this map, and lookups may fall through to
                    // the remote map.
                    JSONObject urlRefererInfo = settings.optJSONObject("urlRefererInfo");
                    if (urlRefererInfo != null) {
                        config.put("refererCheck", urlRefererInfo.optString("refererCheck"));
                        config.put("refererPdList", urlRefererInfo.optJSONArray("refererPdList"));
                        config.put("refererList", urlRefererInfo.optJSONArray("refererList"));
                        config.put("urlRefererIpList", urlRefererInfo.optJSONArray("urlRefererIpList"));
                    }
                } catch (Exception e) {
                    Logger.error("ConfigManager", "parse referer info failed.", e);
                }

                try {
                    // The host keys follow the same rule: they are stored only when urlHostInfo is
                    // an object.
                    JSONObject urlHostInfo = settings.optJSONObject("urlHostInfo");
                    if (urlHostInfo != null) {
                        config.put("hostCheck", urlHostInfo.optString("hostCheck"));
                        config.put("hostPdList", urlHostInfo.optJSONArray("hostPdList"));
                        config.put("hostList", urlHostInfo.optJSONArray("hostList"));
                    }
                } catch (Exception e) {
                    Logger.error("ConfigManager", "parse referer info failed.", e);
                }

                config.put("widgetDialogInternalSourceList", settings.optJSONArray("widgetDialogInternalSourceList"));
                config.put("vivoThirdAdSdk", settings.optJSONArray("vivoThirdAdSdk"));
                config.put("priDiaShowCount", settings.optInt("priDiaShowCount", 3));
                config.put("priDiaShowInterval", settings.optInt("priDiaShowInterval", 7));
                config.put("sdkCallInterception", settings.optBoolean("sdkCallInterception", true));
                config.put("writeClipboardPermissionWhiteList", settings.optJSONArray("writeClipboardPermissionWhiteList"));
                config.put("accessClipboardPermissionWhiteList", settings.optJSONArray("accessClipboardPermissionWhiteList"));
                // The default is JSON array text kept as a String; getJSONArray would not return
                // it, because only real JSONArray values pass toJSONArray.
                config.put("quickAppServiceSwitch", settings.optString("quickAppServiceSwitch", "[\"hidden\"]"));
                // With no default given, optBoolean yields false when the key is missing.
                config.put("injectJs",settings.optBoolean("injectJs"));
                config.put("shortcutEasyTransferSwitch",settings.optBoolean("shortcutEasyTransferSwitch",true));
                config.put("httpDnsSwitch",settings.optBoolean("httpDnsSwitch",true));
                config.put("customTaskAnimARD12", settings.optBoolean("customTaskAnimARD12", true));
                config.put("pemNotKillWhiteList",settings.optJSONArray("pemNotKillWhiteList"));
                config.put("imageRgb565",settings.optBoolean("imageRgb565",true));
                config.put("multiWindowModeEnable", settings.optBoolean("multiWindowModeEnable", true));
                config.put("multiWindowShoppingModeList", settings.optJSONArray("multiWindowShoppingModeList"));
                config.put("multiWindowNavigationModeList", settings.optJSONArray("multiWindowNavigationModeList"));
                config.put("adaptiveScreenModeEnable", settings.optBoolean("adaptiveScreenModeEnable", true));
                config.put("adaptiveScreenModeList", settings.optJSONArray("adaptiveScreenModeList"));
                config.put("buildFeedbackUrlList",settings.optJSONArray("buildFeedbackUrlList"));
                config.put("docAnimConfig", settings.optJSONObject("docAnimConfig"));
                config.put("getPayAmountLevelSwitch", settings.optBoolean("getPayAmountLevelSwitch", true));
                config.put("canEnablePayAccessibilitySwitch", settings.optBoolean("canEnablePayAccessibilitySwitch", true));
                config.put("storeAutoDownList", settings.optJSONArray("storeAutoDownList"));
                config.put("wxHfivePayWebShow", settings.optBoolean("wxHfivePayWebShow", true));
                config.put("showAdBackgroundEnable", settings.optBoolean("showAdBackgroundEnable", true));
                // The 30000 int literal is widened to long, so the stored value is the Long 30000.
                config.put("wxHfivePayDialogTimeOut", settings.optLong("wxHfivePayDialogTimeOut", 30000));
                config.put("webInterceptConfig", settings.optJSONObject("webInterceptConfig"));
                config.put("rpkRequestInterceptor", settings.optJSONObject("rpkRequestInterceptor"));
                config.put("powerSavingSetting", settings.optJSONObject("powerSavingSetting"));
                config.put("stackHideMenubarList", settings.optJSONArray("stackHideMenubarList"));
                config.put("backgroundInvokeForbiddenList", settings.optJSONArray("backgroundInvokeForbiddenList"));
                // All keys in this block are stored only if "settings" is a JSON object. If it is
                // not, getJSONObject throws before any of them, last_config_time included, is
                // written.
                config.put("last_config_time", dataTime);
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parseConfig fail", e);
            }
        }

        // getJSONArray throws when the value is not an array; the error is logged and the key is
        // left out.
        if (dataObj.has("pushBlacklist")) {
            try {
                JSONArray jsonArray = dataObj.getJSONArray("pushBlacklist");
                config.put("pushBlacklist", jsonArray);
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parse push new blacklist fail", e);
            }
        }
        // Each of the three arrays is stored, or null is stored when it is missing from rpkGroup.
        if (dataObj.has("rpkGroup")) {
            try {
                JSONObject jsonObject = dataObj.getJSONObject("rpkGroup");
                config.put("residentBlacklist", jsonObject.optJSONArray("residentBlacklist"));
                config.put("pushBoxWhitelist", jsonObject.optJSONArray("pushBoxWhitelist"));
                config.put("forceUpgradeWhitelist", jsonObject.optJSONArray("forceUpgradeWhitelist"));
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parse rpk group fail", e);
            }
        }

        // The two URL lists become HashSet<String> for getSet. Duplicate entries collapse, and
        // optString turns non-string elements into their text. An absent or empty array leaves the
        // key out of this map.
        if (dataObj.has("apkGroup")) {
            try {
                JSONObject jsonObject = dataObj.getJSONObject("apkGroup");
                JSONArray black = jsonObject.optJSONArray("urlBgBlackList");
                if (black != null && black.length() > 0) {
                    Set<String> blackList = new HashSet<>();
                    try {
                        for (int i = 0; i < black.length(); i++) {
                            blackList.add(black.optString(i));
                        }
                    } catch (Exception e) {
                        Logger.error("ConfigManager", "parse url background black list fail", e);
                    }
                    // The set is stored even when the loop above stopped partway, keeping the
                    // entries added before the failure.
                    config.put("urlBgBlackList", blackList);
                } else {
                    config.remove("urlBgBlackList");
                }
                JSONArray white = jsonObject.optJSONArray("urlBgWhiteList");
                if (white != null && white.length() > 0) {
                    Set<String> whiteList = new HashSet<>();
                    try {
                        for (int i = 0; i < white.length(); i++) {
                            whiteList.add(white.optString(i));
                        }
                    } catch (Exception e) {
                        Logger.error("ConfigManager", "parse url background white list fail", e);
                    }
                    config.put("urlBgWhiteList", whiteList);
                } else {
                    config.remove("urlBgWhiteList");
                }
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parse apk group fail", e);
            }
        }

        // optJSONArray stores null when the value is present but not an array.
        if (dataObj.has("phoneNumberAuthWhitelist")) {
            config.put("phoneNumberAuthWhitelist", dataObj.optJSONArray("phoneNumberAuthWhitelist"));
        }

        if (dataObj.has("local_url_black_List")) {
            config.put("local_url_black_List", dataObj.optJSONArray("local_url_black_List"));
        }

        if (dataObj.has("operation")) {
            JSONObject operationObj = dataObj.optJSONObject("operation");
            if (operationObj != null) {
                // optInt without a default gives 0 when a task number is missing.
                int appLaunchTaskNumber = operationObj.optInt("appLaunchTaskNumber");
                int appShortcutTaskNumber = operationObj.optInt("appShortcutTaskNumber");
                config.put("appLaunchTaskNumber", appLaunchTaskNumber);
                config.put("appShortcutTaskNumber", appShortcutTaskNumber);
            }
        }

        if (dataObj.has("verifyLivingPersonSettings")) {
            try {
                JSONObject jsonObject = dataObj.getJSONObject("verifyLivingPersonSettings");
                // Only friSilentAuthWhitelist is taken from this section; nothing else in it is
                // read.
                config.put("friSilentAuthWhitelist", jsonObject.optJSONArray("friSilentAuthWhitelist"));
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parse verifyLivingPersonSettings fail", e);
            }
        }

        if (dataObj.has("subscribeWhitelist")) {
            try {
                JSONArray jsonArray = dataObj.getJSONArray("subscribeWhitelist");
                config.put("subscribeWhitelist", jsonArray);
            } catch (JSONException e) {
                Logger.error("ConfigManager", "parse push subscribe whitelist fail", e);
            }
        }

        if (dataObj.has("adRecommLocal")) {
            // Stored as a JSONObject, or as null when the value is not an object.
            config.put("adRecommLocal", dataObj.optJSONObject("adRecommLocal"));
        }

        return config;
    }

    private Map<String, Object> parseBlobConfig(Cursor cursor) {
        // Column index 3 of the first row is decoded as a byte blob using the platform default
        // charset.
        String jsonStr = new String(cursor.getBlob(3));

        JSONObject dataObj = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                dataObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // 格式错误时按无数据处理
            }
        }
        if (dataObj == null) {
            return null;
        }

        // Only the three URL strings and the three switches go into the returned map. All other
        // remote settings are not kept.
        Map<String, Object> config = new HashMap<>();
        JSONObject jsonSettings = dataObj.optJSONObject("settings");
        if (jsonSettings != null) {
            // Sets remoteVersion, which getRawValue compares against localVersion; a missing
            // version gives 0, and local then wins every tie.
            remoteVersion = jsonSettings.optLong("version", 0);
            config.put("webInterceptUrl", jsonSettings.optString("webInterceptUrl", "webintercept.example"));
            config.put("webInterceptUrlIP", jsonSettings.optString("webInterceptUrlIP", "webintercept.example|127.168.123.234"));
            config.put("urlRedirectionDomain", jsonSettings.optString("urlRedirectionDomain", "v2.webintercept.example|203.0.113.7"));
            boolean urlServiceEnable = jsonSettings.optBoolean("urlServiceEnable", true);
            config.put("urlServiceEnable", urlServiceEnable);
            boolean hybridSocketEnable = jsonSettings.optBoolean("hybridSocketEnable", true);
            config.put("hybridSocketEnable", hybridSocketEnable);
            boolean hybridFocusEnable = jsonSettings.optBoolean("hybridFocusEnable", true);
            config.put("hybridFocusEnable", hybridFocusEnable);
        }
        // When "settings" is missing, an empty map is returned, and merging it changes nothing.
        return config;
    }

    /**
     * Chooses which map answers first. With localVersion 5 and remoteVersion 7, the remote map is
     * asked first and the local map only when remote holds null. With equal versions, including
     * both at 0, local is asked first.
     */
    private Object getRawValue(String key) {
        Object rawValue;
        if (localVersion >= remoteVersion) {
            rawValue = getLocalValue(key);
            if (rawValue == null) {
                rawValue = getRemoteValue(key);
            }
        } else {
            rawValue = getRemoteValue(key);
            if (rawValue == null) {
                rawValue = getLocalValue(key);
            }
        }
        return rawValue;
    }

    private Object getLocalValue(String key) {
        synchronized (localConfigs) {
            // Reads lock the same monitor as the merges, so a lookup never sees a map in the
            // middle of a putAll.
            return localConfigs.get(key);
        }
    }

    private Object getRemoteValue(String key) {
        synchronized (remoteConfigs) {
            return remoteConfigs.get(key);
        }
    }

    /**
     * Returns the default when the key is missing, when the value is null, or when the value is
     * neither a Boolean nor a "true"/"false" string; a warning is logged in each of these cases.
     * For example, the string "yes" yields defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object rawValue = getRawValue(key);
        Boolean value = toBoolean(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getBoolean, type missed, value = " + rawValue + ", key = " + key);
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * Accepts any Number or numeric string. An Integer 40 becomes 40.0, and a string such as "abc"
     * falls back to defaultValue.
     */
    public double getDouble(String key, double defaultValue) {
        Object rawValue = getRawValue(key);
        Double value = toDouble(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getDouble, type missed, value = " + rawValue + ", key = " + key);
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * A Long or Double is narrowed by intValue, so 12.7 becomes 12. Strings are parsed as a double
     * first, so "12.7" also gives 12.
     */
    public int getInt(String key, int defaultValue) {
        Object rawValue = getRawValue(key);
        Integer value = toInteger(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getInt, type missed, value = " + rawValue + ", key = " + key);
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * A String is parsed through double, so "1.5" gives 1. Digits beyond double precision, past
     * 2^53, are rounded before the cast.
     */
    public long getLong(String key, long defaultValue) {
        Object rawValue = getRawValue(key);
        Long value = toLong(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getLong, type missed, value = " + rawValue + ", key = " + key);
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * There is no default: null comes back when the key is missing. Any other value is turned into
     * text, so a Boolean gives "true" and a JSONArray gives its JSON text.
     */
    public String getString(String key) {
        Object rawValue = getRawValue(key);
        String value = toStringValue(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getString, type missed, value = " + rawValue + ", key = " + key);
        }
        return value;
    }

    /**
     * Only a stored JSONArray is returned. JSON text held as a String, such as
     * quickAppServiceSwitch, gives null.
     */
    public JSONArray getJSONArray(String key) {
        Object rawValue = getRawValue(key);
        JSONArray value = toJSONArray(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getJSONArray, type missed, value = " + rawValue + ", key = " + key);
        }
        return value;
    }

    /**
     * Only a stored JSONObject is returned; any other type, including JSON text, gives null with a
     * warning.
     */
    public JSONObject getJSONObject(String key) {
        Object rawValue = getRawValue(key);
        JSONObject value = toJSONObject(rawValue);
        if (value == null) {
            Logger.warn("ConfigManager", "getJSONObject, type missed, value = " + rawValue + ", key = " + key);
        }
        return value;
    }

    /**
     * Returns the stored list object itself, such as the BlackItem list under "resources", so
     * changes a caller makes show up in later lookups.
     */
    public List getList(String key) {
        Object rawValue = getRawValue(key);
        if (rawValue instanceof List) {
            return (List) rawValue;
        } else {
            Logger.warn("ConfigManager", "getList, type missed, key = " + key);
        }
        return null;
    }

    /**
     * Matches the HashSet values built for urlBgBlackList and urlBgWhiteList; any other type gives
     * null.
     */
    public Set getSet(String key) {
        Object rawValue = getRawValue(key);
        if (rawValue instanceof Set) {
            return (Set) rawValue;
        } else {
            Logger.warn("ConfigManager", "getSet, type missed, key = " + key);
        }
        return null;
    }


    /**
     * Returns null for any value other than a Boolean or the words true/false in any letter case.
     * The getters turn that null into their default.
     */
    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String s = (String) value;
            if ("true".equalsIgnoreCase(s)) {
                return true;
            } else if ("false".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return null;
    }

    /**
     * Strings go through Double.valueOf, so "1e3" gives 1000.0. Text that is not a number gives
     * null rather than an exception.
     */
    private static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Strings are parsed as a double and then cast, so "3.9" gives 3 and "-3.9" gives -3. The Java
     * cast clamps values beyond the int range to Integer.MAX_VALUE or MIN_VALUE.
     */
    private static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Same parse-then-cast path as toInteger, but the clamping happens at the long range.
     */
    private static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes to AppPrefs, not to either map. respJson must not be null, because has() is called on
     * it before any check.
     */
    public void parseCdnConfig(JSONObject respJson) {
        if (respJson.has("settings")) {
            try {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("cdnPreconn")) {
                    // The CDN preconnect preference is written only when the key exists;
                    // optBoolean falls back to true if the value is not a boolean.
                    boolean cdnPreconnEnabled = settings.optBoolean("cdnPreconn", true);
                    Logger.info("ConfigManager", "HYBRID_PERF get cdnPreconnEnable from server:" + cdnPreconnEnabled);
                    AppPrefs.setCdnPreconnEnabled(context, cdnPreconnEnabled);
                }

                if (settings.has("cdnUrl")) {
                    String cdnUrl = settings.optString("cdnUrl", "");
                    Logger.info("ConfigManager", "HYBRID_PERF get cdnUrl from server:" + cdnUrl);
                    // An empty or missing cdnUrl leaves the stored preference unchanged.
                    if (!TextUtils.isEmpty(cdnUrl)) {
                        AppPrefs.setCdnUrl(context, cdnUrl);
                    }
                }
            } catch (Exception e) {
                Logger.error("ConfigManager", "parse api domain fail", e);
            }
        }
    }

    /**
     * Only returns the value and stores nothing. The result is "" when settings or the key is
     * absent, and also on any exception.
     */
    public String parsePreProcSettings(JSONObject respJson) {
        try {
            String preProcSettings = "";
            if (respJson.has("settings")) {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("preProcSettings")) {
                    preProcSettings = settings.optString("preProcSettings", "");
                    Logger.info("ConfigManager", "save preproc cloud settings : " + preProcSettings);
                }
            }
            return preProcSettings;
        } catch (Exception e) {
            Logger.error("ConfigManager", "parse updateProcessPrecreate fail", e);
        }
        return "";
    }

    /**
     * Always resolves to "1" or "0". A missing key gives "0", any other value such as "2" is
     * mapped to "0", and an exception also gives "0".
     */
    public String parsePrecreateProcess(JSONObject respJson) {
        try {
            String precreateProcess = "0";
            if (respJson.has("settings")) {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("precreateProcess")) {
                    precreateProcess = settings.optString("precreateProcess", "-1");
                    Logger.info("ConfigManager", "save cloud settings : " + precreateProcess);
                    if ("1".equals(precreateProcess) || "0".equals(precreateProcess)) {
                        return precreateProcess;
                    } else {
                        return "0";
                    }
                }
            }
            return precreateProcess;
        } catch (Exception e) {
            Logger.error("ConfigManager", "parse updateProcessPrecreate fail", e);
        }
        return "0";
    }

    /**
     * Each of the four pre-cache settings is written to AppPrefs only when its key exists and has
     * the expected type. An exception stops the remaining writes, but the ones already made are
     * kept.
     */
    public void parsePreCacheConfig(JSONObject respJson) {
        if (respJson.has("settings")) {
            try {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("preUpdate")) {
                    JSONObject list = settings.optJSONObject("preUpdate");
                    if (list != null) {
                        AppPrefs.setPreUpdateJson(context, list.toString());
                        Logger.info("ConfigManager", "HYBRID_PRECACHE update pre update settings, list: " + list.toString());
                    }
                }
                if (settings.has("preCache")) {
                    JSONArray list = settings.optJSONArray("preCache");
                    if (list != null) {
                        AppPrefs.setPreCacheJson(context, list.toString());
                        Logger.info("ConfigManager", "HYBRID_PRECACHE update preCache settings, list: " + list.toString());
                    }
                }
                if (settings.has("preCacheShieldVersion")) {
                    JSONArray shieldVersion = settings.optJSONArray("preCacheShieldVersion");
                    if (shieldVersion != null) {
                        AppPrefs.setPreCacheShieldVersion(context, shieldVersion.toString());
                        Logger.info("ConfigManager", "HYBRID_PRECACHE update preCache shield version settings, list: " + shieldVersion.toString());
                    }
                }
                if (settings.has("preCacheCharge")) {
                    boolean isNeedCharge = settings.optBoolean("preCacheCharge", true);
                    AppPrefs.setPreCacheCharge(context, isNeedCharge);
                    Logger.info("ConfigManager", "HYBRID_PRECACHE update preCache settings, isNeedCharge: " + isNeedCharge);
                }
            } catch (Exception e) {
                Logger.error("ConfigManager", "HYBRID_PRECACHE parse preCache settings fail", e);
            }
        }
    }

    /**
     * Expects "switch|rate". The default "0|1" gives switch 0 and rate 1.0, and "1|0.2" gives 1
     * and 0.2. Any other number of parts is ignored. Both numbers are parsed before either
     * preference is written, so a malformed number leaves both unchanged.
     */
    public void parseMemFluencyConfig(JSONObject respJson) {
        if (respJson.has("settings")) {
            try {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("memFluencySwitch")) {
                    String ress = settings.optString("memFluencySwitch", "0|1");
                    String[] array = ress.split("\\|");
                    if (array.length == 2) {
                        int switch_ = Integer.parseInt(array[0]);
                        float sampRate = Float.parseFloat(array[1]);
                        AppPrefs.setFluencyMemorySwitch(context, switch_);
                        AppPrefs.setFluencyMemorySampRate(context, sampRate);
                        Logger.info("ConfigManager", "HYBRID_PERF_MEM_FLUENCY update cloud settings: " + ress);
                    }
                }
            } catch (Exception e) {
                Logger.error("ConfigManager", "HYBRID_PERF_MEM_FLUENCY parse cloud settings fail", e);
            }
        }
    }
    
    /**
     * The raw skeleton text is stored as-is whenever the key exists; it is not validated here.
     */
    public void parseSkeletonConfig(JSONObject respJson) {
        if (respJson.has("settings")) {
            try {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("skeleton")) {
                    String ress = settings.optString("skeleton", "");
                    AppPrefs.setSkeletonSettings(context, ress);
                    Logger.info("ConfigManager", "LOG_SKELETON update cloud skeleton settings: " + ress);
                }
            } catch (Exception e) {
                Logger.error("ConfigManager", "LOG_SKELETON parse cloud skeleton settings fail", e);
            }
        }
    }

    /**
     * The value is saved to preferences first and then handed to SpecificSceneManager. If that
     * manager throws, the saved preference stays in place.
     */
    public void parseSpecificSceneConfig(JSONObject respJson) {
        if (respJson.has("settings")) {
            try {
                JSONObject settings = respJson.getJSONObject("settings");
                if (settings.has("specificSceneSettings")) {
                    String ress = settings.optString("specificSceneSettings", "");
                    AppPrefs.setSpecificSceneSettings(context, ress);
                    SpecificSceneManager.getInstance(context).parseCloudSetting(ress);
                    Logger.info("ConfigManager", "SpecificSceneManager update cloud skeleton settings: " + ress);
                }
            } catch (Exception e) {
                Logger.error("ConfigManager", "SpecificSceneManager parse cloud skeleton settings fail", e);
            }
        }
    }


    /**
     * Returns null only for a null input; every other object goes through String.valueOf.
     */
    private static String toStringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value != null) {
            return String.valueOf(value);
        }
        return null;
    }

    /**
     * A pure type check with no parsing: strings and lists give null.
     */
    private static JSONArray toJSONArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return null;
    }

    /**
     * Like toJSONArray, only an existing JSONObject passes.
     */
    private static JSONObject toJSONObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return null;
    }

    /**
     * Queues a remote reload when the unified configuration update-finished broadcast arrives; any
     * other action is only logged.
     */
    private class ConfigUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("ConfigManager", "receive action " + action);
            if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_HybridPlatform".equals(action)) {
                new ConfigLoadTask().execute(ConfigLoadTask.LOAD_REMOTE);
            }
        }
    }

    /**
     * One Integer parameter selects the kind of load. Tasks run on AsyncTask's background thread,
     * and their results come only through the fields they write.
     */
    private class ConfigLoadTask extends AsyncTask<Integer, Void, Void> {
        public static final int LOAD_LOCAL = 1;
        public static final int LOAD_REMOTE = 2;
        public static final int LOAD_LAUNCH = 3;
        public static final int LOAD_LOCAL_REMOTE = 4;

        @Override
        protected Void doInBackground(Integer... params) {
            // A missing parameter, or more than one, ends the task without loading anything.
            if (params == null || params.length != 1) {
                return null;
            }

            switch (params[0]) {
                case LOAD_LOCAL:
                    loadLocalConfig();
                    break;
                case LOAD_REMOTE:
                    loadRemoteConfig();
                    break;
                case LOAD_LAUNCH:
                    // LaunchConfigLoader writes into localConfigs directly, and its return value
                    // is used as the launch load time.
                    long processSpend = LaunchConfigLoader.loadConfig(context, localConfigs);
                    // Only the first launch load records its timing and triggers reportTimeInfo;
                    // later launch loads are never queued by this class.
                    if (!launchLoaded) {
                        launchLoaded = true;
                        launchLoadSpend = processSpend;
                        launchLoadedTime = SystemClock.elapsedRealtime();
                        reportTimeInfo();
                    }
                    break;
                case LOAD_LOCAL_REMOTE:
                    // Local is loaded before remote, and each duration is measured on its own.
                    configLoadSpend = loadLocalConfig();
                    abeLoadSpend = loadRemoteConfig();
                    // The flag is set only once, so reportTimeInfo is called from here at most
                    // once.
                    if (!configLoaded) {
                        configLoaded = true;
                        reportTimeInfo();
                    }
                    break;
                default:
                    Logger.warn("ConfigManager", "no valid load type");
                    break;
            }
            return null;
        }

        /**
         * Called once after each flag is first set. The first call finds one flag still false and
         * does nothing; the second sets initialized and sends the report, so the report is sent
         * exactly once.
         */
        private void reportTimeInfo() {
            if (launchLoaded && configLoaded) {
                initialized = true;
                // Total time from construction to the moment both loads are done, in milliseconds.
                long inited = SystemClock.elapsedRealtime() - startTime;
                Map<String, String> params = new HashMap<>();
                params.put("timeLoadLaunch", String.valueOf(launchLoadSpend));
                params.put("timeLoadConfig", String.valueOf(configLoadSpend));
                params.put("timeLoadAbe", String.valueOf(abeLoadSpend));
                params.put("timeInited", String.valueOf(inited));
                boolean isMain = ProcessUtils2.isMainProcess(context);
                params.put("isMain", String.valueOf(isMain));
                StatisticsReporter.reportEvent(context, "00176|022", params, true);
                Logger.info("ConfigManager", "TimeInfo: timeLoadLaunchSpend: "
                        + launchLoadSpend + ", timeLoadConfigSpend: " + configLoadSpend
                        + ", timeLoadAbeSpend: " + abeLoadSpend + ", timeInitedSpend: " + inited
                        + ", isMain: " + isMain);
            }
        }
    }

    /**
     * 上报启动配置加载耗时信息
     */
    public void reportConfigLoadInfo(boolean isDispatch) {
        // configInitSpend stays -1 until the launch load finishes. Afterwards it is the time since
        // that moment: a launch load at 1000 ms and a report at 1500 ms give 500.
        boolean isConfigInited = isLaunchLoaded();
        long configInitSpend = -1;
        if (isConfigInited) {
            configInitSpend = SystemClock.elapsedRealtime() - getLaunchLoadedTime();
        } else {
            Logger.info("ConfigManager", "config is not inited.");
        }
        Map<String, String> params = new HashMap<>();
        // This is the launch loader's own duration, so it reads 0 until the first launch load
        // completes.
        params.put("configInitSpendTime", String.valueOf(getLaunchLoadSpend()));
        params.put("isInited", String.valueOf(isConfigInited));
        params.put("processCreateToNowTime", String.valueOf(SystemClock.elapsedRealtime() - getStartTime()));
        String label;
        // isDispatch selects both the parameter name and the event label, so the two kinds of
        // report never mix keys.
        if (isDispatch) {
            params.put("dispatchToInitTime", String.valueOf(configInitSpend));
            label = "00175|022";
        } else {
            params.put("onCreateToInitTime", String.valueOf(configInitSpend));
            label = "00485|022";
        }
        Logger.info("ConfigManager", "configLoadInfo: " + params);
        StatisticsReporter.reportEvent(context, label, params, true);
    }

    /**
     * 读取assets中的config.json
     *
     * @return 配置json
     */
    public static String readAssetConfig(Context context) {
        // A null context gives an empty string, which parseCursorConfig treats as no data.
        if (context == null) {
            return "";
        }
        StringBuilder readerBuffer = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // try-with-resources closes the reader and the asset stream. readLine drops line
            // breaks, which is harmless for valid JSON because a raw break can only appear as
            // whitespace between tokens.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("config.json")))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    readerBuffer.append(line);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is logged, and whatever text was read so far is
            // returned, often an empty string.
            Logger.error("ConfigManager", "", e);
        }
        return readerBuffer.toString();
    }
    
}
