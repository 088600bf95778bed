/*
 * Stores pre-cache tasks as CacheTask2 rows in the RpkPreCache table, keyed in practice by appId.
 * queryLegalCacheTasks returns the unexpired tasks and passes each expired one to
 * CacheAppResponse. updateCacheTask updates an existing row or inserts one. removeCacheTask
 * deletes one app's task, optionally reporting it first. clearOldTasks deletes all rows. Every
 * method works synchronously on the caller's thread and catches and logs its own exceptions.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.remote.response.CacheAppResponse;

import java.util.HashMap;
import java.util.Map;

public class RpkPreCacheModel {

    /**
     * 查询未过期的预缓存任务，已过期的任务通知缓存结果
     * @param context
     * @return
     */
    public static Map<String, CacheTask2> queryLegalCacheTasks(Context context) {
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        // The result stays null when the cursor is null, the table is empty, or an exception hits
        // before the map is made. Callers must handle null, not just an empty map.
        Map<String, CacheTask2> tasks = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(RpkPreCacheSchema.TABLE_NAME, null, null,
                    null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                tasks = new HashMap<>();
                while (cursor.moveToNext()) {
                    CacheTask2 task = CacheTask2.fromCursor(cursor);
                    if (null != task) {
                        // A deadline equal to the current time counts as expired. Expired rows are
                        // reported but not deleted here, so they come back on the next query.
                        if (task.deadline > System.currentTimeMillis()) {
                            // If several rows share an appId, the last one read replaces the
                            // earlier ones in the map.
                            tasks.put(task.appId, task);
                        } else {
                            CacheAppResponse.rpkPreCacheResult(context, task.appId, null, -1);
                        }
                    }
                }
                Logger.debug("RpkPreCacheModel",  "RpkPreCacheModel queryLegalCacheTasks over, "
                        + "consume time = " + (System.currentTimeMillis() - start)
                        + ", cursor size = " + cursor.getCount());
            }
        } catch (Exception e) {
            Logger.error("RpkPreCacheModel",
                    "HYBRID_PRECACHE query all cacheTasks by package failed!", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * 更新预缓存任务
     * @param context
     * @param task
     */
    public static void updateCacheTask(Context context, CacheTask2 task) {
        if (null == task) {
            return;
        }
        long prepareLoading = System.currentTimeMillis();

        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues value = new ContentValues();
            task.fillContentValues(value);
            // The update matches every row with this appId. An insert happens only when none
            // matched, which keeps one row per appId through this path.
            int update = db.update(RpkPreCacheSchema.TABLE_NAME, value,
                    "appId = ?", new String[] { task.appId});
            // SQLiteDatabase.insert returns −1 on failure, so a failed insert logs nothing and the
            // task is silently not saved.
            if (0 >= update) {
                long res = db.insert(RpkPreCacheSchema.TABLE_NAME, null, value);
                if (0 < res) {
                    Logger.info("RpkPreCacheModel",
                            "HYBRID_PRECACHE updateCacheTaskSync insert, appItem = "
                            + task.appId + " consume time: "
                                    + (System.currentTimeMillis() - prepareLoading));
                }
            } else {
                Logger.info("RpkPreCacheModel",
                        "HYBRID_PRECACHE updateCacheTaskSync update, appItem = "
                        + task.appId + " consume time: "
                        + (System.currentTimeMillis() - prepareLoading));
            }
        } catch (Exception e) {
            Logger.warn("RpkPreCacheModel",
                    "HYBRID_PRECACHE fail when updateCacheTaskSync : " + e);
        }
    }

    /**
     * 移除预缓存任务
     * @param context
     * @param id
     * @param version
     * @param reportStatus
     */
    public static void removeCacheTask(Context context, String id, String version, int reportStatus) {
        if (null == context) {
            return;
        }
        long prepareLoading = System.currentTimeMillis();
        Cursor targetValue = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
            int removeCount = 0;
            // 1. 查询要删除的值提供给上报
            targetValue = db.query(RpkPreCacheSchema.TABLE_NAME, null,
                    "appId = ?", new String[] { id }, null, null, null);
            // Only the first row matching id is turned into a CacheTask2.
            if (null != targetValue && 0 < targetValue.getCount() && targetValue.moveToNext()) {
                CacheTask2 item = CacheTask2.fromCursor(targetValue);

                // 只删除带有添加时间的任务
                if (null != item && null != item.addTime && 0 < item.addTime.length()) {
                    // 上报
                    if (1 == reportStatus) {
                        // addTime is parsed as epoch milliseconds; for example, 90,500 ms elapsed
                        // becomes stayTime 90 seconds. A non-numeric value throws, the catch below
                        // logs it, and the row is not deleted.
                        long dis = System.currentTimeMillis() - Long.parseLong(item.addTime);
                        Map<String, String> data = new HashMap<>();
                        item.fillStatsMap(data, "remove");
                        data.put("stayTime", String.valueOf(dis / 1000));
                        // Reporting happens only when reportStatus is 1, so this field is always
                        // "1".
                        data.put("status", String.valueOf(reportStatus));
                        data.put("rpk_version", version);
                        ReportHelper2.reportSingleImmediate("00074|022", data);
                    }

                    // Deletes every row with this appId, not only the one that was read.
                    removeCount = db.delete(RpkPreCacheSchema.TABLE_NAME, "appId = ?", new String[] { id });
                }
            }
            Logger.debug("RpkPreCacheModel", "HYBRID_PRECACHE end to removeNormalTaskAndReportSync, appId = "
                    + id + ", delete " + (0 < removeCount ? "success" : "fail")
                    + ", consume time = " + (System.currentTimeMillis() - prepareLoading));
        } catch (Exception e) {
            Logger.warn("RpkPreCacheModel",
                    "HYBRID_PRECACHE fail when removeCacheTask : " + e);
        } finally {
            if (null != targetValue) {
                targetValue.close();
            }
        }
    }

    /**
     * 清除所有预缓存任务
     * @param context
     */
    public static void clearOldTasks(Context context) {
        // Reads all rows, then deletes by each row's appId. Rows sharing an appId go on the first
        // delete and later ones return 0, so removeCount counts the appIds deleted, not the rows.
        Cursor cursor = null;
        try {
            long prepareLoading = System.currentTimeMillis();
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(RpkPreCacheSchema.TABLE_NAME, null, null, null, null,
                    null, null);
            int removeCount = 0;
            if (null != cursor && 0 < cursor.getCount()) {
                while (cursor.moveToNext()) {
                    CacheTask2 item = CacheTask2.fromCursor(cursor);
                    long removedLine = db.delete(RpkPreCacheSchema.TABLE_NAME, "appId = ?",
                            new String[]{item.appId});
                    if (0 < removedLine) {
                        removeCount++;
                    }
                }
            }
            Logger.debug("RpkPreCacheModel", "HYBRID_PRECACHE end to clearOldTasksAndReportSync, delete count = " + removeCount +  "consume time = " + (System.currentTimeMillis() - prepareLoading));
        } catch (Exception e) {
            Logger.error("RpkPreCacheModel",
                    "HYBRID_PRECACHE fail when removeNormalCacheTaskAndReportSync :  " , e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
