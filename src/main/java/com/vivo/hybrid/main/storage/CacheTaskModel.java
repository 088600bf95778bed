/*
 * Reads and writes the cacheTask table through the AppDatabaseHelper singleton, matching rows by
 * appId. queryAllCacheTasks loads every row into a map in the calling code. The two update methods
 * share the same update-then-insert logic: one runs inside a Runnable posted to ScheduleWorker,
 * and the other runs directly in the caller. deleteCacheTask removes rows by appId from a posted
 * Runnable. When the database is read-only, each write is skipped with a log line, and only
 * SQLException is caught around the writes.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存任务表的查询、更新与删除
 */
public class CacheTaskModel {
    private static final String TAG = "CacheTaskModel";

    public static Map<String, CacheTask> queryAllCacheTasks(Context context) {

        // Null is returned when the table is empty or the query fails.
        Map<String, CacheTask> cacheTasks = null;

        Cursor cursor = null;
        try {
            AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("cacheTask", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // ConcurrentHashMap rejects null keys, so a row with a null appId makes put throw.
                // The catch logs it, and the entries read before that row are still returned.
                cacheTasks = new ConcurrentHashMap<>();
                while (cursor.moveToNext()) {
                    CacheTask cacheTask = CacheTask.fromCursor(cursor);
                    if (cacheTask != null) {
                        cacheTasks.put(cacheTask.appId, cacheTask);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "query all cacheTasks by package failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cacheTasks;
    }

    public static void updateCacheTaskAsync(final Context context, final CacheTask cacheTask) {
        if (cacheTask == null) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

                    // A read-only database skips the write with only a log line.
                    if (!db.isReadOnly()) {
                        ContentValues values = new ContentValues();
                        cacheTask.toValues(values);
                        // Rows whose appId matches are overwritten with all five columns. A new
                        // row is inserted only when none matched, so repeated saves of one task do
                        // not add rows.
                        int affect = db.update("cacheTask", values, "appId = ?", new String[]{cacheTask.appId});
                        if (affect <= 0) {
                            long insertId = db.insert("cacheTask", null, values);
                            Logger.info(TAG, "updateCacheTask insert, appItem = " + cacheTask.appId + ", insertId = " + insertId);
                        } else {
                            Logger.info(TAG, "updateCacheTask update, appItem = " + cacheTask.appId + ", insertId = " + affect);
                        }
                    } else {
                        Logger.info(TAG, "Failed to get writeable db.");
                    }
                } catch (SQLException e) {
                    Logger.error(TAG, "Failed to update cache task.", e);
                }
            }
        });
    }

    /**
     * Does the same upsert as updateCacheTaskAsync but runs in the calling code, so the write has
     * finished when this returns.
     */
    public static void updateCacheTask(final Context context, final CacheTask cacheTask) {
        if (cacheTask == null) return;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();

            if (!db.isReadOnly()) {
                ContentValues values = new ContentValues();
                cacheTask.toValues(values);
                int affect = db.update("cacheTask", values, "appId = ?", new String[]{cacheTask.appId});
                if (affect <= 0) {
                    long insertId = db.insert("cacheTask", null, values);
                    Logger.info(TAG, "updateCacheTask insert, appItem = " + cacheTask.appId + ", insertId = " + insertId);
                } else {
                    Logger.info(TAG, "updateCacheTask update, appItem = " + cacheTask.appId + ", insertId = " + affect);
                }
            } else {
                Logger.info(TAG, "Failed to get writeable db.");
            }
        } catch (SQLException e) {
            Logger.error(TAG, "Failed to update cache task.", e);
        }
    }

    public static void deleteCacheTask(final Context context, final String appId) {
        // Only a null context is checked before posting.
        if (context == null) return;
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                    if (!db.isReadOnly()) {
                        // Deletes every row with this appId; delete is the number removed, 0 when
                        // none matched.
                        int delete = db.delete("cacheTask", "appId = ?", new String[]{appId});
                        Logger.info(TAG, "deleteCacheTask , CacheTask = " + appId + ", delete = " + delete);
                    } else {
                        Logger.info(TAG, "Failed to get writeable db.");
                    }
                } catch (SQLException e) {
                    Logger.error(TAG, "Failed to delete cache task.", e);
                }
            }
        });
    }
}
