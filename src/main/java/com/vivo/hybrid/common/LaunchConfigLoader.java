/*
 * Reads the launch config, black list and URL black list rows from the hybrid data content
 * provider and turns each row's JSON into a flat map of typed values. loadConfig queries the rows,
 * passes each one to parseCursor and merges the result into a map the caller supplies, holding
 * that map's lock while it merges. Where two rows produce the same key, the later row's value
 * replaces the earlier one. parseCursor unpacks the resources, local URL black list, settings and
 * apkGroup sections, and gives absent settings their defaults. extractSettings separately builds a
 * pruned JSON copy that keeps only a fixed set of settings keys plus apkGroup.
 */
package com.vivo.hybrid.common;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.vivo.hybrid.common.filter.BlackItem;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchConfigLoader {

    /**
     * Fills the caller's map from every matching row and returns how long the query and parsing
     * took, measured as elapsed real time, a clock that keeps counting through deep sleep. An
     * exception from the query or from parsing propagates to the caller, and the finally block
     * still closes the cursor.
     */
    public static long loadConfig(Context context, HashMap<String, Object> hashMap) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Cursor cursor = null;
        try {
            // Selects the rows whose dataKey is any of the three config keys.
            // ContentResolver.query may return null, and the loop condition treats that as no
            // rows.
            cursor = context.getContentResolver().query(ConfigManager2.hybridDataUri, null, "dataKey=? OR dataKey=? OR dataKey=?", new String[]{"black_list", "launch_config", "url_black_list"}, null);
            while (cursor != null && cursor.moveToNext()) {
                Map<String, Object> parseCursor = parseCursor(cursor);
                if (parseCursor != null) {
                    // Each row is merged under the map's own monitor, so any other code that locks
                    // the same map never sees a half-applied row. A key already present from an
                    // earlier load is overwritten.
                    synchronized (hashMap) {
                        hashMap.putAll(parseCursor);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return SystemClock.elapsedRealtime() - elapsedRealtime;
    }

    /**
     * Returns a new JSON object holding only the whitelisted settings entries and apkGroup, or
     * null when the input is null or copying throws. Example:
     * {"settings":{"startTimeStep":3000,"foo":1},"apkGroup":{"x":1}} yields
     * {"settings":{"startTimeStep":3000},"apkGroup":{"x":1}}.
     */
    public static JSONObject extractSettings(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                JSONObject result = new JSONObject();
                // optJSONObject returns null when settings is missing or is not an object, and in
                // that case the result carries no settings key at all.
                JSONObject sourceSettings = jSONObject.optJSONObject("settings");
                if (sourceSettings != null) {
                    JSONObject settings = new JSONObject();
                    // Each key is copied only when present, with its value exactly as found: no
                    // type check and no default, unlike parseCursor, which substitutes defaults.
                    if (sourceSettings.has("usingOldLaunch")) {
                        settings.put("usingOldLaunch", sourceSettings.get("usingOldLaunch"));
                    }
                    if (sourceSettings.has("iframeEnableUrlProduct")) {
                        settings.put("iframeEnableUrlProduct", sourceSettings.get("iframeEnableUrlProduct"));
                    }
                    if (sourceSettings.has("iframeEnableGlobalEvent")) {
                        settings.put("iframeEnableGlobalEvent", sourceSettings.get("iframeEnableGlobalEvent"));
                    }
                    if (sourceSettings.has("iframeEnableFrequency")) {
                        settings.put("iframeEnableFrequency", sourceSettings.get("iframeEnableFrequency"));
                    }
                    if (sourceSettings.has("iframeEnableUrlBgCtrl")) {
                        settings.put("iframeEnableUrlBgCtrl", sourceSettings.get("iframeEnableUrlBgCtrl"));
                    }
                    if (sourceSettings.has("iframeEnableRpkSource")) {
                        settings.put("iframeEnableRpkSource", sourceSettings.get("iframeEnableRpkSource"));
                    }
                    if (sourceSettings.has("deeplinkEnableGlobalEvent")) {
                        settings.put("deeplinkEnableGlobalEvent", sourceSettings.get("deeplinkEnableGlobalEvent"));
                    }
                    if (sourceSettings.has("enableUrlBackgroundBlocker")) {
                        settings.put("enableUrlBackgroundBlocker", sourceSettings.get("enableUrlBackgroundBlocker"));
                    }
                    if (sourceSettings.has("iframeEnableUrlBackgroundBlocker")) {
                        settings.put("iframeEnableUrlBackgroundBlocker", sourceSettings.get("iframeEnableUrlBackgroundBlocker"));
                    }
                    if (sourceSettings.has("cmrEntirelyShutdown")) {
                        settings.put("cmrEntirelyShutdown", sourceSettings.get("cmrEntirelyShutdown"));
                    }
                    if (sourceSettings.has("cmrWebFailShutdown")) {
                        settings.put("cmrWebFailShutdown", sourceSettings.get("cmrWebFailShutdown"));
                    }
                    if (sourceSettings.has("OS11AnimSwitch")) {
                        settings.put("OS11AnimSwitch", sourceSettings.get("OS11AnimSwitch"));
                    }
                    if (sourceSettings.has("urlRefererSwitch")) {
                        settings.put("urlRefererSwitch", sourceSettings.get("urlRefererSwitch"));
                    }
                    if (sourceSettings.has("urlRefererTakeEffect")) {
                        settings.put("urlRefererTakeEffect", sourceSettings.get("urlRefererTakeEffect"));
                    }
                    // urlRefererInfo and urlHostInfo are copied here as whole nested values,
                    // whereas parseCursor flattens their fields into separate top-level keys.
                    if (sourceSettings.has("urlRefererInfo")) {
                        settings.put("urlRefererInfo", sourceSettings.get("urlRefererInfo"));
                    }
                    if (sourceSettings.has("urlHostInfo")) {
                        settings.put("urlHostInfo", sourceSettings.get("urlHostInfo"));
                    }
                    if (sourceSettings.has("eventJumpSwitch")) {
                        settings.put("eventJumpSwitch", sourceSettings.get("eventJumpSwitch"));
                    }
                    if (sourceSettings.has("eventJumpSwitchWhiteList")) {
                        settings.put("eventJumpSwitchWhiteList", sourceSettings.get("eventJumpSwitchWhiteList"));
                    }
                    if (sourceSettings.has("eventJumpSwitchTime")) {
                        settings.put("eventJumpSwitchTime", sourceSettings.get("eventJumpSwitchTime"));
                    }
                    if (sourceSettings.has("eventSourceBlackList")) {
                        settings.put("eventSourceBlackList", sourceSettings.get("eventSourceBlackList"));
                    }
                    if (sourceSettings.has("eventSourceWhiteList")) {
                        settings.put("eventSourceWhiteList", sourceSettings.get("eventSourceWhiteList"));
                    }
                    if (sourceSettings.has("eventRpkWhiteList")) {
                        settings.put("eventRpkWhiteList", sourceSettings.get("eventRpkWhiteList"));
                    }
                    if (sourceSettings.has("eventGamePkgWhiteList")) {
                        settings.put("eventGamePkgWhiteList", sourceSettings.get("eventGamePkgWhiteList"));
                    }
                    if (sourceSettings.has("eventJumpSourceWhiteList")) {
                        settings.put("eventJumpSourceWhiteList", sourceSettings.get("eventJumpSourceWhiteList"));
                    }
                    if (sourceSettings.has("jumpSwitchBlackList")) {
                        settings.put("jumpSwitchBlackList", sourceSettings.get("jumpSwitchBlackList"));
                    }
                    if (sourceSettings.has("jumpSwitchWhiteList")) {
                        settings.put("jumpSwitchWhiteList", sourceSettings.get("jumpSwitchWhiteList"));
                    }
                    if (sourceSettings.has("startControlWhitelist")) {
                        settings.put("startControlWhitelist", sourceSettings.get("startControlWhitelist"));
                    }
                    if (sourceSettings.has("startTimeStepChannel")) {
                        settings.put("startTimeStepChannel", sourceSettings.get("startTimeStepChannel"));
                    }
                    if (sourceSettings.has("startTimeStepChannelForSame")) {
                        settings.put("startTimeStepChannelForSame", sourceSettings.get("startTimeStepChannelForSame"));
                    }
                    if (sourceSettings.has("startControlList")) {
                        settings.put("startControlList", sourceSettings.get("startControlList"));
                    }
                    if (sourceSettings.has("startTimeStepForSame")) {
                        settings.put("startTimeStepForSame", sourceSettings.get("startTimeStepForSame"));
                    }
                    if (sourceSettings.has("startTimeStepForControl")) {
                        settings.put("startTimeStepForControl", sourceSettings.get("startTimeStepForControl"));
                    }
                    if (sourceSettings.has("startTimeStep")) {
                        settings.put("startTimeStep", sourceSettings.get("startTimeStep"));
                    }
                    if (sourceSettings.has("forceCheckSwitch")) {
                        settings.put("forceCheckSwitch", sourceSettings.get("forceCheckSwitch"));
                    }
                    if (sourceSettings.has("internalSourceList")) {
                        settings.put("internalSourceList", sourceSettings.get("internalSourceList"));
                    }
                    if (sourceSettings.has("urlBgCtrl")) {
                        settings.put("urlBgCtrl", sourceSettings.get("urlBgCtrl"));
                    }
                    if (sourceSettings.has("priDiaShowCount")) {
                        settings.put("priDiaShowCount", sourceSettings.get("priDiaShowCount"));
                    }
                    if (sourceSettings.has("priDiaShowInterval")) {
                        settings.put("priDiaShowInterval", sourceSettings.get("priDiaShowInterval"));
                    }
                    if (sourceSettings.has("urlForbidProduct")) {
                        settings.put("urlForbidProduct", sourceSettings.get("urlForbidProduct"));
                    }
                    if (sourceSettings.has("sdkCallInterception")) {
                        settings.put("sdkCallInterception", sourceSettings.get("sdkCallInterception"));
                    }
                    if (sourceSettings.has("quickAppServiceSwitch")) {
                        settings.put("quickAppServiceSwitch", sourceSettings.get("quickAppServiceSwitch"));
                    }
                    if (sourceSettings.has("customTaskAnimARD12")) {
                        settings.put("customTaskAnimARD12", sourceSettings.get("customTaskAnimARD12"));
                    }
                    if (sourceSettings.has("docAnimConfig")) {
                        settings.put("docAnimConfig", sourceSettings.get("docAnimConfig"));
                    }
                    // An empty settings object is still written when the source settings holds
                    // none of the listed keys.
                    result.put("settings", settings);
                }
                // apkGroup is copied even when settings is absent, so the result may hold only
                // apkGroup, or nothing at all.
                if (jSONObject.has("apkGroup")) {
                    result.put("apkGroup", jSONObject.get("apkGroup"));
                }
                return result;
            } catch (Exception e) {
                // Any exception while copying is logged and falls through to return null, never a
                // partial result.
                Logger.d("LaunchConfigManager", "Failed to handle push black info", e);
            }
        }
        return null;
    }

    /**
     * Converts the cursor's current row into a map, so the caller must already have moved the
     * cursor onto a row. Returns null when the data column is empty or is not valid JSON.
     * Otherwise returns a map, which is empty when the JSON has none of the handled sections.
     */
    public static Map<String, Object> parseCursor(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex("data"));
        // dataTime is stored below as last_blacklist_time or last_config_time, alongside the
        // section it came with.
        long dataTime = cursor.getLong(cursor.getColumnIndex("dataTime"));
        JSONObject jSONObject = null;
        // Malformed JSON is swallowed silently and treated the same as empty data, giving a null
        // result.
        if (!TextUtils.isEmpty(data)) {
            try {
                jSONObject = new JSONObject(data);
            } catch (JSONException e) {
            }
        }
        if (jSONObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        if (jSONObject.has("resources")) {
            try {
                // optJSONArray yields null when resources is not an array. A non-array value and
                // an empty array therefore both leave this map with no resources entry.
                JSONArray resources = jSONObject.optJSONArray("resources");
                if (resources == null || resources.length() <= 0) {
                    hashMap.remove("resources");
                } else {
                    ArrayList blackItems = new ArrayList();
                    for (int i = 0; i < resources.length(); i++) {
                        // BlackItem.parse may return null, and such entries are dropped, so the
                        // list can be shorter than the array. getJSONObject throws when an element
                        // is not an object, which abandons the whole section: neither resources
                        // nor last_blacklist_time is stored.
                        BlackItem blackItem = BlackItem.parse(resources.getJSONObject(i));
                        if (blackItem != null) {
                            blackItems.add(blackItem);
                        }
                    }
                    hashMap.put("resources", blackItems);
                }
                // Reached whenever resources is present and parses without an exception, including
                // the empty or non-array case where no list is stored, so the timestamp still
                // advances then.
                hashMap.put("last_blacklist_time", Long.valueOf(dataTime));
            } catch (JSONException e) {
            }
        }
        // Stored as a raw JSONArray, or as null when the value is not an array. A null value still
        // replaces any earlier entry when the caller merges with putAll.
        if (jSONObject.has("local_url_black_List")) {
            hashMap.put("local_url_black_List", jSONObject.optJSONArray("local_url_black_List"));
        }
        if (jSONObject.has("settings")) {
            try {
                // getJSONObject throws when settings is not an object. The catch below then skips
                // every setting, including last_config_time.
                JSONObject settings = jSONObject.getJSONObject("settings");
                // optBoolean also accepts the strings true and false. The default applies when the
                // key is missing or its value cannot be converted.
                hashMap.put("usingOldLaunch", Boolean.valueOf(settings.optBoolean("usingOldLaunch", false)));
                hashMap.put("iframeEnableUrlProduct", Boolean.valueOf(settings.optBoolean("iframeEnableUrlProduct", false)));
                hashMap.put("iframeEnableGlobalEvent", Boolean.valueOf(settings.optBoolean("iframeEnableGlobalEvent", false)));
                hashMap.put("iframeEnableFrequency", Boolean.valueOf(settings.optBoolean("iframeEnableFrequency", false)));
                hashMap.put("iframeEnableUrlBgCtrl", Boolean.valueOf(settings.optBoolean("iframeEnableUrlBgCtrl", false)));
                // Unlike the switches above, iframeEnableRpkSource and both background-blocker
                // flags default to true when absent.
                hashMap.put("iframeEnableRpkSource", Boolean.valueOf(settings.optBoolean("iframeEnableRpkSource", true)));
                hashMap.put("enableUrlBackgroundBlocker", Boolean.valueOf(settings.optBoolean("enableUrlBackgroundBlocker", true)));
                hashMap.put("iframeEnableUrlBackgroundBlocker", Boolean.valueOf(settings.optBoolean("iframeEnableUrlBackgroundBlocker", true)));
                hashMap.put("deeplinkEnableGlobalEvent", Boolean.valueOf(settings.optBoolean("deeplinkEnableGlobalEvent", false)));
                hashMap.put("forceCheckSwitch", Boolean.valueOf(settings.optBoolean("forceCheckSwitch", false)));
                // The two cmr shutdown values are kept as strings, defaulting to the text false,
                // and are not converted to Boolean.
                hashMap.put("cmrEntirelyShutdown", settings.optString("cmrEntirelyShutdown", "false"));
                hashMap.put("cmrWebFailShutdown", settings.optString("cmrWebFailShutdown", "false"));
                hashMap.put("OS11AnimSwitch", Boolean.valueOf(settings.optBoolean("OS11AnimSwitch", true)));
                // Time steps are longs with defaults of 2000, 5000 and 2000. optLong also converts
                // numeric strings, so "3000" becomes 3000L.
                hashMap.put("startTimeStep", Long.valueOf(settings.optLong("startTimeStep", 2000L)));
                hashMap.put("startTimeStepForSame", Long.valueOf(settings.optLong("startTimeStepForSame", 5000L)));
                hashMap.put("startTimeStepForControl", Long.valueOf(settings.optLong("startTimeStepForControl", 2000L)));
                // Lists are stored as raw JSONArray objects. A missing or non-array value becomes
                // a null entry, which still replaces any earlier value for that key when merged.
                hashMap.put("startControlList", settings.optJSONArray("startControlList"));
                hashMap.put("startControlWhitelist", settings.optJSONArray("startControlWhitelist"));
                hashMap.put("startTimeStepChannel", settings.optJSONArray("startTimeStepChannel"));
                hashMap.put("startTimeStepChannelForSame", settings.optJSONArray("startTimeStepChannelForSame"));
                hashMap.put("jumpSwitchWhiteList", settings.optJSONArray("jumpSwitchWhiteList"));
                hashMap.put("jumpSwitchBlackList", settings.optJSONArray("jumpSwitchBlackList"));
                hashMap.put("internalSourceList", settings.optJSONArray("internalSourceList"));
                hashMap.put("eventJumpSourceWhiteList", settings.optJSONArray("eventJumpSourceWhiteList"));
                hashMap.put("eventJumpSwitchWhiteList", settings.optJSONArray("eventJumpSwitchWhiteList"));
                hashMap.put("eventSourceWhiteList", settings.optJSONArray("eventSourceWhiteList"));
                hashMap.put("eventSourceBlackList", settings.optJSONArray("eventSourceBlackList"));
                hashMap.put("eventRpkWhiteList", settings.optJSONArray("eventRpkWhiteList"));
                hashMap.put("eventGamePkgWhiteList", settings.optJSONArray("eventGamePkgWhiteList"));
                // eventJumpSwitchTime defaults to 3000 and urlBgCtrl to 0 when absent.
                hashMap.put("eventJumpSwitchTime", Long.valueOf(settings.optLong("eventJumpSwitchTime", 3000L)));
                hashMap.put("eventJumpSwitch", Boolean.valueOf(settings.optBoolean("eventJumpSwitch", false)));
                hashMap.put("urlBgCtrl", Integer.valueOf(settings.optInt("urlBgCtrl", 0)));
                hashMap.put("urlRefererSwitch", Boolean.valueOf(settings.optBoolean("urlRefererSwitch", true)));
                hashMap.put("urlRefererTakeEffect", Boolean.valueOf(settings.optBoolean("urlRefererTakeEffect", false)));
                hashMap.put("urlForbidProduct", settings.optJSONArray("urlForbidProduct"));
                // The referer block has its own try, so a failure inside it is only logged and the
                // remaining settings are still stored.
                try {
                    // Fields of urlRefererInfo are flattened into top-level keys, and optString
                    // gives an empty string for a missing refererCheck. Nothing is stored when
                    // urlRefererInfo is missing or is not an object.
                    JSONObject refererInfo = settings.optJSONObject("urlRefererInfo");
                    if (refererInfo != null) {
                        hashMap.put("refererCheck", refererInfo.optString("refererCheck"));
                        hashMap.put("refererPdList", refererInfo.optJSONArray("refererPdList"));
                        hashMap.put("refererList", refererInfo.optJSONArray("refererList"));
                        hashMap.put("urlRefererIpList", refererInfo.optJSONArray("urlRefererIpList"));
                    }
                } catch (Exception e) {
                    Logger.d("LaunchConfigManager", "parse referer info failed.", e);
                }
                try {
                    // Host info is flattened the same way into hostCheck, hostPdList and hostList,
                    // again only when urlHostInfo is an object.
                    JSONObject hostInfo = settings.optJSONObject("urlHostInfo");
                    if (hostInfo != null) {
                        hashMap.put("hostCheck", hostInfo.optString("hostCheck"));
                        hashMap.put("hostPdList", hostInfo.optJSONArray("hostPdList"));
                        hashMap.put("hostList", hostInfo.optJSONArray("hostList"));
                    }
                } catch (Exception e) {
                    Logger.d("LaunchConfigManager", "parse referer info failed.", e);
                }
                // optInt with no default yields 0 when the count or interval is missing.
                hashMap.put("priDiaShowCount", Integer.valueOf(settings.optInt("priDiaShowCount")));
                hashMap.put("priDiaShowInterval", Integer.valueOf(settings.optInt("priDiaShowInterval")));
                hashMap.put("sdkCallInterception", Boolean.valueOf(settings.optBoolean("sdkCallInterception", true)));
                // quickAppServiceSwitch stays a string. When it is absent, the default is the text
                // of a JSON array holding the single word hidden, still stored as a string.
                hashMap.put("quickAppServiceSwitch", settings.optString("quickAppServiceSwitch", "[\"hidden\"]"));
                hashMap.put("customTaskAnimARD12", Boolean.valueOf(settings.optBoolean("customTaskAnimARD12", true)));
                // Stored as a JSONObject, or as null when missing or not an object.
                hashMap.put("docAnimConfig", settings.optJSONObject("docAnimConfig"));
                // Written last, so last_config_time is set only when the settings block ran to the
                // end.
                hashMap.put("last_config_time", Long.valueOf(dataTime));
            } catch (JSONException e) {
                Logger.d("LaunchConfigManager", "parseConfig fail", e);
            }
        }
        if (jSONObject.has("apkGroup")) {
            try {
                // getJSONObject throws when apkGroup is not an object, which skips both background
                // lists.
                JSONObject apkGroup = jSONObject.getJSONObject("apkGroup");
                JSONArray blackList = apkGroup.optJSONArray("urlBgBlackList");
                // A missing, non-array or empty urlBgBlackList stores nothing under that key.
                if (blackList == null || blackList.length() <= 0) {
                    hashMap.remove("urlBgBlackList");
                } else {
                    // Entries go into a HashSet, so duplicates collapse: ["a","b","a"] becomes a
                    // set of two. If the loop throws, the items added so far are still stored.
                    HashSet blackListSet = new HashSet();
                    try {
                        for (int i = 0; i < blackList.length(); i++) {
                            blackListSet.add(blackList.optString(i));
                        }
                    } catch (Exception e) {
                        Logger.d("LaunchConfigManager", "parse url background black list fail", e);
                    }
                    hashMap.put("urlBgBlackList", blackListSet);
                }
                // The white list follows the same rules as the black list.
                JSONArray whiteList = apkGroup.optJSONArray("urlBgWhiteList");
                if (whiteList == null || whiteList.length() <= 0) {
                    hashMap.remove("urlBgWhiteList");
                } else {
                    HashSet whiteListSet = new HashSet();
                    try {
                        for (int i = 0; i < whiteList.length(); i++) {
                            whiteListSet.add(whiteList.optString(i));
                        }
                    } catch (Exception e) {
                        Logger.d("LaunchConfigManager", "parse url background white list fail", e);
                    }
                    hashMap.put("urlBgWhiteList", whiteListSet);
                }
            } catch (JSONException e) {
                Logger.d("LaunchConfigManager", "parse apk group fail", e);
            }
        }
        return hashMap;
    }
}
