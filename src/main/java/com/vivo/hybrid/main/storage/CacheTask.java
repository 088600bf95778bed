/*
 * Holds one row of the cacheTask table and converts it both ways. toValues fills ContentValues
 * with the five data columns for CacheTaskModel's update or insert, and fromCursor reads the same
 * columns back by name.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.database.Cursor;

public class CacheTask {
    public String appId;
    public int type;
    public long deadline;
    public long lastCacheTime;

    public int trailTimes = 0;

    public CacheTask(String appId) {
        this.appId = appId;
    }

    /**
     * _id is never written, so the database assigns it on insert and an update leaves it
     * unchanged.
     */
    public void toValues(ContentValues values) {
        values.put("appId", appId);
        values.put("type", type);
        values.put("deadline", deadline);
        values.put("lastCacheTime", lastCacheTime);
        values.put("trailTimes", trailTimes);
    }

    /**
     * The cursor must already sit on a row and contain all five columns; a missing column gives
     * index -1 and the read fails.
     */
    public static CacheTask fromCursor(Cursor cursor) {
        String appId = cursor.getString(cursor.getColumnIndex("appId"));
        CacheTask cacheTask = new CacheTask(appId);
        cacheTask.type = cursor.getInt(cursor.getColumnIndex("type"));
        cacheTask.deadline = cursor.getLong(cursor.getColumnIndex("deadline"));
        cacheTask.lastCacheTime = cursor.getLong(cursor.getColumnIndex("lastCacheTime"));
        cacheTask.trailTimes = cursor.getInt(cursor.getColumnIndex("trailTimes"));
        return cacheTask;
    }
}
