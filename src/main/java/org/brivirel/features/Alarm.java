package org.brivirel.features;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;

import java.util.ArrayList;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.features.adapter.AlarmItem;
import org.json.JSONObject;

/**
 * The system.alarm feature: setAlarm sets the alarm its params give (hour, minute, days, message,
 * ringtone, vibrate). Where the vendor's clock is installed (isAvailable) the alarm goes straight
 * into its provider (getAlarmUri, getContentValues); elsewhere the system's clock app is asked to
 * set it. getProvider answers the vendor whose clock takes the alarms.
 */
public class Alarm extends FeatureExtension {

    public static final String FEATURE_NAME = "system.alarm";
    protected static final String ACTION_SET_ALARM = "setAlarm";
    protected static final String ACTION_GET_PROVIDER = "getProvider";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_SET_ALARM.equals(action)) {
            return setAlarm(request);
        } else if (ACTION_GET_PROVIDER.equals(action)) {
            return new Response2(getVendor());
        }
        return super.invokeInner(request);
    }

    private Response2 setAlarm(Request2 request) throws Exception {
        JSONObject params = request.getJSONParams();
        if (params == null || !params.has("hour") || !params.has("minute")) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "hour and minute are required");
        }
        AlarmItem alarm = AlarmItem.fromParams(params);
        if (alarm.hour < 0 || alarm.hour > 23 || alarm.minute < 0 || alarm.minute > 59) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "invalid hour or minute");
        }
        Activity activity = request.getNativeInterface().getActivity();
        if (isAvailable(activity)) {
            return insertAlarm(request, alarm) != -1 ? Response2.SUCCESS : Response2.ERROR;
        }
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, alarm.hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, alarm.minute)
                .putExtra(AlarmClock.EXTRA_MESSAGE, alarm.message)
                .putExtra(AlarmClock.EXTRA_VIBRATE, alarm.vibrate);
        if (alarm.ringtone != null) {
            intent.putExtra(AlarmClock.EXTRA_RINGTONE, alarm.ringtone);
        }
        if (alarm.days != null && alarm.days.length() > 0) {
            ArrayList<Integer> days = new ArrayList<>();
            for (int i = 0; i < alarm.days.length(); i++) {
                // Index 0 is Monday; Calendar counts Sunday as 1 and Monday as 2.
                days.add((alarm.days.getInt(i) + 1) % 7 + 1);
            }
            intent.putExtra(AlarmClock.EXTRA_DAYS, days);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return new Response2(Response2.CODE_NOT_SUPPORTED_FEATURE, "no clock app to set the alarm");
        }
        activity.startActivity(intent);
        return Response2.SUCCESS;
    }

    /** The provider of the vendor's clock; none in the base, which asks the clock app. */
    protected Uri getAlarmUri() {
        return null;
    }

    /** The row of the vendor's clock provider for alarm. */
    protected ContentValues getContentValues(AlarmItem alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minute);
        values.put("message", alarm.message);
        return values;
    }

    /** Puts alarm in the vendor's clock provider; the new alarm's id, -1 when none was added. */
    protected int insertAlarm(Request2 request, AlarmItem alarm) {
        Context context = request.getNativeInterface().getActivity();
        try {
            Uri uri = context.getContentResolver().insert(getAlarmUri(), getContentValues(alarm));
            return uri == null ? -1 : (int) ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The vendor whose clock takes the alarms. */
    protected String getVendor() {
        return "android";
    }

    /** Whether the vendor's clock (and its provider) is installed. */
    public boolean isAvailable(Context context) {
        return false;
    }
}
