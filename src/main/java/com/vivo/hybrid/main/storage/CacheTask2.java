/*
 * Holds one pre-cache task row in memory. fillContentValues and fromCursor map the same six
 * RpkPreCache columns in each direction, and fillStatsMap copies the fields into a string map for
 * event reporting.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

public class CacheTask2 {
    // app id
    public String appId;

    // 截止日期
    public long deadline;

    // 尝试次数
    public int trailTimes = 0;

    // 首次添加时间
    public String addTime = null;

    // 唯一ID
    public String uuid = null;

    /**
     * Stored as TEXT and passed through unchanged in both directions.
     */
    public String checkTime = null;

    public CacheTask2(String appId) {
        this.appId = appId;
    }

    /**
     * Writes exactly six columns. An update through these values leaves the table's other columns
     * untouched, and an insert leaves them NULL.
     */
    public void fillContentValues(ContentValues value) {
        value.put(RpkPreCacheSchema.Columns.APP_ID, appId);
        value.put(RpkPreCacheSchema.Columns.DEADLINE, deadline);
        value.put(RpkPreCacheSchema.Columns.TRAIL_TIMES, trailTimes);
        value.put(RpkPreCacheSchema.Columns.QUICK_APP_ADD_TIME, addTime);
        value.put(RpkPreCacheSchema.Columns.UUID, uuid);
        value.put(RpkPreCacheSchema.Columns.CHECK_TIME, checkTime);
    }

    /**
     * Reads the row the cursor is on, without moving it; the cursor must include all six columns
     * by name, as a full-table query does.
     */
    public static CacheTask2 fromCursor(Cursor c) {
        String appId = c.getString(c.getColumnIndex(RpkPreCacheSchema.Columns.APP_ID));
        CacheTask2 task = new CacheTask2(appId);
        task.deadline = c.getLong(c.getColumnIndex(RpkPreCacheSchema.Columns.DEADLINE));
        task.trailTimes = c.getInt(c.getColumnIndex(RpkPreCacheSchema.Columns.TRAIL_TIMES));
        task.addTime = c.getString(c.getColumnIndex(RpkPreCacheSchema.Columns.QUICK_APP_ADD_TIME));
        task.uuid = c.getString(c.getColumnIndex(RpkPreCacheSchema.Columns.UUID));
        task.checkTime = c.getString(c.getColumnIndex(RpkPreCacheSchema.Columns.CHECK_TIME));
        return task;
    }

    public void fillStatsMap(Map<String, String> data, String event) {
        data.put("event", event);
        data.put("appId", appId);
        data.put("deadline", String.valueOf(deadline));
        data.put("trialFrequency", String.valueOf(trailTimes));
        // String.valueOf turns a null uuid into the text "null", whereas a null checkTime is put
        // into the map as null.
        data.put("taskUUID", String.valueOf(uuid));
        data.put("checkTime", checkTime);
    }
}
