/*
 * Static helpers for the traffic code: a launcher-state snapshot read from a content provider, and
 * local day and month boundaries on millisecond stamps. They also round stamps to two-hour slots,
 * format times and byte sizes, and check for null. Nothing holds state beyond the constant table
 * of unit string resources.
 */
package com.vivo.hybrid.main.traffic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.util.FileUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrafficUtils {

    /**
     * Indexed by how many times formatBytes divided by 1024, from bytes at 0 to terabytes at 4.
     */
    private static final int[] unitLabels = new int[]{
            R.string.byte_translate,
            R.string.kilobyte_translate,
            R.string.megabyte_translate,
            R.string.gigabyte_translate,
            R.string.terabyte_translate
    };

    /**
     * Returns an empty map, never null, when the cursor is null or a read throws; rows read before
     * an exception stay in the map. Rows are keyed by _id, so a repeated id keeps the last row,
     * and isAlive is true only for the value 1.
     */
    public static Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> queryAppStates(Context context) {
        Uri contentUri = org.brivirel.persistence.ProviderUris.getLauncherUri(context);
        Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> entries = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String appId = cursor.getString(cursor.getColumnIndex("appId"));
                    boolean isAlive = cursor.getInt(cursor.getColumnIndex("isAlive")) == 1;
                    long activeAt = cursor.getLong(cursor.getColumnIndex("activeAt"));
                    int appType = cursor.getInt(cursor.getColumnIndex("appType"));
                    org.brivirel.d.LauncherSlotTable.LauncherSlot entry = new org.brivirel.d.LauncherSlotTable.LauncherSlot(id, appId, isAlive, activeAt, appType);
                    entries.put(id, entry);
                }
            }
        } catch (Exception e) {
            Logger.warn("Traffic.Utils", "failed to query by uri.", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
        }

        return entries;
    }

    /**
     * A zero or negative stamp means now. Setting HOUR to 0 and forcing AM gives local midnight in
     * the default time zone; for example, 15:30 becomes 00:00 of the same day.
     */
    public static long startOfDay(long timeStamp) {
        timeStamp = timeStamp > 0 ? timeStamp : System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar.getTimeInMillis();
    }

    /**
     * Adds one calendar day to the day start, so the result is the next local midnight.
     */
    public static long endOfDay(long timeStamp) {
        timeStamp = startOfDay(timeStamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Same rule as startOfDay with the day of month set to 1; for example, 17 May at 09:00 gives 1
     * May at 00:00 local time.
     */
    public static long startOfMonth(long timeStamp) {
        timeStamp = timeStamp > 0 ? timeStamp : System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar.getTimeInMillis();
    }

    /**
     * A new formatter is built per call, so it can be used from any thread; output uses the
     * default time zone.
     */
    public static String formatTime(long timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(timeStamp));
    }

    private static final long TWO_HOURS = 2L * 60L * 60L * 1000L;

    public static long floorToTwoHours(long timeStampMs) {
        // Integer division truncates: 7,199,999 ms gives 0 and 7,200,000 stays 7,200,000. Negative
        // stamps round toward zero.
        long rawTimeStamp = timeStampMs / TWO_HOURS * TWO_HOURS;
        return rawTimeStamp;
    }

    public static long ceilToTwoHours(long timeStampMs) {
        // Adding TWO_HOURS - 1 before dividing rounds up: 7,200,001 gives 14,400,000, while an
        // exact multiple stays unchanged.
        long rawTimeStamp = (timeStampMs + TWO_HOURS - 1) / TWO_HOURS * TWO_HOURS;
        return rawTimeStamp;
    }

    public static int countTwoHourSlots(long timeStampMsStart, long timeStampMsEnd) {
        if (timeStampMsStart < timeStampMsEnd) {
            // Counts whole slots only: 0 to 10,800,000 ms (three hours) gives 1, and an empty or
            // reversed range gives 0.
            int count = (int) ((timeStampMsEnd - timeStampMsStart) / TWO_HOURS);
            return count;
        }
        return 0;
    }

    /**
     * The message is turned into text with String.valueOf, so a null message gives "null".
     */
    public static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    public static String formatBytes(Context context, long count) {
        // Without a context the unit labels cannot be looked up, so an empty string is returned;
        // formatting errors below also return an empty string.
        if (context == null) {
            return "";
        }

        float current = count;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or unit reaches 4, which keeps the index
        // inside unitLabels. For example, 1536 gives 1.5 with the kilobyte label.
        while (4 > unit && 1024.0F <= current) {
            current = current / 1024.0F;
            unit++;
        }
        try {
            String format;
            // Precision follows the raw count: below 1,073,741,824 bytes (1024 cubed) it shows one
            // decimal, otherwise two, so 1.5 times that prints 1.50.
            if (count < 1073741824) {
                format = "%.1f";
            } else {
                format = "%.2f";
            }
            return String.format(format, current) + " " + context.getString(unitLabels[unit]);
        } catch (Exception exception) {
            return "";
        }
    }

}
