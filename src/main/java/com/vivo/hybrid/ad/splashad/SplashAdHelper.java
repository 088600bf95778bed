/*
 * Decides whether a splash ad may be requested for a package, and keeps a per-package daily count
 * of ad showings in that package's SharedPreferences. checkAdRestriction runs three checks in
 * order (daily limit, device-model blacklist, launch-source blacklist) and reports the first one
 * that blocks. isDailyLimitReached and recordAdShow share two preference keys: the midnight
 * timestamp of the counted day and the count for that day. The show limit and the load timeout
 * come from remote configuration, with fixed fallbacks.
 */
package com.vivo.hybrid.ad.splashad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.splashad.report.ReportHelper2;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

import java.util.Calendar;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.e.LaunchSource;

public class SplashAdHelper {
    /**
     * Returns -1 when an ad may be requested, or 1, 2 or 3 for the first check that blocks; a null
     * context also yields -1. Only a blocking result is reported.
     */
    public static int checkAdRestriction(Context context, String pkg, LaunchSource source) {
        if (context == null) return -1;
        if (isDailyLimitReached(context, pkg)) {
            ReportHelper2.reportAdRequest(context, pkg, source, "达到单日广告曝光上限");
            return 1;
        }

        if (AdRemoteControlUtils.isInSplashAdModelBlacklist(context, pkg)) {
            ReportHelper2.reportAdRequest(context, pkg, source, "在机型黑名单");
            return 2;
        }

        if (AdRemoteControlUtils.isSplashAdSourceBlacklisted(context, source)) {
            ReportHelper2.reportAdRequest(context, pkg, source, "在渠道黑名单");
            return 3;
        }
        return -1;
    }

    /**
     * Compares today's local midnight with the stored day. If they are equal, the count is checked
     * against the limit: stored count 3 with limit 3 gives true. A stored day before today starts
     * a new day, so the result is false whatever the count. A stored day after today, a null
     * context, missing preferences or an exception all give true.
     */
    public static boolean isDailyLimitReached(Context context, String pkg) {
        if (context == null) return true;
        SharedPreferences preferences = new ApplicationContext2(context, pkg).getSharedPreferences();
        if (preferences == null) return true;
        long showDateInMilliSeconds = preferences.getLong("splash_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("splash_ad_show_times", 0);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Clearing the time fields yields midnight in the default time zone, which the stored
            // day must equal exactly to count as today.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A first-ever call finds the default stored day of 0, so delta is positive and the
            // limit counts as not reached.
            long delta = calendar.getTimeInMillis() - showDateInMilliSeconds;
            if (delta == 0) {
                return showTimes >= getShowTimesLimit(context);
            } else if (delta > 0) {
                return false;
            }
        } catch (Exception e) {
            Logger.error("RemoteControlUtils", e.getMessage());
        }
        return true;
    }

    /**
     * Falls back to 3 showings per day if the config lookup throws.
     */
    public static int getShowTimesLimit(Context context) {
        int value = 3;
        try {
            value = ConfigManager2.getInstance(context).getInt("splashAdAllowShowTimesLimit", 3);
        } catch (Exception e) {
            Logger.warn("RemoteControlUtils", "splash ad getShowTimesLimit.", e);
        }
        return value;
    }

    /**
     * Milliseconds the loading view waits for the ad before giving up; 2000 if the config lookup
     * throws.
     */
    public static int getLoadTimeLimit(Context context) {
        int value = 2000;
        try {
            value = ConfigManager2.getInstance(context).getInt("splashAdLoadTimeLimit", 2000);
        } catch (Exception e) {
            Logger.warn("RemoteControlUtils", "splash ad getLoadTimeLimit.", e);
        }
        return value;
    }

    /**
     * Increments the daily counter. If the stored day is before today, it restarts at today's
     * midnight with count 1: yesterday with 3 becomes today with 1, and a never-written record
     * becomes today with 1. Otherwise it keeps the stored day and adds one: today with 1 becomes
     * today with 2. A null context or empty package name is ignored.
     */
    public static void recordAdShow(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) return;
        SharedPreferences preferences = new ApplicationContext2(context, pkg).getSharedPreferences();
        if (preferences == null) return;
        long showDateInMilliSeconds = preferences.getLong("splash_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("splash_ad_show_times", 0);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long today = calendar.getTimeInMillis();
            long delta = today - showDateInMilliSeconds;
            if (delta > 0) {
                AppPrefs.setSplashAdShowRecord(preferences, today, 1);
            } else {
                AppPrefs.setSplashAdShowRecord(preferences, showDateInMilliSeconds, showTimes + 1);
            }
        } catch (Exception e) {
            Logger.error("RemoteControlUtils", e.getMessage());
        }
    }
}
