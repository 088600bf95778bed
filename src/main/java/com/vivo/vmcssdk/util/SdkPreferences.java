package com.vivo.vmcssdk.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's stored values (through ConfigCache) and the texts of its result codes.
 *
 * A subscription is stored under its topic (the data the service answers for it) as
 * "eventType|appId|fid|pkg", and under "sub_appId_eventType_fid_pkg" pointing to the topic; the
 * topic getters read it back through ConfigCache's caches.
 */
public final class SdkPreferences {
    private static final String TAG = "SdkPreferences";
    // The message centre service the SDK binds to.
    private static final String VMCS_PACKAGE = "com.vivo.vmcs";
    private static final String KEY_APP_ID = "appIdKey";
    private static final String KEY_REGISTER_TIME = "registerTime";
    private static final String KEY_SYNC_SUB_DETAIL_TIME = "syncSubDetailTime";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_SUBSCRIBER_KEYS = "subscriberKeys";
    private static final String KEY_EXPIRED_KEYS = "expiredKeys";
    private static final String KEY_STORED_APP_IDS = "storedAppIds";
    private static final String PREFIX_SUB = "sub_";
    private static final String PREFIX_TOPIC = "topic_";
    private static final String PREFIX_COUNT = "count_";
    private static final String PREFIX_UNREAD = "unread_";
    private static final String PREFIX_VERSION = "version_";
    private static final String PREFIX_CLIENT_KEY = "clientKey_";
    private static final String PREFIX_TOKEN = "token_";

    private SdkPreferences() {
    }

    private static SharedPreferences prefs() {
        return ConfigCache.getInstance().sharedPreferences;
    }

    private static String getString(String key, String defaultValue) {
        return ConfigCache.getInstance().get(key, defaultValue);
    }

    private static void putString(String key, String value) {
        ConfigCache.getInstance().put(key, value);
    }

    private static long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void remove(String key) {
        synchronized (ConfigCache.valueCache) {
            ConfigCache.valueCache.remove(key);
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            ConfigCache.applyEditor(prefs.edit().remove(key));
        }
    }

