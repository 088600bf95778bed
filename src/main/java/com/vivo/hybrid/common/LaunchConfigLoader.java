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

/**
 * Reads the launch-related rows of the shared hybrid data table and flattens their JSON into one
 * key/value map that callers read by key name.
 */
public class LaunchConfigLoader {

    /**
     * Merges every row matching the three data keys into hashMap, in cursor order. Rows that set
     * the same key overwrite one another, so the last row wins. Returns how long the query and
     * parsing took, measured on the elapsed-realtime clock. Query failures propagate to the
     * caller, and the cursor is still closed. A null cursor leaves hashMap untouched.
     */
    public static long loadConfig(Context context, HashMap<String, Object> hashMap) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Cursor cursor2 = null;
        try {
            cursor2 = context.getContentResolver().query(ConfigManager2.hybridDataUri, null, "dataKey=? OR dataKey=? OR dataKey=?", new String[]{"black_list", "launch_config", "url_black_list"}, null);
            while (cursor2 != null && cursor2.moveToNext()) {
                Map<String, Object> parseCursor = parseCursor(cursor2);
                if (parseCursor != null) {
                    // Locks on the map itself, so any reader of hashMap must synchronize on the
                    // same object to see a complete merge.
                    synchronized (hashMap) {
                        hashMap.putAll(parseCursor);
                    }
                }
            }
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        return SystemClock.elapsedRealtime() - elapsedRealtime;
    }

