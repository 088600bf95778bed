/*
 * Keeps app settings, counters and timestamps as key-value pairs in Android SharedPreferences,
 * with a static getter and setter for each setting. Callers reach storage in three ways: by
 * passing their own SharedPreferences, through the default preferences of a Context, or through
 * one of three named files opened with MODE_MULTI_PROCESS. Writes on the first two paths go
 * through the private EditorWrapper, which feeds the puts of one call into a new platform editor
 * and ends with the platform apply(). The named-file writers and the easy-transfer setters call
 * the platform editor directly. Getters never write, so an unset key yields the default given in
 * that call; the only mutable static field caches the started-by-user flag for the process.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Static accessors for app settings. Most of them use the default preferences file; the rest use
 * three named files opened for multi-process reads. Writes made through EditorWrapper update
 * memory at once and are written to disk in the background by the platform apply().
 */
public class AppPrefs {

    /**
     * Puts the show date and the count in one editor, so both values land in the same apply() and
     * a reader never sees one without the other. A null prefs makes the call a no-op. The key name
     * mentions a yyyy_mm_dd date, but launchTime is stored as the given long without any
     * conversion.
     */
    public static void setSplashAdShowRecord(final SharedPreferences prefs, long launchTime, int times) {
        if (null != prefs) {
            EditorWrapper.wrapEditor(prefs)
                    .putLong("splash_ad_show_date_yyyy_mm_dd", launchTime)
                    .putInt("splash_ad_show_times", times).apply();
        }
    }

    /**
     * Follows the same pattern as the splash record, using the exit-popup keys: one edit carries
     * both values, and a null prefs is ignored.
     */
    public static void setExitPopupAdShowRecord(final SharedPreferences prefs, long launchTime, int times) {
        if (null != prefs) {
            EditorWrapper.wrapEditor(prefs)
                    .putLong("exit_popup_ad_show_date_yyyy_mm_dd", launchTime)
                    .putInt("exit_popup_ad_show_times", times).apply();
        }
    }

    /**
     * Follows the same pattern again with the click-eye keys: date and count go in one edit, and a
     * null prefs means nothing is written.
     */
    public static void setClickEyeAdShowRecord(final SharedPreferences prefs, long launchTime, int times) {
        if (null != prefs) {
            EditorWrapper.wrapEditor(prefs)
                    .putLong("click_eye_ad_show_date_yyyy_mm_dd", launchTime)
                    .putInt("click_eye_ad_show_times", times).apply();
        }
    }

    /**
     * Writes a long under any key the caller chooses, in the same default file that holds every
     * fixed key below. A caller key equal to one of those names overwrites that setting.
     */
    public static void setLongPreference(Context context, String key, long value) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent. If the key holds a value of another type, the
     * platform getLong throws ClassCastException rather than returning the default.
     */
    public static long getLongPreference(Context context, String key, long defaultValue) {
        return getDefaultPrefs(context).getLong(key, defaultValue);
    }

