/*
 * Static local-time date helpers: midnight at the start and end of the day containing a timestamp,
 * the month-start boundaries just before and just after it, and locale-dependent date patterns for
 * labels. Each boundary method copies the time into a new GregorianCalendar in the default time
 * zone, clears the time of day with resetToMidnight, adjusts the date, and logs input and result.
 */
package org.dornetor.vivo.main.traffic.view.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.traffic.TrafficFormatter;

public class DateCalculator {
    private static String tag = "DateCalculate";

    /**
     * Returns the start of the next day.
     */
    public static long getTodayEndTime(long currentTime) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(currentTime);

        resetToMidnight(calendar);

        calendar.add(Calendar.DATE, 1);
        long todayEndTime = calendar.getTimeInMillis();

        SdkLogger.info(tag, "getTodayEndTime()" + " -- currentTime: " + currentTime + " = " +
                TrafficFormatter.formatDateTime(currentTime) + ", todayEndTime: " + todayEndTime +
                " = " + TrafficFormatter.formatDateTime(todayEndTime));
        return todayEndTime;
    }

    /**
     * Truncates the time of day, so any moment of a day maps to that day's 00:00:00.000;
     * getDayLabel compares against this value.
     */
    public static long getTodayStartTime(long currentTime) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(currentTime);
        resetToMidnight(calendar);

        long todayStartTime = calendar.getTimeInMillis();

        SdkLogger.info(tag, "getTodayStartTime()" + " -- currentTime: " + currentTime + " = " +
                TrafficFormatter.formatDateTime(currentTime) + ", todayStartTime: " +
                todayStartTime + " = " + TrafficFormatter.formatDateTime(todayStartTime));
        return todayStartTime;
    }

    /**
     * The result is always strictly earlier than currentTime. Normally it is the 1st of the
     * current month, but a currentTime exactly at midnight on the 1st steps back a month: 1 March
     * 00:00:00.000 gives 1 February 00:00.
     */
    public static long getLastCycleBoundary(long currentTime) {
        SdkLogger.info(tag, "getLastCycleBoundary()" + " -- currentTime: " + currentTime);
        long res;

        String timeZone = TimeZone.getDefault().getID();
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        cal.setTimeInMillis(currentTime);
        setDayClamped(cal, 1);
        if (cal.getTimeInMillis() >= currentTime) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
            setDayClamped(cal, 1);
        }
        res = cal.getTimeInMillis();

        SdkLogger.info(tag, "getLastCycleBoundary" + " timeZone: " + timeZone + ", sim data: 1" +
                ", currentTime: " + currentTime + " = " +
                TrafficFormatter.formatDateTime(currentTime) + ", result: " + res + " = " +
                TrafficFormatter.formatDateTime(res));
        return res;
    }

    public static long getNextCycleBoundary(long currentTime) {
        SdkLogger.info(tag, "getNextCycleBoundary()" + " -- currentTime: " + currentTime);
        long res;

        String timeZone = TimeZone.getDefault().getID();

        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        cal.setTimeInMillis(currentTime);
        setDayClamped(cal, 1);
        // Midnight on the 1st of the current month is never after currentTime, so this branch
        // always runs and the result is the 1st of the following month; 15 March gives 1 April
        // 00:00.
        if (cal.getTimeInMillis() <= currentTime) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 1);
            setDayClamped(cal, 1);
        }
        res = cal.getTimeInMillis();

        SdkLogger.info(tag, "getNextCycleBoundary" + " timeZone:" + timeZone + ", sim data: 1" +
                ", currentTime: " + currentTime + " = " +
                TrafficFormatter.formatDateTime(currentTime) + ", result: " + res + " = " +
                TrafficFormatter.formatDateTime(res));
        return res;
    }

    /**
     * Sets the given day at midnight. If the month is too short, it clamps to 23:59:59 on the
     * month's last day. With dayOfMonth 1, which every caller passes, the else branch is taken.
     */
    private static void setDayClamped(GregorianCalendar calendar, int dayOfMonth) {
        resetToMidnight(calendar);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayOfMonth > max) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
    }

    private static void resetToMidnight(GregorianCalendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Chinese-language configurations get a pattern with Chinese month and day markers; others get
     * numeric month.day, so 5 March formats as 3.5.
     */
    public static String getDayPattern(Context context) {
        return TextUtils.equals(context.getResources().getConfiguration().locale.getLanguage(), "zh")
                ? "M月d日" : "M.d";
    }

    /**
     * Outside Chinese, MMMM gives the full month name in the formatter's default locale.
     */
    public static String getMonthPattern(Context context) {
        return TextUtils.equals(context.getResources().getConfiguration().locale.getLanguage(), "zh")
                ? "M月" : "MMMM";
    }
}
