/*
 * Computes local-time millisecond boundaries for traffic charts: the midnights around the day
 * containing a time, the month starts before and after it, and SimpleDateFormat patterns that
 * depend on the locale. Each boundary method loads the time into a GregorianCalendar, zeroes the
 * time of day with clearTime, steps by whole days or months, and logs both input and result. The
 * month methods use a fixed cycle day of 1 through setCalendarDay.
 */
package com.vivo.hybrid.main.traffic.view.datetime;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.TrafficUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateCalculator {

    private static String TAG = "DateCalculate";

    /**
     * @return the millisecond end time of this day.
     * like this: yyyy-12-12 00:00:00 milliseconds.
     */
    public static long getTodayEndTime(long currentTime) {
        // Uses the default time zone. The end is local midnight of the day after the one
        // containing currentTime.
        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTimeInMillis(currentTime);
        clearTime(calendar);

        // start of the next calendar day
        calendar.add(Calendar.DATE, 1);
        long todayEndTime = calendar.getTimeInMillis();

        Logger.debug(TAG, "getTodayEndTime() -- currentTime: " + currentTime + " = "
                + TrafficUtils.formatTime(currentTime)
                + ", todayEndTime: " + todayEndTime + " = "
                + TrafficUtils.formatTime(todayEndTime));

        return todayEndTime;
    }

    /**
     * get today start time.
     *
     * @return the millisecond start time of this day.
     * like this: yyyy-12-12 00:00:00 milliseconds.
     */
    public static long getTodayStartTime(long currentTime) {

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTimeInMillis(currentTime);
        // There is no day step here, so a time already at midnight comes back unchanged.
        clearTime(calendar);

        long todayStartTime = calendar.getTimeInMillis();

        Logger.debug(TAG, "getTodayStartTime() -- currentTime: " + currentTime + " = "
                + TrafficUtils.formatTime(currentTime)
                + ", todayStartTime: " + todayStartTime + " = "
                + TrafficUtils.formatTime(todayStartTime));

        return todayStartTime;
    }

    /**
     * Returns the month start strictly before currentTime. The 15th at 10:00 gives that month's
     * 1st at 00:00, but a time exactly at a 1st's midnight equals the candidate, so the branch
     * below steps back a month.
     */
    public static long getLastCycleBoundary(long currentTime) {
        Logger.debug(TAG, "getLastCycleBoundary() -- currentTime: " + currentTime);
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
        cal.setTimeInMillis(currentTime);

        int cycleDay = 1;

        setCalendarDay(cal, cycleDay);

        if (cal.getTimeInMillis() >= currentTime) {
            // Moving to the 1st first keeps the month step from clamping a later day, and
            // setCalendarDay then reapplies the cycle day in the new month.
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.MONTH, -1);
            setCalendarDay(cal, cycleDay);
        }

        long result_time = cal.getTimeInMillis();

        Logger.debug(TAG, "getLastCycleBoundary timeZone: " + timeZoneId + ", sim data: " + cycleDay
                + ", currentTime: " + currentTime + " = " + TrafficUtils.formatTime(currentTime)
                + ", result: " + result_time + " = " + TrafficUtils.formatTime(result_time));

        return result_time;
    }

    /**
     * Returns the month start strictly after currentTime. With cycle day 1 the candidate is this
     * month's 1st, which is at or before currentTime, so the branch advances it; the 15th gives
     * the next month's 1st at 00:00.
     */
    public static long getNextCycleBoundary(long currentTime) {
        Logger.debug(TAG, "getNextCycleBoundary() -- currentTime: " + currentTime);

        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = timeZone.getID();
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
        cal.setTimeInMillis(currentTime);

        int cycleDay = 1;

        setCalendarDay(cal, cycleDay);

        if (cal.getTimeInMillis() <= currentTime) {
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.MONTH, 1);
            setCalendarDay(cal, cycleDay);
        }

        long result_time = cal.getTimeInMillis();
        Logger.debug(TAG, "getNextCycleBoundary timeZone:" + timeZoneId + ", sim data: " + cycleDay + ", currentTime: " + currentTime +
                " = " + TrafficUtils.formatTime(currentTime) + ", result: "
                + result_time + " = " + TrafficUtils.formatTime(result_time));

        return result_time;
    }

    /**
     * Moves cal to midnight on the given day of its month. A day past the month's length gives the
     * month's last second instead: day 31 in a 30-day month goes to the next 1st at 00:00, then
     * back one second to the 30th at 23:59:59.
     */
    private static void setCalendarDay(GregorianCalendar cal, int day) {
        clearTime(cal);

        if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            cal.set(Calendar.DATE, 1);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.SECOND, -1);
        } else {
            cal.set(Calendar.DATE, day);
        }
    }

    /**
     * 设置屏蔽掉时分秒
     */
    private static void clearTime(GregorianCalendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static String getMonthDayPattern(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language code is compared, so any Chinese region gets the month and day
        // markers. Other languages get the dotted form, so month 3 day 5 prints as 3.5.
        if (TextUtils.equals(language, "zh")) {
            return "M月d日";
        }
        return "M.d";
    }

    public static String getMonthPattern(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.equals(language, "zh")) {
            return "M月";
        }
        // MMMM prints the full month name in the formatter's locale.
        return "MMMM";
    }
}
