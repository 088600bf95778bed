package org.brivirel.vcard.features;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.TimeZone;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.calendar of a card: insert {title, description, startDate, endDate, timezone, allDay,
 * rrule, remindersMinutes} adds the event to the device's first calendar and answers its id.
 */
public class Calendar extends FeatureExtension {

    @Override
    public String getName() {
        return "system.calendar";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if (!"insert".equals(request.getAction())) {
            return BridgeResponse.NO_ACTION;
        }
        JSONObject params = request.getJsonParams();
        if (params == null || TextUtils.isEmpty(params.optString("title"))
                || !params.has("startDate") || !params.has("endDate")) {
            return new BridgeResponse(202, "title, startDate and endDate are required");
        }
        ContentResolver resolver = request.getApplicationContext().getContext().getContentResolver();
        long calendarId = -1;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        }
        if (calendarId < 0) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "no calendar on the device");
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, params.optString("title"));
        event.put(CalendarContract.Events.DESCRIPTION, params.optString("description"));
        event.put(CalendarContract.Events.DTSTART, params.optLong("startDate"));
        event.put(CalendarContract.Events.DTEND, params.optLong("endDate"));
        event.put(CalendarContract.Events.EVENT_TIMEZONE,
                params.optString("timezone", TimeZone.getDefault().getID()));
        event.put(CalendarContract.Events.ALL_DAY, params.optBoolean("allDay") ? 1 : 0);
        if (!TextUtils.isEmpty(params.optString("rrule"))) {
            event.put(CalendarContract.Events.RRULE, params.optString("rrule"));
        }
        Uri inserted = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (inserted == null) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "event not inserted");
        }
        long eventId = Long.parseLong(inserted.getLastPathSegment());
        JSONArray reminders = params.optJSONArray("remindersMinutes");
        for (int i = 0; reminders != null && i < reminders.length(); i++) {
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, reminders.optInt(i));
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        request.getCallback().callback(new BridgeResponse(BridgeResponse.CODE_SUCCESS, eventId));
        return BridgeResponse.NO_RESULT;
    }
}