    /**
     * Opens the notification-message file on every call instead of keeping the SharedPreferences.
     * It does nothing for a null context and uses the platform editor's apply() directly, not
     * EditorWrapper.
     */
    public static void setOpenId(Context context, int openId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_OPEN_ID, openId);
            editor.apply();
        }
    }

    /**
     * A null context and an unset key both give 0, so the caller cannot tell the two cases apart.
     */
    public static int getOpenId(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(KEY_OPEN_ID, 0)
                : 0;
    }

    /**
     * Stored as a long in the same notification-message file as the open id and the click version.
     */
    public static void setMaxVersion(Context context, long maxVersion) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(KEY_MAX_VERSION, maxVersion);
            editor.apply();
        }
    }

    /**
     * Returns 0L both for a null context and for a value that was never written.
     */
    public static long getMaxVersion(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getLong(KEY_MAX_VERSION, 0L)
                : 0L;
    }

    /**
     * Like the other default-prefs accessors, this one passes the context to PreferenceManager
     * without checking it for null, unlike the named-file accessors above.
     */
    public static void setPlatformVersionCode(Context context, int versionCode) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt(KEY_APP_PLATFORM_VERSION_CODE, versionCode).apply();
    }

    /**
     * Returns 0 until a version code has been saved, so a comparison against the running version
     * sees a change on first use.
     */
    public static int getPlatformVersionCode(Context context) {
        return getDefaultPrefs(context).getInt(KEY_APP_PLATFORM_VERSION_CODE, 0);
    }

    /**
     * Keeps the click version next to KEY_MAX_VERSION, in the same file and with the same long
     * type, so the two can be read side by side.
     */
    public static void setClickVersion(Context context, long clickVersion) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(KEY_CLICK_VERSION, clickVersion);
            editor.apply();
        }
    }

    /**
     * Returns 0L for a null context or for a version that was never stored.
     */
    public static long getClickVersion(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getLong(KEY_CLICK_VERSION, 0L)
                : 0L;
    }

    /**
     * The key is the package name followed by "_unread_number", which gives each package its own
     * counter; package "a.b" uses key "a.b_unread_number". By Java string concatenation, a null
     * packageName gives the key "null_unread_number".
     */
    public static void setUnreadNumber(Context context, String packageName, int unreadNumber) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(packageName + KEY_UNREAD_NUMBER, unreadNumber);
            editor.apply();
        }
    }

    /**
     * Builds the same per-package key as the setter, so both must keep the package name first and
     * the suffix second. Returns 0 for an absent counter or a null context.
     */
    public static int getUnreadNumber(Context context, String packageName) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(packageName + KEY_UNREAD_NUMBER, 0)
                : 0;
    }

    /**
     * Stores the privacy version as an int in the notification-message file.
     */
    public static void setPrivacyVersion(Context context, int code) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_PRIVACY_VERSION, code);
            editor.apply();
        }
    }

    /**
     * Returns 0 until a version has been stored, and also for a null context.
     */
    public static int getPrivacyVersion(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt(KEY_PRIVACY_VERSION, 0)
                : 0;
    }

    /**
     * Writes the flag in the notification-message file. Only an explicit false turns the dialog
     * off for readers, because the getter defaults to true.
     */
    public static void setNeedShowNotificationGuideDialog(Context context, boolean isShow) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_NEED_SHOW_NOTIFICATION_GUIDE_DIALOG, isShow);
            editor.apply();
        }
    }

    /**
     * Returns true both for a null context and for an unset key, so the dialog counts as wanted
     * until it has been explicitly set to false.
     */
    public static boolean getNeedShowNotificationGuideDialog(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(KEY_NEED_SHOW_NOTIFICATION_GUIDE_DIALOG, true)
                : true;
    }

    /**
     * Stores the flag in the notification-message file with the platform apply().
     */
    public static void setFirstTimeH5Subscribe(Context context, boolean value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_FIRST_TIME_H5_SUBSCRIBE, value);
            editor.apply();
        }
    }

    /**
     * An unset key gives true, but a null context gives false. A fresh install therefore reads as
     * first time, while a call without a context reads as not first time.
     */
    public static boolean getFirstTimeH5Subscribe(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(KEY_FIRST_TIME_H5_SUBSCRIBE, true)
                : false;
    }

    /**
     * Stores only a non-empty key and a non-empty value. A null or empty value skips the write
     * entirely, so this method cannot clear an entry and the earlier value stays.
     */
    public static void setNotificationMsgString(Context context, String key, String value) {
        if (context != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Returns "" for a null context, an empty key or an unset key. Caller keys share this file
     * with fixed keys such as "open_id"; getClientId calls this with a package name as the key.
     */
    public static String getNotificationMsgString(Context context, String key) {
        return context != null && !TextUtils.isEmpty(key)
                ? context.getSharedPreferences(CACHE_SP_NOTIFICATION_MSG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(key, "")
                : "";
    }

    /**
     * Reads the pid as a string from the launcher file, returning "" when unset or when the
     * context is null.
     */
    public static String getLauncherPid(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString("launcher_pid", "")
                : "";
    }

    /**
     * Stores pid as given, with no empty check, unlike setNotificationMsgString. On the platform
     * editor, putString with a null value behaves like remove, so a later read gives "".
     */
    public static void setLauncherPid(Context context, String pid) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("launcher_pid", pid);
            editor.apply();
        }
    }

    /**
     * Shares the launcher file with the pid and the other card and widget flags.
     */
    public static void setEnableHybridCard(Context context, boolean isEnable) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("enable_hybrid_card", isEnable);
            editor.apply();
        }
    }

    /**
     * An unset key gives true, but a null context gives false. This differs from
     * isEnableAtomicCard, which returns true in both cases.
     */
    public static boolean isEnableHybridCard(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean("enable_hybrid_card", true)
                : false;
    }

    /**
     * Reads from a file that holds only this one key, returning "" when unset or when the context
     * is null.
     */
    public static String getEngineIdentify(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_ENGINE_IDENTIFY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString(KEY_ENGINE_IDENTIFY, "")
                : "";
    }

    /**
     * Stores the identifier as given in the engine-identify file with the platform apply().
     */
    public static void setEngineIdentify(Context context, String identify) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_ENGINE_IDENTIFY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_ENGINE_IDENTIFY, identify);
            editor.apply();
        }
    }

    /**
     * Writes false under the caller's key in the launcher file. Because getLauncherFlag treats an
     * absent key as true, this is how a flag in this pair gets turned off.
     */
    public static void resetLauncherFlag(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, false);
            editor.apply();
        }
    }

    /**
     * Returns true for a key that was never reset, and false for a null context.
     */
    public static boolean getLauncherFlag(Context context, String key) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean(key, true)
                : false;
    }

    /**
     * Stored in the launcher file next to the hybrid-card flag.
     */
    public static void setEnableAtomicCard(Context context, boolean isEnable) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("enable_atomic_card", isEnable);
            editor.apply();
        }
    }

    /**
     * Returns true for both an unset key and a null context.
     */
    public static boolean isEnableAtomicCard(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean("enable_atomic_card", true)
                : true;
    }

    /**
     * Stores the widget tip flag in the launcher file.
     */
    public static void setAddWidgetWarmTips(Context context, boolean warm) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("add_widget_warm_tips", warm);
            editor.apply();
        }
    }

    /**
     * Returns true when unset or when the context is null, so the tip counts as on until it is set
     * to false.
     */
    public static boolean isAddWidgetWarmTips(Context context) {
        return context != null
                ? context.getSharedPreferences(CACHE_SP_LAUNCHER_PID_INFO, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean("add_widget_warm_tips", true)
                : true;
    }

    /**
     * Process-wide cache that only ever moves from false to true. Once true, both methods below
     * stop touching the preferences.
     */
    private static boolean startedByUser = false;
    /**
     * Writes only on the first call in a process and returns at once afterwards. Because the flag
     * only ever becomes true, skipping the repeated writes loses nothing.
     */
    public static void markStartedByUser(Context context) {
        if (!startedByUser) {
            startedByUser = true;
            EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean(KEY_START_BY_USER, true).apply();
        }
    }

    /**
     * While the cache is false, every call reads the default preferences again, so a true stored
     * earlier is found. After the first true result the cached value is returned without reading.
     */
    public static boolean isStartedByUser(Context context) {
        if (!startedByUser) {
            startedByUser = getDefaultPrefs(context).getBoolean(KEY_START_BY_USER, false);
        }
        return startedByUser;
    }

    /**
     * Stores the time as given, in milliseconds, under the config-check key of the default file.
     */
    public static void setLastConfigCheckTime(Context context, long millis) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(LAST_CONFIG_CHECK_TIME, millis).apply();
    }

    /**
     * Returns 0 when no check was ever recorded, so now minus this value is the full clock value
     * and any interval test treats a check as due.
     */
    public static long getLastConfigCheckTime(Context context) {
        return getDefaultPrefs(context).getLong(LAST_CONFIG_CHECK_TIME, 0L);
    }

    /**
     * Overrides the interval that getUpdateInterval otherwise falls back to.
     */
    public static void setUpdateInterval(Context context, long updateInterval) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(UPDATE_INTERVAL, updateInterval).apply();
    }

    /**
     * Falls back to DEFAULT_UPDATE_INTERVAL, which is 14,400,000 ms, when nothing has been stored.
     */
    public static long getUpdateInterval(Context context) {
        return getDefaultPrefs(context).getLong(UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    /**
     * Stores the time of the last update check in milliseconds.
     */
    public static void setLastUpdateCheckTime(Context context, long millis) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(LAST_UPDATE_CHECK_TIME, millis).apply();
    }

    /**
     * Returns 0 until a check has been recorded.
     */
    public static long getLastUpdateCheckTime(Context context) {
        return getDefaultPrefs(context).getLong(LAST_UPDATE_CHECK_TIME, 0L);
    }

    /**
     * Stores the time of the last JS error-data notification as given.
     */
    public static void setLastJsErrorDataNotifyTime(Context context, long millis) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(LAST_JS_ERROR_DATA_NOTIFY_TIME, millis).apply();
    }

    /**
     * Returns 0 until a notification time has been stored.
     */
    public static long getLastJsErrorDataNotifyTime(Context context) {
        return getDefaultPrefs(context).getLong(LAST_JS_ERROR_DATA_NOTIFY_TIME, 0L);
    }
    /**
     * Every default-file accessor resolves its preferences here, so a change to this line moves
     * all of those settings to another file at once.
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Evaluates to 1000 × 60 × 60 × 4 = 14,400,000 ms.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 1000L * 60 * 60 * 4; //4h



    /**
     * 缓存文件名
     */
    private static final String CACHE_SP_NOTIFICATION_MSG = "notification_msg";
    /**
     * Names the file that holds the launcher pid, the hybrid and atomic card flags, the widget tip
     * flag and the caller-keyed launcher flags.
     */
    private static final String CACHE_SP_LAUNCHER_PID_INFO = "launcher_pid_info";
    /**
     * Names a separate file that contains only KEY_ENGINE_IDENTIFY.
     */
    private static final String CACHE_SP_ENGINE_IDENTIFY = "prefs.engine_identify";
    private static final String KEY_ENGINE_IDENTIFY = "KEY_ENGINE_IDENTIFY";

    /**
     * 使用记录最后一次启动时间
     */
    private static final String USE_RECORD_LAUNCH_TIME = "use_record_launch_time";
    /**
     * 使用记录次数是否已更新
     */
    private static final String USE_RECORD_TIMES_UPDATED = "use_record_times_updated";

    /**
     * Holds the use count that setUseRecordTimes resets or increments in caller-supplied prefs.
     */
    private static final String USE_RECORD_TIMES = "use_record_times";
    /**
     * Key for the front-duration long kept in caller-supplied prefs.
     */
    private static final String USE_RECORD_FRONT_DURATION = "use_record_front_duration";
    /**
     * Suffix appended after a package name to build each per-package unread key.
     */
    private static final String KEY_UNREAD_NUMBER = "_unread_number";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_MAX_VERSION = "max_version";
    private static final String KEY_APP_PLATFORM_VERSION_CODE = "prefs.platform_version_code";
    private static final String KEY_CLICK_VERSION = "click_version";
    private static final String KEY_PRIVACY_VERSION = "privacy_version";
    private static final String KEY_NEED_SHOW_NOTIFICATION_GUIDE_DIALOG = "need_show_notification_guide_dialog";
    private static final String KEY_FIRST_TIME_H5_SUBSCRIBE = "first_time_h5_subscribe";
    /**
     * 设置开关
     */
    private static final String SPLASH_AD_SWITCH = "splash_ad_switch";
    private static final String NOTI_PERMISSION_DIALOG_SWITCH = "prefs.noti_permission_dialog_switch";
    private static final String IS_TO_SYS_NOTI_PAGE = "prefs.is_to_sys_noti_page";
    private static final String KEY_START_BY_USER = "prefs.start_by_user";

    /**
     * 发起更新检查的时间间隔，单位毫秒
     */
    private static final String UPDATE_INTERVAL = "prefs.update_interval";
    private static final String LAST_CONFIG_CHECK_TIME = "prefs.last_config_check_time";
    private static final String LAST_UPDATE_CHECK_TIME = "prefs.last_update_check_time";

    private static final String LAST_JS_ERROR_DATA_NOTIFY_TIME =
            "prefs.last_js_error_data_notify_time";

    /**
     * Prefix to which the precreate target name is appended, giving one launch time per target.
     */
    private static final String KEY_PRECREATE_LAUNCHAT = "prefs.precreate.launchat_";
    private static final String TASK_LAUNCH_APP_DONE = "prefs.task_launch_app_done";
    private static final String TASK_SHORTCUT_DONE = "prefs.task_shortcut_done";
    private static final String HYBRID_APP_PUSH_NOTIFY_ENABLE = "prefs.hybrid_app_push_notify_enable";
    private static final String LAST_OBTAIN_VERIFY_CODE_TIME = "last_obtain_verify_code_time";
    private static final String JOB_SERVICE_RETRY_COUNT = "prefs.job_service_retry_count";

    /**
     * Editor that forwards every edit to a fresh editor of the wrapped preferences. apply()
     * forwards to the platform apply(); commit() stays synchronous.
     */
    private static class EditorWrapper implements SharedPreferences.Editor {

        /**
         * Created once in the constructor from the wrapped preferences. Every put collects in this
         * one editor until apply() or commit() is called.
         */
        SharedPreferences.Editor delegate;

        /**
         * Each call opens a new editor. Edits from two separate wrapEditor calls are applied as
         * two separate edits, never as one.
         */
        private static SharedPreferences.Editor wrapEditor(SharedPreferences sp) {
            return new EditorWrapper(sp);
        }

        /**
         * Calls sp.edit() at once, so a null sp throws here. Without the null checks in the
         * ad-record setters, a null prefs would fail at this point.
         */
        private EditorWrapper(SharedPreferences sp) {
            this.delegate = sp.edit();
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            delegate.putString(key, value);
            // Every put returns the wrapper rather than the delegate, so a chain such as
            // putLong(...).putInt(...).apply() ends in this class's apply(). If a put returned the
            // delegate, the chained apply() would bypass the wrapper.
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            delegate.putStringSet(key, values);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            delegate.putInt(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            delegate.putLong(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            delegate.putFloat(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            delegate.putBoolean(key, value);
            return this;
        }

        /**
         * Forwards the removal and returns the wrapper, so chained calls still end in this class's
         * apply().
         */
        @Override
        public SharedPreferences.Editor remove(String key) {
            delegate.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // On the platform editor, clear() takes effect before the puts of the same edit no
            // matter where it appears in the chain. The puts in that edit therefore survive the
            // clear.
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Forwards to the platform commit, which writes before returning and reports whether
            // the write succeeded.
            return delegate.commit();
        }

        // 使用系统 apply 提交
        @Override
        public void apply() {
            // The platform apply() updates memory at once, so a following read sees the new
            // value, and it writes to disk in the order the edits were applied.
            delegate.apply();
        }
    }

    /**
     * Returns 0 when no count is stored. Unlike the ad-record setters, prefs is not checked for
     * null here.
     */
    public static int getUseRecordTimes(final SharedPreferences prefs) {
        return prefs.getInt(USE_RECORD_TIMES, 0);
    }

    /**
     * Treats times as a mode, not a value: a negative number stores -1, zero stores 0, and any
     * positive number adds exactly one to the stored count. For example, with 4 stored, a call
     * with 10 stores 5.
     */
    public static void setUseRecordTimes(final SharedPreferences prefs, int times) {
        if (times < 0) {
            EditorWrapper.wrapEditor(prefs)
                    .putInt(USE_RECORD_TIMES, -1).apply();
        }else if (times == 0) {
            EditorWrapper.wrapEditor(prefs)
                    .putInt(USE_RECORD_TIMES, 0).apply();
        }else {
            // 累加
            int todayTimes = prefs.getInt(USE_RECORD_TIMES, 0);
            // The count is read now and the new total is applied to memory at once, so the next
            // call reads the updated count.
            EditorWrapper.wrapEditor(prefs)
                    .putInt(USE_RECORD_TIMES, todayTimes + 1).apply();
        }
    }

    /**
     * Returns 0 until a launch time has been saved.
     */
    public static long getUseRecordLaunchTime(final SharedPreferences prefs) {
        return prefs.getLong(USE_RECORD_LAUNCH_TIME, 0);
    }

    /**
     * Stores launchTime in its own edit; it is not grouped with the count update.
     */
    public static void setUseRecordLaunchTime(final SharedPreferences prefs, long launchTime) {
        EditorWrapper.wrapEditor(prefs)
                .putLong(USE_RECORD_LAUNCH_TIME, launchTime).apply();
    }

    /**
     * Returns 0L when no front duration has been stored.
     */
    public static long getUseRecordFrontDuration(final SharedPreferences prefs) {
        return prefs.getLong(USE_RECORD_FRONT_DURATION, 0L);
    }

    /**
     * Replaces the stored duration with the given value; it does not add to it.
     */
    public static void setUseRecordFrontDuration(final SharedPreferences prefs, long duration) {
        EditorWrapper.wrapEditor(prefs)
                .putLong(USE_RECORD_FRONT_DURATION, duration).apply();
    }

    /**
     * Returns false until the flag has been written.
     */
    public static boolean isUseRecordTimesUpdated(final SharedPreferences prefs) {
        return prefs.getBoolean(USE_RECORD_TIMES_UPDATED, false);
    }

    /**
     * Stores the flag alone in its own edit.
     */
    public static void setUseRecordTimesUpdated(final SharedPreferences prefs, boolean updated) {
        EditorWrapper.wrapEditor(prefs)
                .putBoolean(USE_RECORD_TIMES_UPDATED, updated).apply();
    }

    /**
     * Stores the switch in the caller-supplied preferences.
     */
    public static void setSplashAdSwitch(final SharedPreferences prefs, boolean splashAdSwitch) {
        EditorWrapper.wrapEditor(prefs)
                .putBoolean(SPLASH_AD_SWITCH, splashAdSwitch).apply();
    }
    /**
     * Returns true when never set, so the splash ad counts as on by default.
     */
    public static boolean isSplashAdSwitch(final SharedPreferences prefs) {
        return prefs.getBoolean(SPLASH_AD_SWITCH, true);
    }

    // 通知权限弹窗开关
    public static boolean isNotiPermissionDialogSwitch(final SharedPreferences prefs) {
        // Returns true until the switch is written, so the dialog is allowed by default.
        return prefs.getBoolean(NOTI_PERMISSION_DIALOG_SWITCH, true);
    }
    /**
     * Stores the switch in the caller's prefs. That must be the same object the getter above
     * reads, for the value to be seen.
     */
    public static void setNotiPermissionDialogSwitch(final SharedPreferences prefs, boolean isNotiDialogSwitch) {
        EditorWrapper.wrapEditor(prefs)
                .putBoolean(NOTI_PERMISSION_DIALOG_SWITCH, isNotiDialogSwitch).apply();
    }

    // 跳转系统通知页面开关
    public static boolean isToSysNotiPage(final SharedPreferences prefs) {
        // Returns false until the flag is set.
        return prefs.getBoolean(IS_TO_SYS_NOTI_PAGE, false);
    }
    public static void setToSysNotiPage(final SharedPreferences prefs, boolean isToSysNotiPage) {
        EditorWrapper.wrapEditor(prefs)
                .putBoolean(IS_TO_SYS_NOTI_PAGE, isToSysNotiPage).apply();
    }

    //URL服务开关 true打开 false关
    public static void setUrlServiceSwitch(Context context, boolean enable) {
        // The key is a literal string repeated in the getter below, so both lines must change
        // together.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("prefs.url_service_switch", enable).apply();
    }
    public static boolean isUrlServiceSwitch(Context context) {
        // Returns true when never set, which matches the "true means on" rule in the comment
        // above.
        return getDefaultPrefs(context).getBoolean("prefs.url_service_switch", true);
    }

    public static void setCdnPreconnEnabled(Context context, boolean enabled) {
        // Uses a fixed literal key that getCdnPreconnEnabled repeats exactly; any change must be
        // made to both strings.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("661c718d507bb620190912cdnpreconn", enabled).apply();
    }

    /**
     * The fallback comes from the caller, so different callers may see different values while the
     * key is unset.
     */
    public static boolean getCdnPreconnEnabled(Context context, boolean defaultValue) {
        return getDefaultPrefs(context).getBoolean("661c718d507bb620190912cdnpreconn", defaultValue);
    }

    /**
     * Stores the URL under a literal key that getCdnUrl repeats.
     */
    public static void setCdnUrl(Context context, String url) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("661c71015b1ac2003920190912cdnurl", url).apply();
    }

    /**
     * Returns the caller's defaultValue when no URL has been stored.
     */
    public static String getCdnUrl(Context context, String defaultValue) {
        return getDefaultPrefs(context).getString("661c71015b1ac2003920190912cdnurl", defaultValue);
    }

    /**
     * Stores the settings string as given; nothing here parses it.
     */
    public static void setPrecreateSettings(Context context, String settings) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.precreate.settings", settings).apply();
    }

    /**
     * Returns "" when no settings have been stored.
     */
    public static String getPrecreateSettings(Context context) {
        return getDefaultPrefs(context).getString("prefs.precreate.settings", "");
    }

    /**
     * Stores the target process name as a string.
     */
    public static void setPrecreateProcess(Context context, String targetProcess) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.precreate.process", targetProcess).apply();
    }

    /**
     * Returns the string "-1" when unset, not an empty string, so callers compare it as text.
     */
    public static String getPrecreateProcess(Context context) {
        return getDefaultPrefs(context).getString("prefs.precreate.process", "-1");
    }

    /**
     * 记录预创建目标的拉起时间
     */
    public static void setPrecreateLaunchAt(Context context, String target, long time) {
        // Builds the key from the prefix and the target; target "x" gives key
        // "prefs.precreate.launchat_x".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(KEY_PRECREATE_LAUNCHAT + target, time).apply();
    }

    public static long getPrecreateLaunchAt(Context context, String target) {
        // Returns -1 when the target was never launched, which keeps the never case apart from any
        // real timestamp.
        return getDefaultPrefs(context).getLong(KEY_PRECREATE_LAUNCHAT + target, -1);
    }

    /**
     * Returns false until the task has been marked done.
     */
    public static boolean isTaskLaunchAppDone(Context context) {
        return getDefaultPrefs(context).getBoolean(TASK_LAUNCH_APP_DONE, false);
    }

    /**
     * Stores the done flag; writing false clears an earlier true.
     */
    public static void setTaskLaunchAppDone(Context context, boolean isDone) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean(TASK_LAUNCH_APP_DONE, isDone).apply();
    }

    /**
     * Returns false until the shortcut task has been marked done.
     */
    public static boolean isTaskShortcutDone(Context context) {
        return getDefaultPrefs(context).getBoolean(TASK_SHORTCUT_DONE, false);
    }

    /**
     * Stores the done flag for the shortcut task.
     */
    public static void setTaskShortcutDone(Context context, boolean isDone) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean(TASK_SHORTCUT_DONE, isDone).apply();
    }

    /**
     * 查询快应用推送通知的开关值，默认开启
     */
    public static boolean isHybridAppPushNotifyEnabled(Context context) {
        // The fallback true makes notifications count as enabled until they have been explicitly
        // turned off.
        return getDefaultPrefs(context).getBoolean(HYBRID_APP_PUSH_NOTIFY_ENABLE, true);
    }

    /**
     * 设置快应用推送通知的开关
     */
    public static void setHybridAppPushNotifyEnabled(Context context, boolean isEnable) {
        // Stores the switch under the same key the query above reads.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean(HYBRID_APP_PUSH_NOTIFY_ENABLE, isEnable).apply();
    }

    /**
     * 查询上一次申请验证码的时间
     */
    public static long getLastObtainVerifyCodeTime(Context context) {
        // Returns 0 until a request time has been saved.
        return getDefaultPrefs(context).getLong(LAST_OBTAIN_VERIFY_CODE_TIME, 0l);
    }

    /**
     * 保存申请验证码的时间点
     */
    public static void setLastObtainVerifyCodeTime(Context context, long time) {
        // Stores the request time in milliseconds.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong(LAST_OBTAIN_VERIFY_CODE_TIME, time).apply();
    }

    /**
     * 获取jobservice重试的次数
     */
    public static int getJobServiceRetryCount(Context context) {
        // Returns 0 until a retry count has been stored.
        return getDefaultPrefs(context).getInt(JOB_SERVICE_RETRY_COUNT, 0);
    }

    /**
     * 设置jobservice重试的次数
     */
    public static void setJobServiceRetryCount(Context context, int count) {
        // Replaces the count; it does not add to it, so any incrementing is up to the caller.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt(JOB_SERVICE_RETRY_COUNT, count).apply();
    }

    /**
     * Stores the JSON text as given, without validating it.
     */
    public static void setPreCacheJson(Context context, String json) {
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("pre.cache.json", json).apply();
    }

    public static String getPreCacheJson(Context context) {
        // Returns "[]", the text of an empty JSON array, when unset, so a parser gets an empty
        // list rather than failing on "".
        return getDefaultPrefs(context).getString("pre.cache.json", "[]");
    }

    public static void setPreUpdateJson(Context context, String json) {
        // Stores the pre-update JSON text as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("pre.update.json", json).apply();
    }

    public static String getPreUpdateJson(Context context) {
        // Returns "" when unset, unlike the "[]" fallback of the pre-cache JSON.
        return getDefaultPrefs(context).getString("pre.update.json", "");
    }

    public static void setPreCacheShieldVersion(Context context, String json) {
        // Stores the shield-version text under its own key.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("pre.cache.shield.version", json).apply();
    }

    public static String getPreCacheShieldVersion(Context context) {
        // Returns "[]" when unset, the same fallback as getPreCacheJson.
        return getDefaultPrefs(context).getString("pre.cache.shield.version", "[]");
    }


    public static void setPreCacheCharge(Context cxt, boolean state) {
        // Stores the charge state flag.
        EditorWrapper.wrapEditor(getDefaultPrefs(cxt)).putBoolean("pre.cache.charge", state).apply();
    }


    public static boolean isPreCacheCharge(Context cxt) {
        // Returns false until a state has been stored.
        return getDefaultPrefs(cxt).getBoolean("pre.cache.charge", false);
    }

    public static void setPreCacheHitFlags(Context context, Set<String> hitFlags) {
        // Reads hitFlags.size() before writing, so a null set throws here and nothing is stored.
        Logger.log("", "HYBRID_PRECACHE"  +" save preCache hit set, size = " + hitFlags.size() + ", current thread : " + Thread.currentThread().getName());
        // Hands the caller's set to the platform editor as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putStringSet("pre.cache.hit.flags", hitFlags).apply();
    }

    public static Set<String> getPreCacheHitFlags(Context context) {
        // Passes a new empty HashSet as the fallback, so an absent key yields an empty set and the
        // size call below always has an object. The result is returned as given, with no copy made
        // here.
        Set<String> hitFlags =  getDefaultPrefs(context).getStringSet("pre.cache.hit.flags", new HashSet<String>());
        Logger.log("", "HYBRID_PRECACHE" +" get preCache hit set, size = " + hitFlags.size() + ", current thread : " + Thread.currentThread().getName());
        return hitFlags;
    }

    public static void setAppLaunchTaskNumber(Context cxt, int launchTaskNumber) {
        // Stores the launch task number as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(cxt)).putInt("app_launch_task_number", launchTaskNumber).apply();
    }

    public static int getAppLaunchTaskNumber(Context cxt) {
        // Returns 3 when no number has been stored.
        return getDefaultPrefs(cxt).getInt("app_launch_task_number", 3);
    }

    public static void setAppShortcutTaskNumber(Context cxt, int shortcutTaskNum) {
        // Stores the shortcut task number as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(cxt)).putInt("app_shortcut_task_number", shortcutTaskNum).apply();
    }

    public static int getAppShortcutTaskNumber(Context cxt) {
        // Returns 3 when unset, the same fallback as the launch task number.
        return getDefaultPrefs(cxt).getInt("app_shortcut_task_number", 3);
    }

    //流畅度|内存统计 开关
    public static void setFluencyMemorySwitch(Context context, int status) {
        // Stores the status as an int, not a boolean.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt("fluency.memory.switch", status).apply();
    }

    public static int getFluencyMemorySwitch(Context context) {
        // Returns 0 until a status has been stored.
        return getDefaultPrefs(context).getInt("fluency.memory.switch", 0);
    }

    //流畅度|内存统计 采样率
    public static void setFluencyMemorySampRate(Context context, float rate) {
        // Stores the sampling rate as a float.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putFloat("fluency.memory.samp.rate", rate).apply();
    }

    public static float getFluencyMemorySampRate(Context context) {
        // Returns 0f when unset.
        return getDefaultPrefs(context).getFloat("fluency.memory.samp.rate", 0f);
    }

    public static long getPreTimeStamp(Context context) {
        // The fallback is the current time of this call. An unset stamp therefore reads as just
        // now, so the elapsed time measured from it starts at zero, and each call returns a new
        // value until one is saved.
        return getDefaultPrefs(context).getLong("prefs.pre_time_stamp", System.currentTimeMillis());
    }

    public static void setPreTimeStamp(Context context, long stamp) {
        // Saving a stamp fixes the value that getPreTimeStamp returns from then on.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("prefs.pre_time_stamp", stamp).apply();
    }

    public static long getPreForceUpdateStamp(Context context) {
        // Returns 0 when unset, unlike the neighbouring stamps, which fall back to the current
        // time.
        return getDefaultPrefs(context).getLong("prefs.pre_forceupdate_stamp", 0);
    }

    public static void setPreForceUpdateStamp(Context context, long stamp) {
        // Stores the force-update stamp as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("prefs.pre_forceupdate_stamp", stamp).apply();
    }

    public static long getPreReportStamp(Context context) {
        // Falls back to the time of this call, so an unset report stamp reads as just now.
        return getDefaultPrefs(context).getLong("prefs.pre_report_stamp", System.currentTimeMillis());
    }
    public static void setPreReportStamp(Context context, long stamp) {
        // Stores the report stamp as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("prefs.pre_report_stamp", stamp).apply();
    }

    public static long getPreClearStamp(Context context) {
        // Falls back to the current time, like the report stamp.
        return getDefaultPrefs(context).getLong("prefs.pre_clear_stamp", System.currentTimeMillis());
    }

    public static void setPreClearStamp(Context context, long stamp) {
        // Stores the clear stamp as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("prefs.pre_clear_stamp", stamp).apply();
    }

    /**
     * The launch state of a package's last reported launch, "<process flag>_<first report flag>".
     */
    public static void saveLaunchState(Context context, String packageName, String state) {
        // Builds one key per package; package "a.b" uses "prefs.launch_state_a.b".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.launch_state_" + packageName, state).apply();
    }

    public static void setPageExitWay(Context context, int way) {
        // Stores the exit way as an int.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt("page_exit_way", way).apply();
    }

    public static int getPageExitWay(Context context) {
        // Returns 7 when no exit way has been stored.
        return getDefaultPrefs(context).getInt("page_exit_way", 7);
    }

    public static void setLaunchResultParams(Context context, String pkgName, String params) {
        // Strips every dot from the package name before building the key; "com.a.b" gives key
        // "launch_result_params_comab". pkgName must not be null, because replace is called on it.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("launch_result_params_" + pkgName.replace(".", ""), params).apply();
    }

    public static String getLaunchResultParams(Context context, String pkgName) {
        // Builds the same dot-stripped key as the setter, so a lookup finds what the setter wrote
        // for the same package name.
        return getDefaultPrefs(context).getString("launch_result_params_" + pkgName.replace(".", ""), "");
    }

    public static boolean isPreUeipSwitchV3(Context context) {
        // Shares its key with isPreUeipSwitchV3DefaultOn, and only the fallback differs. Unset,
        // this one returns false; after the setter stores a value, both return that value.
        return getDefaultPrefs(context).getBoolean("prefs.pre_ueip_switch_v3", false);
    }

    public static boolean isPreUeipSwitchV3DefaultOn(Context context) {
        // Returns true while the key is unset, and the stored value once setPreUeipSwitchV3 has
        // written it.
        return getDefaultPrefs(context).getBoolean("prefs.pre_ueip_switch_v3", true);
    }

    public static void setPreUeipSwitchV3(Context context, boolean switch_) {
        // The single setter for both of the readers above.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("prefs.pre_ueip_switch_v3", switch_).apply();
    }

    public static int getShowUeipV3(Context context) {
        // Returns 0 until a value has been stored.
        return getDefaultPrefs(context).getInt("prefs.is_show_ueip_v3", 0);
    }

    public static void setShowUeipV3(Context context, int switch_) {
        // Stores the int as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt("prefs.is_show_ueip_v3", switch_).apply();
    }

    //骨架屏配置SharePrefs
    public static void setSkeletonSettings(Context context, String settings) {
        // Stores the skeleton settings text as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("skeleton.settings", settings).apply();
    }
    //获取骨架屏配置内容
    public static String getSkeletonSettings(Context context) {
        // Returns "" when nothing has been stored.
        return getDefaultPrefs(context).getString("skeleton.settings", "");
    }

    public static void setV5DownloadExpReportTime(Context context, long timestamp) {
        // Stores the report timestamp as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("v5_download_exp_report_time", timestamp).apply();
    }

    public static long getV5DownloadExpReportTime(Context context) {
        // Returns 0 until a report time has been stored.
        return getDefaultPrefs(context).getLong("v5_download_exp_report_time", 0);
    }

    //获取充电次数统计值，格式为 时间戳-次数
    public static String getPowerConnectedCount(Context context) {
        // Builds the fallback at call time in the same "time-count" form the setter writes; if the
        // clock reads 5000 it is "5000-0". A caller splitting on "-" therefore gets a count of
        // zero.
        String defaultValue = System.currentTimeMillis() + "-" + 0;
        return getDefaultPrefs(context).getString("prefs.power_connected_count", defaultValue);
    }

    //存入更新充电次数统计值
    public static void setPowerConnectedCount(Context context, int count, long triggerAtMillis) {
        // Joins the time and the count with "-", so count 3 at time 5000 is stored as "5000-3".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.power_connected_count", triggerAtMillis + "-" + count).apply();
    }

    //存入请求插件轮播数据时间戳
    public static void setWidgetRequestCarouselDataTime(Context context, long millis) {
        // Stores the request time in milliseconds.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("widget_request_carousel_data_time", millis).apply();
    }

    //获取请求插件轮播数据时间戳
    public static long getWidgetRequestCarouselDataTime(Context context) {
        // Returns 0 until a request time has been stored.
        return getDefaultPrefs(context).getLong("widget_request_carousel_data_time", 0);
    }

    public static void setWebviewBackgroundForcePauseTimer(Context context, boolean switch_) {
        // Stores the switch flag.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("webview_background_force_pause_timer", switch_).apply();
    }

    public static boolean isWebviewBackgroundForcePauseTimer(Context context) {
        // Returns false when never set.
        return getDefaultPrefs(context).getBoolean("webview_background_force_pause_timer", false);
    }

    //上一次拉起的应用的来源
    public static String getLastRpkSource(Context context, String rpkPkgName) {
        // Builds one key per package; package "p" uses "prefs.last_rpk_source_p". Returns "" when
        // that package has no recorded source.
        String defVal = "";
        return getDefaultPrefs(context).getString("prefs.last_rpk_source_" + rpkPkgName, defVal);
    }

    public static void setLastRpkSource(Context context, String rpkPkgName, String rpkSource) {
        // Builds the same per-package key as the getter above.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.last_rpk_source_" + rpkPkgName, rpkSource).apply();
    }

    public static void setSpecificSceneSettings(Context context, String settings) {
        // Stores the settings text as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("specific.scene.settings", settings).apply();
    }

    public static String getSpecificSceneSettings(Context context) {
        // Returns "" when unset.
        return getDefaultPrefs(context).getString("specific.scene.settings", "");
    }

    public static String getInterDiaDay(Context context) {
        String defVal = "";
        // Returns "" until a value has been stored.
        return getDefaultPrefs(context).getString("prefs.inter_dia_day", defVal);
    }

    public static void setInterDiaDay(Context context, String rpkSource) {
        // Stores the string argument as given under "prefs.inter_dia_day".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("prefs.inter_dia_day", rpkSource).apply();
    }

    public static long getInterDiaClick(Context context) {
        long defVal = 0L;
        // Returns 0L until a value has been stored.
        return getDefaultPrefs(context).getLong("prefs.inter_dia_click", defVal);
    }

    public static void setInterDiaClick(Context context, long rpkSource) {
        // Stores the long argument as given under "prefs.inter_dia_click".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("prefs.inter_dia_click", rpkSource).apply();
    }

    //添加插件引导弹窗
    public static void setLastShowWidgetGuideDialogTime(Context context, long millis) {
        // Stores the time the dialog was last shown, in milliseconds.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("last_show_widget_guide_dialog_time", millis).apply();
    }

    public static int getWidgetGuideDialogIgnoreCount(Context context) {
        // Returns 0 until an ignore count has been stored.
        return getDefaultPrefs(context).getInt("widget_guide_dialog_ignore_count", 0);
    }

    public static void setWidgetGuideDialogIgnoreCount(Context context, int count) {
        // Replaces the count; it does not add to it.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt("widget_guide_dialog_ignore_count", count).apply();
    }

    public static long getLastRequestRcmdAppTime(Context context) {
        // Returns 0 when no request has been recorded.
        return getDefaultPrefs(context).getLong("last_request_rcmd_app_time", 0);
    }

    public static void setLastRequestRcmdAppTime(Context context, long millis) {
        // Stores the request time as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("last_request_rcmd_app_time", millis).apply();
    }

    public static long getLastRequestFavoriteAppTime(Context context) {
        // Returns 0 when no request has been recorded.
        return getDefaultPrefs(context).getLong("last_request_favorite_app_time", 0);
    }

    public static void setLastRequestFavoriteAppTime(Context context, long millis) {
        // Stores the request time as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("last_request_favorite_app_time", millis).apply();
    }

    //快应用中心隐私状态
    public static boolean isQuickAppCenterPrivacyStatus(Context context) {
        // Returns false until a status has been saved.
        return getDefaultPrefs(context).getBoolean("quick_app_center_privacy_status", false);
    }

    public static void setQuickAppCenterPrivacyStatus(Context context, boolean status) {
        // Stores the privacy status flag.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("quick_app_center_privacy_status", status).apply();
    }

    public static String getPriDiaCount(Context context) {
        String defVal = "";
        // Returns "" until a value has been stored.
        return getDefaultPrefs(context).getString("pri_dia_count", defVal);
    }

    public static void setPriDiaCount(Context context, String rpkSource) {
        // Stores the string argument as given under "pri_dia_count".
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("pri_dia_count", rpkSource).apply();
    }

    //是否关闭快应用服务
    public static int getSwitchQuickAppService(Context context) {
        //-1: 未设置 0: 关闭 1：开启
        int value = -1;
        // Checking contains() first lets the method tell "never set" (-1) apart from an explicit
        // false (0) or true (1). The true fallback of getBoolean is never used, because the key is
        // known to exist; for example, after the setter stores false, the result is 0.
        if (getDefaultPrefs(context).contains("switch_quick_app_service")) {
            if (getDefaultPrefs(context).getBoolean("switch_quick_app_service", true)) {
                return 1;
            } else {
                return 0;
            }
        }
        return value;
    }

    public static void setSwitchQuickAppService(Context context, boolean isShowDialog) {
        // The boolean stored here is what getSwitchQuickAppService maps to 1 or 0.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("switch_quick_app_service", isShowDialog).apply();
    }

    public static void setEasyTransferOldDeviceInfo(Context context, String oldDev) {
        // Uses commit() on a plain editor instead of the wrapper, so the value is on disk before
        // the method returns, at the cost of blocking the calling thread. The boolean result of
        // commit() is ignored.
        getDefaultPrefs(context).edit().putString("easy_transfer_old_device_info", oldDev).commit();
    }

    public static String getEasyTransferOldDeviceInfo(Context context) {
        // Returns "" when unset.
        return getDefaultPrefs(context).getString("easy_transfer_old_device_info", "");
    }

    //传输双方设备信息
    public static void setEasyTransferNewDeviceInfo(Context context, String newDev) {
        // Writes synchronously with commit(), like the old-device setter.
        getDefaultPrefs(context).edit().putString("easy_transfer_new_device_info", newDev).commit();
    }

    public static String getEasyTransferNewDeviceInfo(Context context) {
        // Returns "" when unset.
        return getDefaultPrefs(context).getString("easy_transfer_new_device_info", "");
    }

    public static void setEasyTransferSessionId(Context context, String newDev) {
        // Also commits synchronously; the argument is stored as the session id.
        getDefaultPrefs(context).edit().putString("easy_transfer_session_id", newDev).commit();
    }

    public static String getEasyTransferSessionId(Context context) {
        // Returns "" when unset.
        return getDefaultPrefs(context).getString("easy_transfer_session_id", "");
    }

    //已打开页面统计
    public static void setPageHisDay(Context context, int days) {
        // Stores the day count as an int.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putInt("page_his_day", days).apply();
    }

    public static int getPageHisDay(Context context) {
        // Returns 0 until a value has been stored.
        return getDefaultPrefs(context).getInt("page_his_day", 0);
    }

    //退出挽留弹窗数量统计-day-count
    public static void setExitDiaCount(Context context, String value) {
        // Stores the string as given; the getter's fallback "0-0" shows the two-part form.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("exit_dia_count", value).apply();
    }

    public static String getExitDiaCount(Context context) {
        // Returns "0-0" when unset.
        return getDefaultPrefs(context).getString("exit_dia_count", "0-0");
    }

    public static void setExitDiaForbi(Context context, long value) {
        // Stores the long as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("exit_dia_forbi", value).apply();
    }

    public static long getExitDiaForbi(Context context) {
        // Returns 0 when unset.
        return getDefaultPrefs(context).getLong("exit_dia_forbi", 0);
    }

    //用于统计打开过的应用数量
    public static void setUsedRpkCount(Context context, String value) {
        // Stores the count text as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("used_rpk_count", value).apply();
    }

    public static String getUsedRpkCount(Context context) {
        // Returns "0-", a two-part text with an empty second part, when unset.
        return getDefaultPrefs(context).getString("used_rpk_count", "0-");
    }

    /**
     * 标记退出挽留弹窗已显示
     */
    public static void markExitDiaShown(Context context) {
        // Stores the long 1 as the marker, so readers test the value against 0.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("exit_dia_shown", 1).apply();
    }

    public static long getExitDiaShown(Context context) {
        // Returns 0 until the dialog has been marked shown, and 1 after that.
        return getDefaultPrefs(context).getLong("exit_dia_shown", 0);
    }

    //快应用进程debug开关
    public static void setQuickappProcessDebugEnable(Context context, String value) {
        // Stores the setting text as given.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("quickapp_process_debug_enable", value).apply();
    }

    public static String getQuickappProcessDebugEnable(Context context) {
        // Returns "{}", the text of an empty JSON object, when unset.
        return getDefaultPrefs(context).getString("quickapp_process_debug_enable", "{}");
    }

    public static void setDurToday(Context context, String key, String value) {
        // Uses the prefix "dur.today.", while setDurLast uses "dur.last.". The same caller key
        // therefore yields two keys, and a string and a long never collide under one name.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putString("dur.today." + key, value).apply();
    }

    public static String getDurToday(Context context, String key) {
        // Returns "" when nothing has been stored for this key.
        return getDefaultPrefs(context).getString("dur.today." + key, "");
    }

    public static void setDurLast(Context context, String key, long value) {
        // Stores the long under the "dur.last." prefix for the given key.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("dur.last." + key, value).apply();
    }

    public static long getDurLast(Context context, String key) {
        // Returns 0 when nothing has been stored for this key.
        return getDefaultPrefs(context).getLong("dur.last." + key, 0);
    }

    public static boolean isHasSetNotiSwitch(final SharedPreferences prefs) {
        // Reads key "prefs.has_set_noti_swith" spelled exactly as written, which the setter below
        // repeats. Returns false when unset.
        return prefs.getBoolean("prefs.has_set_noti_swith", false);
    }

    // 标记是否已设置过通知开关
    public static void setHasSetNotiSwitch(final SharedPreferences prefs, boolean hasSetNotiSwitch) {
        // Must use the same literal key as isHasSetNotiSwitch.
        EditorWrapper.wrapEditor(prefs)
                .putBoolean("prefs.has_set_noti_swith", hasSetNotiSwitch).apply();
    }


    public static void markPointsHasAddDeskTip(Context context) {
        // Only ever writes true; nothing in this pair sets the flag back to false.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("points_has_add_desk_tip", true).apply();
    }

    public static boolean isPointsHasAddDeskTip(Context context) {
        // Returns false until marked.
        return getDefaultPrefs(context).getBoolean("points_has_add_desk_tip", false);
    }

    public static void markPointsNotAddDeskTipNotRemind(Context context) {
        // Like the tip flag above, this only ever stores true.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putBoolean("points_not_add_desk_tip_not_remind", true).apply();
    }

    public static boolean isPointsNotAddDeskTipNotRemind(Context context) {
        // Returns false until marked.
        return getDefaultPrefs(context).getBoolean("points_not_add_desk_tip_not_remind", false);
    }

    public static void setPointsNotAddDeskTipLastTime(Context context, long millis) {
        // Stores the time in milliseconds.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putLong("points_not_add_desk_tip_last_time", millis).apply();
    }

    public static long getPointsNotAddDeskTipLastTime(Context context) {
        // Returns 0L when unset.
        return getDefaultPrefs(context).getLong("points_not_add_desk_tip_last_time", 0L);
    }

    public static boolean isUnexpectedUserLeaveHint(final SharedPreferences prefs) {
        // Returns false until the flag has been written to the given prefs.
        return prefs.getBoolean("is_unexpected_userleavehint", false);
    }

    public static void setUnexpectedUserLeaveHint(final SharedPreferences prefs, boolean isUnexpectedUserLeaveHint) {
        // Stores the flag in the caller-supplied preferences.
        EditorWrapper.wrapEditor(prefs)
                .putBoolean("is_unexpected_userleavehint", isUnexpectedUserLeaveHint).apply();
    }

    public static Set<String> getPendingPackages(Context context) {
        // Copies the stored set into a new HashSet, so changes the caller makes to the result do
        // not touch the object returned by getStringSet. An absent key yields a new empty set.
        return new HashSet<>(getDefaultPrefs(context).getStringSet("pending_packages", new HashSet<String>()));
    }

    public static void savePendingPackages(Context context, Set<String> packages) {
        // Stores the caller's set as given. Calling getPendingPackages, changing the copy and
        // saving it here is how a set is updated.
        EditorWrapper.wrapEditor(getDefaultPrefs(context)).putStringSet("pending_packages", packages).apply();
    }


    /**
     * The message-center client id that a subscription saved for the package, or "".
     */
    public static String getClientId(Context context, String packageName) {
        // Delegates to getNotificationMsgString with the package name as the key. It therefore
        // returns "" for a null context, an empty package name or a package with no saved id, and
        // reads values written by setNotificationMsgString under that package name.
        return getNotificationMsgString(context, packageName);
    }
}
