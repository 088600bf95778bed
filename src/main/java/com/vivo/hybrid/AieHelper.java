/*
 * Sends runtime events about installed apps to a system content provider on a lazily started
 * background thread, and reads a force-update list of packages from remote configuration merged
 * with a built-in entry. reportAieEventWithPath checks its input, starts the thread through
 * ensureHandlerThread, and posts a task that reads the cached app info, builds a Bundle and calls
 * the provider. An eventType of 1 stops the thread once its task has run. The handler, its thread
 * and the last reported page key are static state shared by all calls, and lock guards starting,
 * stopping and posting. isInForceUpdateList and needsForceUpdate both scan the array from
 * getForceUpdateConfig by packageName.
 */
package com.vivo.hybrid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheManager;
import org.brivirel.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AieHelper {
    /**
     * Worker thread behind currentPath, created and quit only while lock is held.
     */
    private static HandlerThread handlerThread;
    /**
     * Handler on handlerThread's looper that runs report tasks one at a time in posting order;
     * null means no worker thread is running.
     */
    private static Handler currentPath;

    private static final Object lock = new Object();
    /**
     * Last page key reported for eventType 2 or 3, used to drop a page report that repeats the one
     * before it; any other event type resets it to null. In this class it is written only from
     * report tasks on the worker thread.
     */
    private static String currentPathValue;
    /**
     * Stores the key and returns it unchanged.
     */
    static String setCurrentPath(String path){
        currentPathValue = path;
        return path;
    }

    /**
     * Starts the worker thread at most once until stopHandlerThread clears currentPath. Checking
     * for null inside lock keeps two concurrent callers from creating two threads.
     */
    private static void ensureHandlerThread() {
        synchronized (lock) {
            if (currentPath == null) {
                handlerThread = new HandlerThread("AIengine-Thread");
                handlerThread.start();
                currentPath = new Handler(handlerThread.getLooper());
            }
        }
    }

    /**
     * Pending tasks and messages are removed before quitSafely, so any reports queued behind the
     * stopping one are discarded. Both fields are nulled so the next ensureHandlerThread starts a
     * fresh thread.
     */
    private static void stopHandlerThread() {
        synchronized (lock) {
            if (currentPath != null) {
                try {
                    currentPath.removeCallbacksAndMessages(null);
                    currentPath = null;
                    handlerThread.quitSafely();
                    handlerThread = null;
                } catch (Exception ex) {
                    Logger.warn("VivoHybridUtils", "Failed quit.", ex);
                }
            }
        }
    }

    /**
     * 事件上报
     * @param context         context
     * @param pkg             pkg
     * @param eventType       eventType
     */
    public static void reportAieEvent(final Context context, final String pkg, final int eventType){
        // Passes no path or url, so for eventType 2 or 3 the bundle gets an empty path.
        reportAieEventWithPath(context, pkg, eventType, null, null);
    }

    /**
     * Returns at once. The cache lookup and the provider call run later on the worker thread, so
     * the caller gets no result or error back.
     */
    public static void reportAieEventWithPath(final Context context, final String pkg, final int eventType, final String path, final String url){
        Logger.debug("VivoHybridUtils", "pkg: " + pkg + ", eventType: " + eventType + ", path: " + path + ", url: " + url);
        // Below Android N nothing is reported. The provider client is later released with
        // ContentProviderClient.close(), which exists only from API 24. A null context or an empty
        // pkg is also rejected here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || context == null || TextUtils.isEmpty(pkg)) {
            Logger.error("VivoHybridUtils", "setAieData fail, pkg = " + pkg);
            return;
        }
        ensureHandlerThread();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only packages that the cache reports as installed, and whose app info can be
                    // read, are reported; otherwise the task only logs.
                    if (CacheManager.getInstance(context).isInstalled(pkg)) {
                        org.brivirel.model.BaseAppInfo appInfo = CacheManager.getInstance(context).getCachedPackage(pkg).readAppInfo();
                        if (appInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("packageName", pkg);
                            bundle.putInt("eventType", eventType);
                            // The channel comes from the runtime.source system property and is
                            // null when that property is unset.
                            bundle.putString("channel", System.getProperty("runtime.source"));
                            bundle.putLong("triggerTime", System.currentTimeMillis());
                            bundle.putString("appName", appInfo.getName());
                            bundle.putInt("hybridVersion", 12000701);
                            bundle.putInt("quickRpkVersion", appInfo.getVersionCode());
                            bundle.putInt("appType", 1);
                            // Types 2 and 3 are page events: they carry a path and go through the
                            // repeat check. Every other type clears currentPathValue, so the next
                            // page event cannot match it.
                            if (eventType == 2 || eventType == 3) {
                                if (!TextUtils.isEmpty(path)) {
                                    // The bundle path always gets a leading slash, e.g. "home"
                                    // becomes "/home".
                                    if (path.startsWith("/")) {
                                        bundle.putString("path", path);
                                    } else {
                                        bundle.putString("path", "/" + path);
                                    }
                                    String cPath;
                                    if (!TextUtils.isEmpty(url)) {
                                        bundle.putString("plaintext_url", url);
                                        // The provider receives the url as given and also its
                                        // SHA-256 digest from SecurityKeyCipher. A
                                        // SecurityKeyException here ends the task through the
                                        // outer catch, before anything is stored or sent.
                                        String encodeUrl = SecurityKeyCipher.sha256(url.getBytes(StandardCharsets.UTF_8));
                                        bundle.putString("url", encodeUrl);
                                        // With a url, the repeat key uses path as passed. For
                                        // example, path "home" with url "a.html" gives the key
                                        // "home/a.html", while the bundle path is "/home".
                                        cPath = path + '/' + url;
                                    } else {
                                        cPath = path.startsWith("/") ? path : ("/" + path);
                                    }
                                    // A page whose key equals the last reported one is skipped
                                    // before the provider is contacted, e.g. reporting "/home"
                                    // twice in a row sends only the first.
                                    if(TextUtils.equals(currentPathValue, cPath)){
                                        Logger.debug("VivoHybridUtils", "repeate path");
                                        return;
                                    }

                                    // The key is stored before the provider call, so a page whose
                                    // call later fails, or is held back by the UEIP switch, still
                                    // counts as the last one reported.
                                    setCurrentPath(cPath);
                                } else {
                                    // An empty path is not checked against the last key. It is
                                    // sent as "" and sets the key to "", so a following non-empty
                                    // page is never treated as a repeat.
                                    bundle.putString("path", "");
                                    setCurrentPath("");
                                }
                            }else{
                                setCurrentPath(null);
                            }
                            ContentProviderClient client = null;
                            try {
                                // With an unstable client, the death of the provider's process
                                // does not take this process down with it. The finally block
                                // releases the client whatever the call does.
                                client = context.getContentResolver().acquireUnstableContentProviderClient(
                                        Uri.parse("content://com.vivo.awarecontext.awareeventprovider"));
                                if (client != null) {
                                    if (eventType == 2 || eventType == 3) {
                                        // Page events go to quickAppPageChanged only while the
                                        // UEIP switch reads true. Other events go to quickApp
                                        // whatever the switch says.
                                        if (isUeipOpen()) {
                                            client.call("quickAppPageChanged", null, bundle);
                                        } else {
                                            Logger.debug("VivoHybridUtils", "UEIP switch closed.");
                                        }
                                    } else {
                                        client.call("quickApp", null, bundle);
                                    }
                                }else {
                                    Logger.error("VivoHybridUtils", "client is null");
                                }
                            }catch (Exception e){
                                // Provider failures are logged here so that they never reach the
                                // outer catch, which handles only SecurityKeyException.
                                Logger.warn("VivoHybridUtils", "set AIE data fail,", e);
                            } finally {
                                if (client != null) {
                                    client.close();
                                }
                            }
                        }else {
                            Logger.info("VivoHybridUtils", "setAieData fail,appInfo is null");
                        }
                    }else{
                        Logger.info("VivoHybridUtils", "setAieData fail，cache is null");
                    }
                } catch (SecurityKeyException e) {
                    Logger.error("VivoHybridUtils", "setAieData fail : " + e);
                }finally {
                    // An eventType of 1 shuts the worker thread down after its own report, whether
                    // or not that report was sent.
                    if(eventType == 1) stopHandlerThread();
                }
            }
        };
        // Posting happens under lock because a type-1 task on the worker may have cleared
        // currentPath since ensureHandlerThread ran. In that case this task is dropped without a
        // log.
        synchronized (lock) {
            if (null != currentPath) {
                currentPath.post(task);
            }
        }
    }

    /**
     * Reads the switch through reflection by class name. A null result, or a non-Boolean result
     * that fails the cast inside the try, counts as closed.
     */
    private static boolean isUeipOpen() {
        Object objectInstance = ReflectUtils.invokeStaticDeclaredMethod(
                "com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager", "getInstance",
                null, null);
        Object objResult = ReflectUtils.invokeDeclaredMethod(
                "com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager", objectInstance,
                "getIsUEIPOpen", null, null);
        try {
            if (objResult != null) {
                Logger.error("VivoHybridUtils", "objResult: " + (boolean) objResult);
                return (boolean) objResult;
            } else {
                Logger.debug("VivoHybridUtils", "null of objResult.");
            }
        } catch (Exception e) {
            Logger.warn("VivoHybridUtils", "Faile to get ueip switch value.", e);
        }
        return false;
    }

    /**
     * Matches pkg against each entry's packageName and skips entries that are not objects. A
     * missing packageName reads as "", and a null pkg matches nothing. Unlike needsForceUpdate,
     * the version is not checked.
     */
    public static boolean isInForceUpdateList(Context context, String pkg){
        JSONArray forceUpdateConfig = getForceUpdateConfig(context);
        if(forceUpdateConfig != null && forceUpdateConfig.length() > 0){
            for (int i = 0; i < forceUpdateConfig.length(); i++) {
                JSONObject forceUpdateApp = forceUpdateConfig.optJSONObject(i);
                if(forceUpdateApp != null){
                    String packageName = forceUpdateApp.optString("packageName");
                    if(packageName.equals(pkg)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean needsForceUpdate(Context context, final String pkg, int versionCode, int forceUpdateType) {
        // Without a network connection the answer is false at once, before any config is read.
        if(!NetworkUtils.isNetworkAvailable(context)){
            return false;
        }
        JSONArray forceUpdateConfig = getForceUpdateConfig(context);
        if(forceUpdateConfig != null && forceUpdateConfig.length() > 0){
            for (int i = 0; i < forceUpdateConfig.length(); i++) {
                JSONObject forceUpdateApp = forceUpdateConfig.optJSONObject(i);
                if(forceUpdateApp != null){
                    String packageName = forceUpdateApp.optString("packageName");
                    if(packageName.equals(pkg)){
                        // The entry applies only when its minimum is above versionCode. optInt
                        // also converts numeric strings, so the built-in "9" gives 9: versionCode
                        // 8 returns true and 9 returns false. A matching entry with a lower
                        // minimum does not end the loop, so a later entry for the same package can
                        // still require the update.
                        if (forceUpdateApp.optInt("minAvailableVersionName") > versionCode) {
                            Map<String, String> eventMap = new HashMap<>();
                            eventMap.put("rpk_package", pkg);
                            eventMap.put("rpk_package_version", String.valueOf(versionCode));
                            eventMap.put("force_update_type", String.valueOf(forceUpdateType));
                            eventMap.put("min_available_version", String.valueOf(forceUpdateApp.optInt("minAvailableVersionName")));
                            // The statistics event is sent only on the true path, once per call.
                            StatisticsReporter.reportEvent(context, "00088|022", eventMap,false);
                            Logger.info("VivoHybridUtils", "isNeedForceUpdate true pkg:" + pkg + " versionCode:" + versionCode + " forceUpdateType:" + forceUpdateType);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*全局配置配置文件获取*/
    public static JSONArray getForceUpdateConfig(Context context){
        // Builds a new array on every call: the remote forceUpdateAppList entries first if that
        // string is present and parses, then the built-in entries. If the remote value is empty or
        // fails to parse, only the built-in entries are returned.
        JSONArray forceUpdateConfig = null;
        String forceUpdateAppConfig = ConfigManager2.getInstance(context).getString("forceUpdateAppList");
        if (!TextUtils.isEmpty(forceUpdateAppConfig)) {
            try {
                forceUpdateConfig = new JSONArray(forceUpdateAppConfig);
            } catch (JSONException e) {
                Logger.warn("VivoHybridUtils", "forceUpdateConfig parse error", e);
            }
        }
        //强制更新应用本地配置
        JSONArray localForceUpdateConfig;

        try {
            String localConfigStr = "[{packageName: \"zjx.quick.app\", minAvailableVersionName: \"9\"}]";
            localForceUpdateConfig = new JSONArray(localConfigStr);
            // Null only when there was no usable remote list. Otherwise the built-in entries are
            // appended after the remote ones, so the scans above reach remote entries first.
            if(forceUpdateConfig == null) {
                forceUpdateConfig = localForceUpdateConfig;
            } else {
                for(int i = 0; i < localForceUpdateConfig.length(); i++) {
                    forceUpdateConfig.put(localForceUpdateConfig.optJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Logger.warn("VivoHybridUtils", "local forceUpdateConfig parse error", e);
        }
        // Null only if the built-in string fails to parse and there was no remote list.
        return forceUpdateConfig;
    }
}
