/*
 * PreferenceUtils holds static helpers that read and write per-package SharedPreferences values.
 * These include reset flags, version codes, counters, time values, daily markers, a rating and a
 * short list of use timestamps. Each call resolves the preferences fresh through
 * getSharedPreferences, which builds a new ApplicationContext for the given package. Every write
 * goes through apply(), so it is queued rather than written synchronously. Daily markers compare
 * against getTodayDate, so they turn false once the device's local date changes. Counters such as
 * use-record times are read-modify-write within one call, and callers do not need any call order
 * beyond that.
 */
package com.vivo.hybrid.game.runtime.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PreferenceUtils {

    private static final String PREF_KEY_NEED_TO_RESET = "need_to_reset";
    private static final String PREF_KEY_APP_VERSIONCODE = "app_versioncode";
    private static final String PREF_KEY_GAME_START_TIMES = "game_start_times";
    private static final String PREF_KEY_SHORTCUT_REFUSED_TIME_BY_COUNT = "shortcut_remind_time_by_count";
    private static final String PREF_KEY_SHORTCUT_FORBIDDEN_TIME = "shortcut_forbidden_time";
    private static final String PREF_KEY_REWARDED_AD_COMPENSATE_TODAY = "rewarded_ad_compensate_today";
    private static final String PREF_KEY_REWARDED_AD_COMPENSATE_TIMES = "rewarded_ad_compensate_times";
    private static final String PREF_KEY_SHORTCUT_METHOD_FORBIDDEN_TIME = "shortcut_method_forbidden_time";
    private static final String PREF_KEY_GAME_ACCOUNT = "game_account";
    private static final String PREF_KEY_GAME_START_RECORD = "game_start_record";
    private static final String PREF_KEY_GAME_COLLECT_TIPS_SHOW_TIMES = "game_collect_tips_show_times";
    private static final String PREF_KEY_USE_RECORD = "use_record";
    private static final String PREF_KEY_USE_RECORD_TIMES = "use_record_times";
    /**
     * Separator for the use-record list. Each entry is a decimal millisecond timestamp, which
     * never contains a comma, so splitting gives back the same entries.
     */
    private static final String USE_RECORD_EXPRESSION = ",";
    /**
     * Cap on how many timestamps addUseRecord keeps. The oldest entries are dropped first.
     */
    private static final int USE_RECORD_TIMES_MAX = 3;
    private static final String PREF_KEY_RATING_TODAY = "rating_today";
    private static final String PREF_KEY_RATING_SCORE = "rating_score";

    private static final String ENGINE_PACKAGE_NAME = "com.vivo.hybrid";

    /**
     * Reads default to false when the flag was never written for this package.
     */
    public static void setNeedToReset(Context context, String pkg, boolean need) {
        getSharedPreferences(context, pkg).edit().putBoolean(PREF_KEY_NEED_TO_RESET, need).apply();
    }

    public static boolean getNeedToReset(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getBoolean(PREF_KEY_NEED_TO_RESET, false);
    }

    public static void setAppVersionCode(Context context, String pkg, int appVersionCode) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        // Negative version codes are stored as 0, so -5 is saved as 0. Reads of an unset value
        // also give 0.
        appVersionCode = appVersionCode < 0 ? 0 : appVersionCode;
        sp.edit().putInt(PREF_KEY_APP_VERSIONCODE, appVersionCode).apply();
    }

    public static int getAppVersionCode(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getInt(PREF_KEY_APP_VERSIONCODE, 0);
    }

    public static void setGameStartTimes(Context context, String pkg, int times) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        times = times < 0 ? 0 : times;
        sp.edit().putInt(PREF_KEY_GAME_START_TIMES, times).apply();
    }

    public static int getGameStartTimes(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getInt(PREF_KEY_GAME_START_TIMES, 0);
    }

    /**
     * Returns 0 when nothing was stored. Callers cannot tell "never set" from an explicit 0.
     */
    public static long getShortcutRefusedTimeByCount(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getLong(PREF_KEY_SHORTCUT_REFUSED_TIME_BY_COUNT, 0);
    }

    public static void setShortcutRefusedTimeByCount(Context context, String pkg, long time) {
        getSharedPreferences(context, pkg).edit().putLong(PREF_KEY_SHORTCUT_REFUSED_TIME_BY_COUNT, time).apply();
    }

    public static long getShortcutForbiddenTime(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getLong(PREF_KEY_SHORTCUT_FORBIDDEN_TIME, 0);
    }

    public static void setShortcutForbiddenTime(Context context, String pkg, long time) {
        getSharedPreferences(context, pkg).edit().putLong(PREF_KEY_SHORTCUT_FORBIDDEN_TIME, time).apply();
    }

    /**
     * Returns true only when the stored string equals today's date followed by the current open
     * id. A new day or a different account gives false, even though a value is stored.
     */
    public static boolean getRewardedAdCompensateToday(Context context, String pkg) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        String openId = GameAccountManager.getOpenId(context);
        String date = getTodayDate();
        return (date + openId).equals(sp.getString(PREF_KEY_REWARDED_AD_COMPENSATE_TODAY, ""));
    }

    /**
     * Overwrites the single stored value, so only the latest date and account pair is remembered.
     */
    public static void setRewardedAdCompensateToday(Context context, String pkg) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        String openId = GameAccountManager.getOpenId(context);
        String date = getTodayDate();
        sp.edit().putString(PREF_KEY_REWARDED_AD_COMPENSATE_TODAY, date + openId).apply();
    }

    public static int getRewardedAdCompensateTimes(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getInt(PREF_KEY_REWARDED_AD_COMPENSATE_TIMES, 0);
    }

    /**
     * Unlike the other counters, the value is stored without clamping, so negatives are kept as
     * given.
     */
    public static void setRewardedAdCompensateTimes(Context context, String pkg, int times) {
        getSharedPreferences(context, pkg).edit().putInt(PREF_KEY_REWARDED_AD_COMPENSATE_TIMES, times).apply();
    }

    /**
     * Builds a new SimpleDateFormat on every call using the default locale and time zone. The day
     * boundary therefore follows the device's zone.
     */
    public static String getTodayDate() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static long getShortcutMethodForbiddenTime(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getLong(PREF_KEY_SHORTCUT_METHOD_FORBIDDEN_TIME, 0);
    }

    public static void setShortcutMethodForbiddenTime(Context context, String pkg, long time) {
        getSharedPreferences(context, pkg).edit().putLong(PREF_KEY_SHORTCUT_METHOD_FORBIDDEN_TIME, time).apply();
    }

    /**
     * Appends the current time, then trims from the front until at most three remain. For example,
     * stored a,b,c plus d becomes [a,b,c,d], and removing index 0 leaves b,c,d in oldest-first
     * order.
     */
    public static void addUseRecord(Context context, String pkg) {
        List<String> useRecord = getUseRecord(context, pkg);
        useRecord.add(String.valueOf(System.currentTimeMillis()));
        while (useRecord.size() > USE_RECORD_TIMES_MAX) {
            useRecord.remove(0);
        }
        setUseRecord(context, pkg, useRecord);
    }

    /**
     * TextUtils.split on an empty string yields an empty array, so an unset value gives an empty
     * list. The list is copied into an ArrayList because Arrays.asList is fixed-size, and
     * addUseRecord needs add and remove.
     */
    public static List<String> getUseRecord(Context context, String pkg) {
        String[] useRecord = TextUtils.split(getSharedPreferences(context, pkg)
                .getString(PREF_KEY_USE_RECORD, ""), USE_RECORD_EXPRESSION);
        return new ArrayList<>(Arrays.asList(useRecord));
    }

    /**
     * An empty list is stored as an empty string, which getUseRecord reads back as an empty list.
     */
    public static void setUseRecord(Context context, String pkg, List<String> useRecord) {
        getSharedPreferences(context, pkg).edit().putString(PREF_KEY_USE_RECORD,
                TextUtils.join(USE_RECORD_EXPRESSION, useRecord)).apply();
    }

    public static int getUseRecordTimes(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getInt(PREF_KEY_USE_RECORD_TIMES, 0);
    }

    /**
     * The argument selects an action rather than a value: negative stores -1, zero resets to 0,
     * and any positive number adds one to the stored count. For example, stored 2 with times 5
     * becomes 3, and stored -1 with times 1 becomes 0.
     */
    public static void setUseRecordTimes(Context context, String pkg, int times) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        if (times < 0) {
            sp.edit().putInt(PREF_KEY_USE_RECORD_TIMES, -1).apply();
        } else if (times == 0) {
            sp.edit().putInt(PREF_KEY_USE_RECORD_TIMES, 0).apply();
        } else {
            int mTimes = sp.getInt(PREF_KEY_USE_RECORD_TIMES, 0);
            sp.edit().putInt(PREF_KEY_USE_RECORD_TIMES, mTimes + 1).apply();
        }
    }

    /**
     * Only ever writes true. Nothing here clears it, so getGameAccount stays true once set for the
     * package.
     */
    public static void setGameAccount(Context context, String pkg) {
        getSharedPreferences(context, pkg).edit().putBoolean(PREF_KEY_GAME_ACCOUNT, true).apply();
    }

    public static boolean getGameAccount(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getBoolean(PREF_KEY_GAME_ACCOUNT, false);
    }

    public static void setGameStartRecord(Context context, String pkg) {
        getSharedPreferences(context, pkg).edit().putBoolean(PREF_KEY_GAME_START_RECORD, true).apply();
    }

    public static boolean getGameStartRecord(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getBoolean(PREF_KEY_GAME_START_RECORD, false);
    }

    /**
     * Builds a new ApplicationContext on every call. The file used is whichever one that context
     * returns for the given package.
     */
    private static SharedPreferences getSharedPreferences(Context context, String pkg) {
        ApplicationContext applicationContext = new ApplicationContext(context, pkg);
        return applicationContext.getSharedPreference();
    }

    /**
     * Stored under the engine package rather than a game's package, so this count is shared across
     * all games. Negative input is stored as 0.
     */
    public static void setGameCollectTipsShowTimes(Context context, int times) {
        SharedPreferences sp = getSharedPreferences(context, ENGINE_PACKAGE_NAME);
        times = times < 0 ? 0 : times;
        sp.edit().putInt(PREF_KEY_GAME_COLLECT_TIPS_SHOW_TIMES, times).apply();
    }

    public static int getGameCollectTipsShowTimes(Context context) {
        return getSharedPreferences(context, ENGINE_PACKAGE_NAME).getInt(PREF_KEY_GAME_COLLECT_TIPS_SHOW_TIMES, 0);
    }

    /**
     * Compares only the date, without the open id, so any account on the same day gets true.
     */
    public static boolean getRatingToday(Context context, String pkg) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        String date = getTodayDate();
        return date.equals(sp.getString(PREF_KEY_RATING_TODAY, ""));
    }

    public static void setRatingToday(Context context, String pkg) {
        SharedPreferences sp = getSharedPreferences(context, pkg);
        String date = getTodayDate();
        sp.edit().putString(PREF_KEY_RATING_TODAY, date).apply();
    }

    /**
     * Returns an empty string when no score was stored.
     */
    public static String getRatingScore(Context context, String pkg) {
        return getSharedPreferences(context, pkg).getString(PREF_KEY_RATING_SCORE, "");
    }

    public static void setRatingScore(Context context, String pkg, String score) {
        getSharedPreferences(context, pkg).edit().putString(PREF_KEY_RATING_SCORE, score).apply();
    }
}
