package org.brivirel.features.adapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One alarm a setAlarm request asks for: its time, the days it repeats on (indices, 0 for
 * Monday; none for a single alarm), its message, ringtone and whether it vibrates.
 */
public class AlarmItem {

    public int hour;
    public int minute;
    public JSONArray days;
    public String message;
    public String ringtone;
    public boolean vibrate;

    /** The alarm of a setAlarm request's params. */
    public static AlarmItem fromParams(JSONObject params) {
        AlarmItem alarm = new AlarmItem();
        alarm.hour = params.optInt("hour");
        alarm.minute = params.optInt("minute");
        alarm.days = params.optJSONArray("days");
        alarm.message = params.optString("message", "");
        alarm.ringtone = params.optString("ringtone", null);
        alarm.vibrate = params.optBoolean("vibrate", true);
        return alarm;
    }
}