    private static Set<String> getStringSet(String key) {
        SharedPreferences prefs = prefs();
        // A copy: callers add to the set they get and save it back.
        return prefs == null ? new HashSet<>() : new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    private static void putStringSet(String key, Set<String> values) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            ConfigCache.applyEditor(prefs.edit().putStringSet(key, new HashSet<>(values)));
        }
    }

    // ---- result texts ----

    /** The message given, or the SDK's text for the code when it is empty. */
    public static String getMessage(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        switch (code) {
            case 0: return "success";
            case 1: return "sdk is initializing";
            case 3: return "sdk initialized";
            case 2: return "sdk not initialized";
            case 4: return "sdk init failed";
            case 1003: return "invalid parameters or missing account";
            case 1004: return "already subscribed";
            case 1005: return "not subscribed";
            case 2001: return "notification supported";
            case 2002: return "notification not supported";
            case 2004: return "message centre service not found";
            case 10001: return "application is null";
            case 10002: return "not called in the main process";
            case 10009: return "bind message centre service failed";
            case 10011: return "invalid event type";
            case 10012: return "request check failed";
            case 10013: return "invalid package";
            case 10014: return "callback class name is empty";
            case 10015: return "invalid version code";
            case 10016: return "invalid event id";
            case 10017: return "invalid app id";
            case 10200: return "invalid result data";
            default: return StringUtils2.concat("unknown code ", code);
        }
    }

    public static String getResultMessage(int code, String msg) {
        return getMessage(code, msg);
    }

    /** The result as the callbacks hand it on: {"code":code,"msg":text}. */
    public static String buildResult(int code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", getMessage(code, msg));
        } catch (JSONException e) {
            SdkLog.exception(TAG, e);
        }
        return result.toString();
    }

    // ---- registration ----

    /** The package of the message centre service. */
    public static String getPackageName() {
        return VMCS_PACKAGE;
    }

    /** The service package the stored subscription state was synced from (see isCacheValid). */
    public static String getCachePath() {
        return getPackageName();
    }

    /**
     * True while the service package's update time is the one the service last reported with its
     * detail ("package|time"), so the stored subscriptions still match the service's.
     */
    public static boolean isCacheValid(String vmcsPackage, long updateTime) {
        if (TextUtils.isEmpty(vmcsPackage) || updateTime < 0) {
            return false;
        }
        return StringUtils2.concat(vmcsPackage, "|", updateTime)
                .equals(getString(ConfigCache.KEY_CLIENT_UPDATE_TIME, ""));
    }

    public static String getAppIdKey() {
        return getString(KEY_APP_ID, "");
    }

    public static void setAppIdKey(String appIdKey) {
        putString(KEY_APP_ID, appIdKey);
    }

    /** The key of the registered app ("appId_cpSign"), which its token and client key are kept under. */
    public static String getActiveKey() {
        return getAppIdKey();
    }

    public static String getClientKey(String activeKey) {
        return TextUtils.isEmpty(activeKey) ? "" : getString(PREFIX_CLIENT_KEY + activeKey, "");
    }

    public static String getAppToken(String activeKey) {
        return TextUtils.isEmpty(activeKey) ? "" : getString(PREFIX_TOKEN + activeKey, "");
    }

    public static long getRegisterTime() {
        return getLong(KEY_REGISTER_TIME, 0L);
    }

    public static void setRegisterTime(long time) {
        putString(KEY_REGISTER_TIME, String.valueOf(time));
    }

    /** True when the package's version differs from the one seen last time; the new one is kept. */
    public static boolean isVersionChanged(String pkgName, long versionCode) {
        String key = PREFIX_VERSION + pkgName;
        long stored = getLong(key, -1L);
        if (stored == versionCode) {
            return false;
        }
        putString(key, String.valueOf(versionCode));
        return stored != -1L;
    }

    /** Apps published before ("appId_cpSign_serialNumber") whose alive state is told on register. */
    public static Set<String> getStoredAppIds() {
        return getStringSet(KEY_STORED_APP_IDS);
    }

    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public static long getSyncSubDetailTime() {
        return getLong(KEY_SYNC_SUB_DETAIL_TIME, 0L);
    }

    public static void saveSyncSubDetailTime(long time) {
        putString(KEY_SYNC_SUB_DETAIL_TIME, String.valueOf(time));
    }

    /** A request needs its event type and both its ids. */
    public static boolean checkRequest(int eventType, String id, String key) {
        return eventType > 0 && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
    }

    // ---- subscriptions ----

    private static String subKey(int appId, int eventType, String fid, String pkg) {
        return StringUtils2.concat(PREFIX_SUB, appId, "_", eventType, "_", fid, "_", pkg);
    }

    public static void saveSubscription(int appId, int eventType, String fid, String pkg, String topic) {
        putString(subKey(appId, eventType, fid, pkg), topic);
        putString(PREFIX_TOPIC + topic, StringUtils2.concat(eventType, "|", appId, "|", fid, "|", pkg));
        cacheTopic(topic, eventType, appId, fid, pkg);
    }

    public static void removeSubscription(int appId, int eventType, String fid, String pkg) {
        String key = subKey(appId, eventType, fid, pkg);
        String topic = getString(key, "");
        remove(key);
        if (!TextUtils.isEmpty(topic)) {
            remove(PREFIX_TOPIC + topic);
            synchronized (ConfigCache.statusCache) {
                ConfigCache.statusCache.remove(topic);
            }
            synchronized (ConfigCache.userIdCache) {
                ConfigCache.userIdCache.remove(topic);
            }
            synchronized (ConfigCache.subIdCache) {
                ConfigCache.subIdCache.remove(topic);
            }
            synchronized (ConfigCache.pkgNameCache) {
                ConfigCache.pkgNameCache.remove(topic);
            }
        }
    }

    public static boolean isSubscribed(int appId, int eventType, String fid, String pkg) {
        return !TextUtils.isEmpty(getString(subKey(appId, eventType, fid, pkg), ""));
    }

    /** How many subscriptions are stored. */
    public static int getPendingCount() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return 0;
        }
        int count = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX_SUB)) {
                count++;
            }
        }
        return count;
    }

    public static int getSubscribeCount(int appId, String pkg) {
        return (int) getLong(StringUtils2.concat(PREFIX_COUNT, appId, "_", pkg), 0L);
    }

    public static void addSubscribeCount(int appId, String pkg) {
        putString(StringUtils2.concat(PREFIX_COUNT, appId, "_", pkg), String.valueOf(getSubscribeCount(appId, pkg) + 1));
    }

    public static void removeSubscribeCount(int appId, String pkg) {
        remove(StringUtils2.concat(PREFIX_COUNT, appId, "_", pkg));
    }

    public static Set<String> getSubscriberKeys() {
        return getStringSet(KEY_SUBSCRIBER_KEYS);
    }

    public static void saveSubscriberKeys(Set<String> keys) {
        putStringSet(KEY_SUBSCRIBER_KEYS, keys);
    }

    public static void removeSubscriberKey(int appId, String fid, String pkg) {
        Set<String> keys = getSubscriberKeys();
        if (keys.remove(StringUtils2.concat(appId, "_", fid, "_", pkg))) {
            saveSubscriberKeys(keys);
        }
    }

    /** Subscriber keys ("uid_subId_pkg") the service no longer holds. */
    public static void saveExpiredKeys(Set<String> keys) {
        Set<String> expired = getStringSet(KEY_EXPIRED_KEYS);
        expired.addAll(keys);
        putStringSet(KEY_EXPIRED_KEYS, expired);
    }

    // ---- a subscription by its topic ----

    private static void cacheTopic(String topic, int eventType, int appId, String fid, String pkg) {
        synchronized (ConfigCache.statusCache) {
            ConfigCache.statusCache.put(topic, eventType);
        }
        synchronized (ConfigCache.userIdCache) {
            ConfigCache.userIdCache.put(topic, appId);
        }
        synchronized (ConfigCache.subIdCache) {
            ConfigCache.subIdCache.put(topic, fid);
        }
        synchronized (ConfigCache.pkgNameCache) {
            ConfigCache.pkgNameCache.put(topic, pkg);
        }
    }

    /** Loads the topic's stored subscription into the caches; false when none is stored. */
    private static boolean loadTopic(String topic) {
        synchronized (ConfigCache.statusCache) {
            if (ConfigCache.statusCache.containsKey(topic)) {
                return true;
            }
        }
        List<String> parts = StringUtils2.split(getString(PREFIX_TOPIC + topic, ""), "|");
        if (parts.size() != 4) {
            return false;
        }
        try {
            cacheTopic(topic, Integer.parseInt(parts.get(0)), Integer.parseInt(parts.get(1)), parts.get(2), parts.get(3));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The event type the topic was subscribed with, or -1. */
    public static int getSubStatus(String topic) {
        if (!loadTopic(topic)) {
            return -1;
        }
        synchronized (ConfigCache.statusCache) {
            return ConfigCache.statusCache.get(topic);
        }
    }

    /** The app (uid) that subscribed the topic, or -1. */
    public static int getUserId(String topic) {
        if (!loadTopic(topic)) {
            return -1;
        }
        synchronized (ConfigCache.userIdCache) {
            return ConfigCache.userIdCache.get(topic);
        }
    }

    public static String getSubId(String topic) {
        if (!loadTopic(topic)) {
            return "";
        }
        synchronized (ConfigCache.subIdCache) {
            return ConfigCache.subIdCache.get(topic);
        }
    }

    public static String getPkgName(String topic) {
        if (!loadTopic(topic)) {
            return "";
        }
        synchronized (ConfigCache.pkgNameCache) {
            return ConfigCache.pkgNameCache.get(topic);
        }
    }

    public static long getLastUnreadTime(int uid, String pkg) {
        String key = StringUtils2.concat(PREFIX_UNREAD, uid, "_", pkg);
        synchronized (ConfigCache.unreadTimeCache) {
            Long time = ConfigCache.unreadTimeCache.get(key);
            if (time != null) {
                return time;
            }
        }
        long time = getLong(key, 0L);
        synchronized (ConfigCache.unreadTimeCache) {
            ConfigCache.unreadTimeCache.put(key, time);
        }
        return time;
    }

    /** Starts the unread time of the app's messages now. */
    public static void resetLastUnreadTime(int uid, String pkg) {
        String key = StringUtils2.concat(PREFIX_UNREAD, uid, "_", pkg);
        long now = System.currentTimeMillis();
        synchronized (ConfigCache.unreadTimeCache) {
            ConfigCache.unreadTimeCache.put(key, now);
        }
        putString(key, String.valueOf(now));
    }
}
