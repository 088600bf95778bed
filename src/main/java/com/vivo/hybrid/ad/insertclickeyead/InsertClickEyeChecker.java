package com.vivo.hybrid.ad.insertclickeyead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;

import java.util.Calendar;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;

/**
 * Frequency rules of the click-eye interstitial ad. The checks answer -1 when the ad may load or
 * show and 1 when the package's daily limit is reached; recordShow counts one exposure.
 */
public class InsertClickEyeChecker {

    private static final String TAG = "InsertClickEyeChecker";

    public static int checkLoad(Context context, BaseAppInfo appInfo, LaunchSource source, long startTime) {
        return isDailyLimitReached(context, appInfo) ? 1 : -1;
    }

    public static int checkShow(Context context, BaseAppInfo appInfo, LaunchSource source, long startTime, String pagePath) {
        return isDailyLimitReached(context, appInfo) ? 1 : -1;
    }

    /**
     * Same rule as the splash ad's: on the stored day the number of shows must stay below
     * clickEyeAdAllowShowTimesLimit (3 unless configured); a stored day before today is stale.
     */
    private static boolean isDailyLimitReached(Context context, BaseAppInfo appInfo) {
        if (context == null || appInfo == null || TextUtils.isEmpty(appInfo.getPackage())) {
            return true;
        }
        SharedPreferences preferences = new ApplicationContext2(context, appInfo.getPackage()).getSharedPreferences();
        if (preferences == null) {
            return true;
        }
        long showDate = preferences.getLong("click_eye_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("click_eye_ad_show_times", 0);
        long delta = getToday() - showDate;
        if (delta == 0) {
            int limit = ConfigManager2.getInstance(context).getInt("clickEyeAdAllowShowTimesLimit", 3);
            Logger.debug(TAG, "show times today: " + showTimes + ", limit: " + limit);
            return showTimes >= limit;
        }
        return delta < 0;
    }

    public static void recordShow(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        SharedPreferences preferences = new ApplicationContext2(context, pkg).getSharedPreferences();
        if (preferences == null) {
            return;
        }
        long showDate = preferences.getLong("click_eye_ad_show_date_yyyy_mm_dd", 0);
        int showTimes = preferences.getInt("click_eye_ad_show_times", 0);
        long today = getToday();
        if (today - showDate > 0) {
            AppPrefs.setClickEyeAdShowRecord(preferences, today, 1);
        } else {
            AppPrefs.setClickEyeAdShowRecord(preferences, showDate, showTimes + 1);
        }
    }

    private static long getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
