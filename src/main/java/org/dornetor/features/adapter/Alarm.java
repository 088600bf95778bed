package org.dornetor.features.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.sdk.util.SdkLogger;

public class Alarm extends org.brivirel.features.Alarm {

    /**
     * Weekday bit mask with bit 0 for Monday, matching the day numbering in daysUntilNext.
     */
    private int daysOfWeek = 0;


    @Override
    protected Uri getAlarmUri() {
        return Uri.parse("content://com.cn.google.AlertClock/alarm");
    }

    @Override
    protected ContentValues buildValues(AlarmInfo alarm) {
        ContentValues alarmContentValues = new ContentValues();
        alarmContentValues.put("enabled", 1);
        alarmContentValues.put("hour", alarm.hour);
        alarmContentValues.put("minutes", alarm.minutes);
        // Must run before the alarmtime line below, which reads the field this call sets.
        alarmContentValues.put("daysofweek", parseDaysOfWeek(alarm.days));
        alarmContentValues.put("alarmtime",
                calculateAlarmTime(alarm.hour, alarm.minutes, daysOfWeek));
        alarmContentValues.put("message", alarm.message);
        alarmContentValues.put("alert", alarm.alert);
        alarmContentValues.put("remindway", alarm.remind ? 2 : 1);
        return alarmContentValues;
    }

    @Override
    protected int scheduleAlarm(ApiRequest request, AlarmInfo alarm) {
        Activity activity = request.getNativeInterface().getActivity();
        int id = super.scheduleAlarm(request, alarm);
        if (id != -1) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(id);
            notifyAlarmChanged(activity, ids);
        }
        return id;
    }

    /**
     * Turns day indices into a bit mask. For example, [0, 2] marks "10100000", which reverses to
     * "00000101" and parses as binary 5, setting bits 0 and 2. A null array returns 0, meaning no
     * repeat days.
     */
    private int parseDaysOfWeek(JSONArray days) {
        daysOfWeek = 0;
        if (days != null) {
            StringBuilder daysStr = new StringBuilder("00000000");
            for (int i = 0; i < days.length(); i++) {
                // A non-numeric entry throws NumberFormatException.
                int day = Integer.parseInt(days.opt(i).toString());
                daysStr.replace(day, day + 1, "1");
            }

            daysStr.reverse();
            daysOfWeek = Integer.parseInt(daysStr.toString(), 2);
        }
        return daysOfWeek;
    }

    private void notifyAlarmChanged(Context context, ArrayList<Integer> ids) {
        Intent intent = new Intent("vivo.aiagent.action.notify_alarm_data_changed");
        intent.setPackage("com.android.BBKClock");
        intent.putExtra("operation", "add");
        intent.putIntegerArrayListExtra("ids", ids);
        context.sendBroadcast(intent);
    }

    /**
     * Given an alarm in hours and minutes, return the time at which it should next ring.
     */
    private long calculateAlarmTime(int hour, int minute, int daysOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        // A time at or before the current minute moves to tomorrow, so the computed time is never
        // in the past.
        if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // -1 (no days set) keeps the one-off time. Example: on Wednesday at 09:00, an alarm for
        // 08:00 on Monday only moves to Thursday, then 4 more days to Monday.
        int addDays = daysUntilNext(c, daysOfWeek);
        SdkLogger.debug("Alarm", "calculateAlarm = the addDays is " + addDays);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c.getTimeInMillis();
    }

    /**
     * Given a set of days of the week on which the user would like an alarm to ring and the day of
     * the week that it is now, return the number of days until the next alarm.
     */
    private int daysUntilNext(Calendar calendar, int daysOfWeek) {
        // Monday is day 0
        int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int dayCount;

        if (daysOfWeek == 0) {
            return -1;
        }
        for (dayCount = 0; dayCount < 7; dayCount++) {
            int day = (today + dayCount) % 7;
            if (isDayEnabled(daysOfWeek, day)) {
                return dayCount;
            }
        }
        // Reached only when the mask is non-zero but bits 0 to 6 are all clear.
        return dayCount;
    }

    /**
     * Return true if alarm is enabled on the given day.
     */
    private boolean isDayEnabled(int daysOfWeek, int day) {
        return (daysOfWeek & (1 << day)) > 0;
    }

    @Override
    protected String getVendor() {
        return "vivo";
    }
}
