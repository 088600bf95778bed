/*
 * Adapts the generic alarm feature to a vendor clock: inserts go to that clock's content provider,
 * each alarm item is mapped to the provider's columns, and after a successful insert the new row
 * id is broadcast to the clock package. The feature is available only when that clock package is
 * installed. The columns include a weekday repeat bitmask built from the item's day indexes and a
 * precomputed next ring time in milliseconds, which getDaysUntilAlarm moves forward to the first
 * enabled weekday.
 */
package org.brivirel.features.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import org.brivirel.bridge.Request2;
import org.json.JSONArray;

public class Alarm extends org.brivirel.features.Alarm {

    /**
     * Holds the repeat mask from the last parseDaysOfWeek call. When an alarm has no repeat
     * array, that call resets it to zero.
     */
    private int daysOfWeek = 0b0;

    @Override
    protected Uri getAlarmUri() {
        return Uri.parse("content://com.cn.google.AlertClock/alarm");
    }

    @Override
    protected ContentValues getContentValues(AlarmItem mAlarm) {
        ContentValues values = new ContentValues();
        values.put("enabled", 1);
        values.put("hour", mAlarm.hour);
        values.put("minutes", mAlarm.minute);
        // Has to run before the alarmtime put below: parseDaysOfWeek refreshes the daysOfWeek
        // field that the next line reads, so swapping them would compute the time from the
        // previous alarm's mask.
        values.put("daysofweek", parseDaysOfWeek(mAlarm.days));
        values.put("alarmtime", calculateAlarmTime(mAlarm.hour, mAlarm.minute, daysOfWeek));
        values.put("message", mAlarm.message);
        values.put("alert", mAlarm.ringtone);
        // The provider's reminder mode is 2 when the item asks for vibration and 1 otherwise.
        values.put("remindway", mAlarm.vibrate ? 2 : 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            values.put("default_ringtone", 3);
        }
        return values;
    }

    @Override
    protected int insertAlarm(Request2 request, AlarmItem alarm) {
        Activity activity = request.getNativeInterface().getActivity();
        // A result of -1 marks a failed insert, so the clock is only told about a real row id.
        int id = super.insertAlarm(request, alarm);
        if (id != -1) {
            ArrayList<Integer> integers = new ArrayList<>();
            integers.add(id);
            sendAlarmAddBroadcast(activity, integers);
        }
        return id;
    }

    @Override
    protected String getVendor() {
        return "vivo";
    }

    @Override
    public boolean isAvailable(Context context) {
        return PackageUtils2.isPackageInstalled(context, "com.android.BBKClock");
    }


    /**
     * Each entry sets bit i for day index i, because reverse() flips the string before it is read
     * as base 2: [0, 2] gives 10100000, reversed 00000101, mask 5. Entries that do not parse as
     * integers throw NumberFormatException.
     */
    private int parseDaysOfWeek(JSONArray repeat) {
        daysOfWeek = 0b0;
        if (repeat != null) {
            StringBuilder builder = new StringBuilder("00000000");
            for (int i = 0; i < repeat.length(); i++) {
                int index = Integer.parseInt(repeat.opt(i).toString());
                builder.replace(index, index + 1, "1");
            }
            builder.reverse();
            daysOfWeek = Integer.parseInt(builder.toString(), 2);
        }
        return daysOfWeek;
    }

    private void sendAlarmAddBroadcast(Context mActivity, ArrayList<Integer> ids) {
        Intent i = new Intent("vivo.aiagent.action.notify_alarm_data_changed");
        i.setPackage("com.android.BBKClock");
        i.putExtra("operation", "add");
        i.putIntegerArrayListExtra("ids", ids);
        mActivity.sendBroadcast(i);
    }

    private long calculateAlarmTime(int hour, int minutes, int daysOfWeek) {

        // start with now
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);

        // if alarm is behind current time, advance one day
        if (hour < nowHour || hour == nowHour && minutes <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = getDaysUntilAlarm(c, daysOfWeek);
        Logger.debug("Alarm", "calculateAlarm = the addDays is " + addDays);
        // A result of -1 (no repeat days) or 0 (today is enabled) leaves the date as it is.
        if (addDays > 0) c.add(Calendar.DAY_OF_WEEK, addDays);
        return c.getTimeInMillis();
    }

    /**
     * Returns number of days until next alarm date If today is set as the
     * alarm day then this returns 0
     */
    private int getDaysUntilAlarm(Calendar c, int daysOfWeek) {
        if (daysOfWeek == 0)
            return -1;

        // Maps Calendar's Sunday=1..Saturday=7 to Monday=0..Sunday=6, matching the bits from
        // parseDaysOfWeek; a Thursday (5) becomes 3, and with mask 5 (Monday, Wednesday) the loop
        // stops at i=4 on Monday.
        int currentWeekDay = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            int calculatedDay = (currentWeekDay + i) % 7;
            if (isDayEnabled(daysOfWeek, calculatedDay)) {
                return i;
            }
        }
        // Only reached when none of bits 0 to 6 is set, such as a mask with just bit 7.
        return 7;
    }

    private boolean isDayEnabled(int daysOfWeek, int day) {
        return ((daysOfWeek & (1 << day)) > 0);
    }
}