    /**
     * Builds a reduced copy holding only the listed "settings" keys plus "apkGroup". Keys absent
     * from the input stay absent, because no defaults are filled in here, unlike parseCursor. A
     * new setting key must be added to this list or it is dropped. Returns null for null input or
     * when a put throws.
     */
    public static JSONObject extractSettings(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                JSONObject jSONObject2 = new JSONObject();
                JSONObject optJSONObject = jSONObject.optJSONObject("settings");
                if (optJSONObject != null) {
                    JSONObject jSONObject3 = new JSONObject();
                    if (optJSONObject.has("usingOldLaunch")) {
                        jSONObject3.put("usingOldLaunch", optJSONObject.get("usingOldLaunch"));
                    }
                    if (optJSONObject.has("iframeEnableUrlProduct")) {
                        jSONObject3.put("iframeEnableUrlProduct", optJSONObject.get("iframeEnableUrlProduct"));
                    }
                    if (optJSONObject.has("iframeEnableGlobalEvent")) {
                        jSONObject3.put("iframeEnableGlobalEvent", optJSONObject.get("iframeEnableGlobalEvent"));
                    }
                    if (optJSONObject.has("iframeEnableFrequency")) {
                        jSONObject3.put("iframeEnableFrequency", optJSONObject.get("iframeEnableFrequency"));
                    }
                    if (optJSONObject.has("iframeEnableUrlBgCtrl")) {
                        jSONObject3.put("iframeEnableUrlBgCtrl", optJSONObject.get("iframeEnableUrlBgCtrl"));
                    }
                    if (optJSONObject.has("iframeEnableRpkSource")) {
                        jSONObject3.put("iframeEnableRpkSource", optJSONObject.get("iframeEnableRpkSource"));
                    }
                    if (optJSONObject.has("deeplinkEnableGlobalEvent")) {
                        jSONObject3.put("deeplinkEnableGlobalEvent", optJSONObject.get("deeplinkEnableGlobalEvent"));
                    }
                    if (optJSONObject.has("enableUrlBackgroundBlocker")) {
                        jSONObject3.put("enableUrlBackgroundBlocker", optJSONObject.get("enableUrlBackgroundBlocker"));
                    }
                    if (optJSONObject.has("iframeEnableUrlBackgroundBlocker")) {
                        jSONObject3.put("iframeEnableUrlBackgroundBlocker", optJSONObject.get("iframeEnableUrlBackgroundBlocker"));
                    }
                    if (optJSONObject.has("cmrEntirelyShutdown")) {
                        jSONObject3.put("cmrEntirelyShutdown", optJSONObject.get("cmrEntirelyShutdown"));
                    }
                    if (optJSONObject.has("cmrWebFailShutdown")) {
                        jSONObject3.put("cmrWebFailShutdown", optJSONObject.get("cmrWebFailShutdown"));
                    }
                    if (optJSONObject.has("OS11AnimSwitch")) {
                        jSONObject3.put("OS11AnimSwitch", optJSONObject.get("OS11AnimSwitch"));
                    }
                    if (optJSONObject.has("urlRefererSwitch")) {
                        jSONObject3.put("urlRefererSwitch", optJSONObject.get("urlRefererSwitch"));
                    }
                    if (optJSONObject.has("urlRefererTakeEffect")) {
                        jSONObject3.put("urlRefererTakeEffect", optJSONObject.get("urlRefererTakeEffect"));
                    }
                    if (optJSONObject.has("urlRefererInfo")) {
                        jSONObject3.put("urlRefererInfo", optJSONObject.get("urlRefererInfo"));
                    }
                    if (optJSONObject.has("urlHostInfo")) {
                        jSONObject3.put("urlHostInfo", optJSONObject.get("urlHostInfo"));
                    }
                    if (optJSONObject.has("eventJumpSwitch")) {
                        jSONObject3.put("eventJumpSwitch", optJSONObject.get("eventJumpSwitch"));
                    }
                    if (optJSONObject.has("eventJumpSwitchWhiteList")) {
                        jSONObject3.put("eventJumpSwitchWhiteList", optJSONObject.get("eventJumpSwitchWhiteList"));
                    }
                    if (optJSONObject.has("eventJumpSwitchTime")) {
                        jSONObject3.put("eventJumpSwitchTime", optJSONObject.get("eventJumpSwitchTime"));
                    }
                    if (optJSONObject.has("eventSourceBlackList")) {
                        jSONObject3.put("eventSourceBlackList", optJSONObject.get("eventSourceBlackList"));
                    }
                    if (optJSONObject.has("eventSourceWhiteList")) {
                        jSONObject3.put("eventSourceWhiteList", optJSONObject.get("eventSourceWhiteList"));
                    }
                    if (optJSONObject.has("eventRpkWhiteList")) {
                        jSONObject3.put("eventRpkWhiteList", optJSONObject.get("eventRpkWhiteList"));
                    }
                    if (optJSONObject.has("eventGamePkgWhiteList")) {
                        jSONObject3.put("eventGamePkgWhiteList", optJSONObject.get("eventGamePkgWhiteList"));
                    }
                    if (optJSONObject.has("eventJumpSourceWhiteList")) {
                        jSONObject3.put("eventJumpSourceWhiteList", optJSONObject.get("eventJumpSourceWhiteList"));
                    }
                    if (optJSONObject.has("jumpSwitchBlackList")) {
                        jSONObject3.put("jumpSwitchBlackList", optJSONObject.get("jumpSwitchBlackList"));
                    }
                    if (optJSONObject.has("jumpSwitchWhiteList")) {
                        jSONObject3.put("jumpSwitchWhiteList", optJSONObject.get("jumpSwitchWhiteList"));
                    }
                    if (optJSONObject.has("startControlWhitelist")) {
                        jSONObject3.put("startControlWhitelist", optJSONObject.get("startControlWhitelist"));
                    }
                    if (optJSONObject.has("startTimeStepChannel")) {
                        jSONObject3.put("startTimeStepChannel", optJSONObject.get("startTimeStepChannel"));
                    }
                    if (optJSONObject.has("startTimeStepChannelForSame")) {
                        jSONObject3.put("startTimeStepChannelForSame", optJSONObject.get("startTimeStepChannelForSame"));
                    }
                    if (optJSONObject.has("startControlList")) {
                        jSONObject3.put("startControlList", optJSONObject.get("startControlList"));
                    }
                    if (optJSONObject.has("startTimeStepForSame")) {
                        jSONObject3.put("startTimeStepForSame", optJSONObject.get("startTimeStepForSame"));
                    }
                    if (optJSONObject.has("startTimeStepForControl")) {
                        jSONObject3.put("startTimeStepForControl", optJSONObject.get("startTimeStepForControl"));
                    }
                    if (optJSONObject.has("startTimeStep")) {
                        jSONObject3.put("startTimeStep", optJSONObject.get("startTimeStep"));
                    }
                    if (optJSONObject.has("forceCheckSwitch")) {
                        jSONObject3.put("forceCheckSwitch", optJSONObject.get("forceCheckSwitch"));
                    }
                    if (optJSONObject.has("internalSourceList")) {
                        jSONObject3.put("internalSourceList", optJSONObject.get("internalSourceList"));
                    }
                    if (optJSONObject.has("urlBgCtrl")) {
                        jSONObject3.put("urlBgCtrl", optJSONObject.get("urlBgCtrl"));
                    }
                    if (optJSONObject.has("priDiaShowCount")) {
                        jSONObject3.put("priDiaShowCount", optJSONObject.get("priDiaShowCount"));
                    }
                    if (optJSONObject.has("priDiaShowInterval")) {
                        jSONObject3.put("priDiaShowInterval", optJSONObject.get("priDiaShowInterval"));
                    }
                    if (optJSONObject.has("urlForbidProduct")) {
                        jSONObject3.put("urlForbidProduct", optJSONObject.get("urlForbidProduct"));
                    }
                    if (optJSONObject.has("sdkCallInterception")) {
                        jSONObject3.put("sdkCallInterception", optJSONObject.get("sdkCallInterception"));
                    }
                    if (optJSONObject.has("quickAppServiceSwitch")) {
                        jSONObject3.put("quickAppServiceSwitch", optJSONObject.get("quickAppServiceSwitch"));
                    }
                    if (optJSONObject.has("customTaskAnimARD12")) {
                        jSONObject3.put("customTaskAnimARD12", optJSONObject.get("customTaskAnimARD12"));
                    }
                    if (optJSONObject.has("docAnimConfig")) {
                        jSONObject3.put("docAnimConfig", optJSONObject.get("docAnimConfig"));
                    }
                    // Written even when none of the listed keys were present, so a "settings"
                    // object in the input always yields a "settings" object, possibly empty.
                    jSONObject2.put("settings", jSONObject3);
                }
                if (jSONObject.has("apkGroup")) {
                    jSONObject2.put("apkGroup", jSONObject.get("apkGroup"));
                }
                return jSONObject2;
            } catch (Exception e) {
                Logger.d("LaunchConfigManager", "Failed to handle push black info", e);
            }
        }
        return null;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a row. Returns
     * null when "data" is empty or is not a JSON object. Otherwise the map holds only the keys of
     * the sections present in that row.
     */
    public static Map<String, Object> parseCursor(Cursor cursor) {
        String string = cursor.getString(cursor.getColumnIndex("data"));
        long j = cursor.getLong(cursor.getColumnIndex("dataTime"));
        JSONObject jSONObject = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                jSONObject = new JSONObject(string);
            } catch (JSONException e) {
            }
        }
        if (jSONObject == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        if (jSONObject.has("resources")) {
            try {
                JSONArray optJSONArray2 = jSONObject.optJSONArray("resources");
                // A missing or empty array adds no "resources" entry, but last_blacklist_time is
                // still recorded below.
                if (optJSONArray2 == null || optJSONArray2.length() <= 0) {
                    hashMap.remove("resources");
                } else {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < optJSONArray2.length(); i++) {
                        // Entries that BlackItem.parse rejects are skipped, so the list can be
                        // shorter than the JSON array.
                        BlackItem parse = BlackItem.parse(optJSONArray2.getJSONObject(i));
                        if (parse != null) {
                            arrayList.add(parse);
                        }
                    }
                    hashMap.put("resources", arrayList);
                }
                // Not reached if any array element is not an object. The whole resources section
                // is then dropped, timestamp included.
                hashMap.put("last_blacklist_time", Long.valueOf(j));
            } catch (JSONException e2) {
            }
        }
        if (jSONObject.has("local_url_black_List")) {
            // Stores null when the value is not an array. After putAll this clears any earlier
            // value in the caller's map.
            hashMap.put("local_url_black_List", jSONObject.optJSONArray("local_url_black_List"));
        }
        if (jSONObject.has("settings")) {
            try {
                JSONObject jSONObject2 = jSONObject.getJSONObject("settings");
                // Every settings key is written whenever a "settings" object exists, and missing
                // ones fall back to these defaults. A later row therefore resets values from
                // earlier rows rather than leaving them untouched. Unlike here, absent array keys
                // are stored as null.
                hashMap.put("usingOldLaunch", Boolean.valueOf(jSONObject2.optBoolean("usingOldLaunch", false)));
                hashMap.put("iframeEnableUrlProduct", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableUrlProduct", false)));
                hashMap.put("iframeEnableGlobalEvent", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableGlobalEvent", false)));
                hashMap.put("iframeEnableFrequency", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableFrequency", false)));
                hashMap.put("iframeEnableUrlBgCtrl", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableUrlBgCtrl", false)));
                hashMap.put("iframeEnableRpkSource", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableRpkSource", true)));
                hashMap.put("enableUrlBackgroundBlocker", Boolean.valueOf(jSONObject2.optBoolean("enableUrlBackgroundBlocker", true)));
                hashMap.put("iframeEnableUrlBackgroundBlocker", Boolean.valueOf(jSONObject2.optBoolean("iframeEnableUrlBackgroundBlocker", true)));
                hashMap.put("deeplinkEnableGlobalEvent", Boolean.valueOf(jSONObject2.optBoolean("deeplinkEnableGlobalEvent", false)));
                hashMap.put("forceCheckSwitch", Boolean.valueOf(jSONObject2.optBoolean("forceCheckSwitch", false)));
                // These two are kept as strings rather than Booleans. A JSON true becomes "true",
                // so readers must compare strings.
                hashMap.put("cmrEntirelyShutdown", jSONObject2.optString("cmrEntirelyShutdown", "false"));
                hashMap.put("cmrWebFailShutdown", jSONObject2.optString("cmrWebFailShutdown", "false"));
                hashMap.put("OS11AnimSwitch", Boolean.valueOf(jSONObject2.optBoolean("OS11AnimSwitch", true)));
                // Defaults: startTimeStep 2000, startTimeStepForSame 5000, startTimeStepForControl
                // 2000. Non-numeric values also fall back to these.
                hashMap.put("startTimeStep", Long.valueOf(jSONObject2.optLong("startTimeStep", 2000L)));
                hashMap.put("startTimeStepForSame", Long.valueOf(jSONObject2.optLong("startTimeStepForSame", 5000L)));
                hashMap.put("startTimeStepForControl", Long.valueOf(jSONObject2.optLong("startTimeStepForControl", 2000L)));
                hashMap.put("startControlList", jSONObject2.optJSONArray("startControlList"));
                hashMap.put("startControlWhitelist", jSONObject2.optJSONArray("startControlWhitelist"));
                hashMap.put("startTimeStepChannel", jSONObject2.optJSONArray("startTimeStepChannel"));
                hashMap.put("startTimeStepChannelForSame", jSONObject2.optJSONArray("startTimeStepChannelForSame"));
                hashMap.put("jumpSwitchWhiteList", jSONObject2.optJSONArray("jumpSwitchWhiteList"));
                hashMap.put("jumpSwitchBlackList", jSONObject2.optJSONArray("jumpSwitchBlackList"));
                hashMap.put("internalSourceList", jSONObject2.optJSONArray("internalSourceList"));
                hashMap.put("eventJumpSourceWhiteList", jSONObject2.optJSONArray("eventJumpSourceWhiteList"));
                hashMap.put("eventJumpSwitchWhiteList", jSONObject2.optJSONArray("eventJumpSwitchWhiteList"));
                hashMap.put("eventSourceWhiteList", jSONObject2.optJSONArray("eventSourceWhiteList"));
                hashMap.put("eventSourceBlackList", jSONObject2.optJSONArray("eventSourceBlackList"));
                hashMap.put("eventRpkWhiteList", jSONObject2.optJSONArray("eventRpkWhiteList"));
                hashMap.put("eventGamePkgWhiteList", jSONObject2.optJSONArray("eventGamePkgWhiteList"));
                hashMap.put("eventJumpSwitchTime", Long.valueOf(jSONObject2.optLong("eventJumpSwitchTime", 3000L)));
                hashMap.put("eventJumpSwitch", Boolean.valueOf(jSONObject2.optBoolean("eventJumpSwitch", false)));
                // Stored as an Integer, 0 when missing or not numeric.
                hashMap.put("urlBgCtrl", Integer.valueOf(jSONObject2.optInt("urlBgCtrl", 0)));
                hashMap.put("urlRefererSwitch", Boolean.valueOf(jSONObject2.optBoolean("urlRefererSwitch", true)));
                hashMap.put("urlRefererTakeEffect", Boolean.valueOf(jSONObject2.optBoolean("urlRefererTakeEffect", false)));
                hashMap.put("urlForbidProduct", jSONObject2.optJSONArray("urlForbidProduct"));
                // Each nested block is guarded separately, so a failure here does not stop the
                // keys that follow. Its fields are flattened to top-level keys. If urlRefererInfo
                // is missing or not an object, these keys are not written, so earlier values
                // survive putAll.
                try {
                    JSONObject optJSONObject = jSONObject2.optJSONObject("urlRefererInfo");
                    if (optJSONObject != null) {
                        // optString without a fallback yields an empty string when refererCheck is
                        // missing.
                        hashMap.put("refererCheck", optJSONObject.optString("refererCheck"));
                        hashMap.put("refererPdList", optJSONObject.optJSONArray("refererPdList"));
                        hashMap.put("refererList", optJSONObject.optJSONArray("refererList"));
                        hashMap.put("urlRefererIpList", optJSONObject.optJSONArray("urlRefererIpList"));
                    }
                } catch (Exception e3) {
                    Logger.d("LaunchConfigManager", "parse referer info failed.", e3);
                }
                try {
                    JSONObject optJSONObject2 = jSONObject2.optJSONObject("urlHostInfo");
                    if (optJSONObject2 != null) {
                        hashMap.put("hostCheck", optJSONObject2.optString("hostCheck"));
                        hashMap.put("hostPdList", optJSONObject2.optJSONArray("hostPdList"));
                        hashMap.put("hostList", optJSONObject2.optJSONArray("hostList"));
                    }
                } catch (Exception e4) {
                    Logger.d("LaunchConfigManager", "parse referer info failed.", e4);
                }
                // No fallback is given, so a missing or non-numeric value becomes 0.
                hashMap.put("priDiaShowCount", Integer.valueOf(jSONObject2.optInt("priDiaShowCount")));
                hashMap.put("priDiaShowInterval", Integer.valueOf(jSONObject2.optInt("priDiaShowInterval")));
                hashMap.put("sdkCallInterception", Boolean.valueOf(jSONObject2.optBoolean("sdkCallInterception", true)));
                // Kept as raw text. The default is a JSON array written as a string and is not
                // parsed here.
                hashMap.put("quickAppServiceSwitch", jSONObject2.optString("quickAppServiceSwitch", "[\"hidden\"]"));
                hashMap.put("customTaskAnimARD12", Boolean.valueOf(jSONObject2.optBoolean("customTaskAnimARD12", true)));
                hashMap.put("docAnimConfig", jSONObject2.optJSONObject("docAnimConfig"));
                // Only written when "settings" parsed as an object. If it is not an object, the
                // whole section is skipped, timestamp included.
                hashMap.put("last_config_time", Long.valueOf(j));
            } catch (JSONException e5) {
                Logger.d("LaunchConfigManager", "parseConfig fail", e5);
            }
        }
        // Non-empty lists become HashSets of strings, so duplicates collapse, e.g. ["a","a","b"]
        // gives a set of size 2. Missing or empty lists add no key.
        if (jSONObject.has("apkGroup")) {
            try {
                JSONObject jSONObject3 = jSONObject.getJSONObject("apkGroup");
                JSONArray optJSONArray3 = jSONObject3.optJSONArray("urlBgBlackList");
                if (optJSONArray3 == null || optJSONArray3.length() <= 0) {
                    hashMap.remove("urlBgBlackList");
                } else {
                    HashSet hashSet = new HashSet();
                    try {
                        for (int i2 = 0; i2 < optJSONArray3.length(); i2++) {
                            hashSet.add(optJSONArray3.optString(i2));
                        }
                    } catch (Exception e6) {
                        Logger.d("LaunchConfigManager", "parse url background black list fail", e6);
                    }
                    hashMap.put("urlBgBlackList", hashSet);
                }
                JSONArray optJSONArray4 = jSONObject3.optJSONArray("urlBgWhiteList");
                if (optJSONArray4 == null || optJSONArray4.length() <= 0) {
                    hashMap.remove("urlBgWhiteList");
                } else {
                    HashSet hashSet2 = new HashSet();
                    try {
                        for (int i3 = 0; i3 < optJSONArray4.length(); i3++) {
                            hashSet2.add(optJSONArray4.optString(i3));
                        }
                    } catch (Exception e7) {
                        Logger.d("LaunchConfigManager", "parse url background white list fail", e7);
                    }
                    hashMap.put("urlBgWhiteList", hashSet2);
                }
            } catch (JSONException e8) {
                Logger.d("LaunchConfigManager", "parse apk group fail", e8);
            }
        }
        return hashMap;
    }
}
