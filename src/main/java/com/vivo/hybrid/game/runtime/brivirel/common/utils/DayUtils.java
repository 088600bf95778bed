/*
 * Formats and compares calendar days as yyyy-MM-dd strings, using two SimpleDateFormat instances
 * kept in static fields and shared by every call. Comparisons format either the current time or a
 * given epoch-millisecond time, then test the strings for equality. Two times therefore match when
 * they fall on the same day in the device's default time zone. Formatting or parsing failures are
 * caught and returned as an empty string or false.
 */
package com.vivo.hybrid.game.runtime.brivirel.common.utils;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayUtils {
    private static final SimpleDateFormat sKeyDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static final SimpleDateFormat sKeyDateFormatActivity = new SimpleDateFormat(
            "yyyy.MM.dd");
    private static final String TAG = "DayUtils";

    public static String getCurrentDateByYMD() {
        try {
            return sKeyDateFormat.format(new Date());
        } catch (Exception e) {
            LogUtils.logWtf("DayUtils", "addCurrentDate is failed!");
        }
        return "";
    }

    /**
     * Returns false when today's date cannot be formatted; a null or different targetDate also
     * gives false.
     */
    public static boolean compareDateByYMD(String targetDate) {
        String currentDate = getCurrentDateByYMD();
        if (TextUtils.isEmpty(currentDate)) {
            return false;
        }
        if (currentDate.equals(targetDate)) {
            return true;
        }
        return false;
    }

    /**
     * currentDate must be in yyyy-MM-dd form for a match; any time on that same local day formats
     * to the same string and returns true.
     */
    public static boolean compareDateByYMD(String currentDate, long targetTime) {
        String targetDate = null;
        try {
            targetDate = sKeyDateFormat.format(new Date(targetTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(targetDate)) {
            return false;
        }
        if (targetDate.equals(currentDate)) {
            return true;
        }
        return false;
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it with dots in place of dashes; empty or
     * unparseable input gives an empty string.
     */
    public static String toActivityFormatDate(String currentDate) {
        if (TextUtils.isEmpty(currentDate)) {
            return "";
        }
        try {
            return sKeyDateFormatActivity.format(sKeyDateFormat.parse(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toDateFormat(long targetTime) {
        String targetDate = null;
        try {
            targetDate = sKeyDateFormat.format(new Date(targetTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result signals that formatting failed.
        return TextUtils.isEmpty(targetDate) ? "" : targetDate;
    }

}
