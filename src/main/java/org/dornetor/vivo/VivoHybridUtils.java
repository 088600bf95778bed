/*
 * Sends events about cached apps to a system content provider on a background thread, and decides
 * whether an app must be force-updated. setAieData checks its input on the caller's thread, then
 * posts the cache lookup, Bundle building and provider call to the one handler thread created when
 * the class loads. The two force-update checks share getForceUpdateList, which merges a remotely
 * configured JSON list with built-in entries. checkForceUpdate also requires a network, and it
 * reports a statistics event whenever it returns true.
 */
package org.dornetor.vivo;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.SdkLogger;

public class VivoHybridUtils {
    /**
     * The one handler shared by every call; its thread is started once in the static block and
     * never quit here, so posted tasks run one at a time in posting order.
     */
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("AIengine-Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public VivoHybridUtils() {
    }

    public static void setAieData(final Context context, final String packageName, final int eventType) {
        // SDK_INT <= M rejects API 23 and older, so only API 24 and up go on; rejected calls are
        // only logged and nothing is posted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || context == null || TextUtils.isEmpty(packageName)) {
            SdkLogger.error("VivoHybridUtils", "setAieData fail,pkg = " + packageName);
        } else {
            // The method returns before the event is sent, so callers learn nothing of the
            // outcome; every failure inside the task is only logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An app needs a cache entry because the event's app name comes from the
                    // cached AppInfo.
                    if (CacheStorage.getInstance(context).hasCache(packageName)) {
                        AppInfo appInfo = CacheStorage.getInstance(context).getCache(packageName).getAppInfo();
                        if (appInfo != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("packageName", packageName);
                            bundle.putInt("eventType", eventType);
                            // The channel is the raw value of the runtime.source system property
                            // and is null when that property is unset.
                            bundle.putString("channel", System.getProperty("runtime.source"));
                            bundle.putLong("triggerTime", System.currentTimeMillis());
                            bundle.putString("appName", appInfo.getName());
                            // appType is fixed at 1 for every event sent from here.
                            bundle.putInt("appType", 1);
                            ContentProviderClient client = null;

                            try {
                                // An unstable client means the provider's process dying shows up
                                // as an exception caught below instead of taking this process down
                                // with it.
                                client = context.getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.vivo.awarecontext.awareeventprovider"));
                                if (client != null) {
                                    // The Bundle returned by the provider is ignored.
                                    client.call("quickApp", null, bundle);
                                } else {
                                    SdkLogger.error("VivoHybridUtils", "client is null");
                                }
                            } catch (Exception e) {
                                SdkLogger.error("VivoHybridUtils", "set AIE data fail,", e);
                            } finally {
                                // Closed in finally so the client is released whether the call
                                // returned or threw.
                                if (client != null) {
                                    client.close();
                                }
                            }
                        } else {
                            SdkLogger.info("VivoHybridUtils", "setAieData fail,appInfo is null");
                        }
                    } else {
                        SdkLogger.info("VivoHybridUtils", "setAieData fail，cache is null");
                    }

                }
            });
        }

    }

    /**
     * Matches on package name alone, ignoring versions; array items that are not JSON objects are
     * skipped, and a null packageName never matches.
     */
    public static boolean isInForceUpdateList(Context context, String packageName) {
        JSONArray forceUpdateList = getForceUpdateList(context);
        if (forceUpdateList != null && forceUpdateList.length() > 0) {
            for (int i = 0; i < forceUpdateList.length(); ++i) {
                JSONObject item = forceUpdateList.optJSONObject(i);
                if (item != null) {
                    String itemPackage = item.optString("packageName");
                    // optString yields "" for a missing key, so itemPackage is never null here.
                    if (itemPackage.equals(packageName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true on the first entry for this package whose minimum version is above versionCode:
     * with a minimum of 9, versionCode 7 gives true and versionCode 9 gives false. Without a
     * network it returns false at once, so an offline app is never forced.
     */
    public static boolean checkForceUpdate(Context context, String packageName, int versionCode, int forceUpdateType) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;
        } else {
            JSONArray forceUpdateList = getForceUpdateList(context);
            if (forceUpdateList != null && forceUpdateList.length() > 0) {
                for (int i = 0; i < forceUpdateList.length(); ++i) {
                    JSONObject item = forceUpdateList.optJSONObject(i);
                    if (item != null) {
                        String itemPackage = item.optString("packageName");
                        // optInt turns numeric strings into numbers, so the built-in "9" reads as
                        // 9; a missing or non-numeric value reads as 0.
                        if (itemPackage.equals(packageName) && item.optInt("minAvailableVersionName") > versionCode) {
                            Map<String, String> params = new HashMap<>();
                            params.put("rpk_package", packageName);
                            params.put("rpk_package_version", String.valueOf(versionCode));
                            params.put("force_update_type", String.valueOf(forceUpdateType));
                            params.put("min_available_version", String.valueOf(item.optInt("minAvailableVersionName")));
                            // The event is reported once per positive check, just before returning
                            // true.
                            StatisticsReporter.reportEvent(context, "00088|022", params, false);
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * A missing, empty or unparsable "forceUpdateAppList" value leaves the remote list null, and
     * the result is then the built-in list alone. The remote array is parsed afresh on each call,
     * so appending the built-in entries never grows the stored config.
     */
    public static JSONArray getForceUpdateList(Context context) {
        String config = ConfigManager2.getInstance(context).getString("forceUpdateAppList");
        JSONArray forceUpdateList = null;
        if (!TextUtils.isEmpty(config)) {
            try {
                forceUpdateList = new JSONArray(config);
            } catch (JSONException e) {
                SdkLogger.error("VivoHybridUtils", "forceUpdateConfig parse error", e);
            }
        }

        // Built-in entries are appended to the remote list, or used alone when there is none.
        try {
            // The keys are unquoted, which org.json's lenient tokener accepts.
            JSONArray localList = new JSONArray("[{packageName: \"zjx.quick.app\", minAvailableVersionName: \"9\"}]");
            if (forceUpdateList != null) {
                for (int i = 0; i < localList.length(); ++i) {
                    // Entries for the same package are not merged, so duplicates are kept;
                    // checkForceUpdate tests every copy, so either one can trigger an update.
                    forceUpdateList.put(localList.optJSONObject(i));
                }
            } else {
                forceUpdateList = localList;
            }
        } catch (JSONException e) {
            SdkLogger.error("VivoHybridUtils", "local forceUpdateConfig parse error", e);
        }

        return forceUpdateList;
    }
}
