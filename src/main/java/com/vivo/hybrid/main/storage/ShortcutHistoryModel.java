/*
 * Gives static access to the shortcut history table through the shared AppDatabaseHelper. The two
 * query methods run on the calling thread and return records keyed by appId. removeShortcutHistory
 * and updateShortcutHistory post their work to ScheduleWorker and return before it runs.
 * updateShortcutHistory is an upsert keyed by appId and notifies PointsTaskUtils once the record
 * is saved.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.points.PointsTaskUtils;

import org.brivirel.common.utils.PlatformFileUtils;

import java.util.HashMap;
import java.util.Map;

public class ShortcutHistoryModel {

    /**
     * Returns null, not an empty map, when the table has no rows or the query throws, so callers
     * must check for null. If several rows share an appId, the one read last replaces the earlier
     * ones in the map.
     */
    public static Map<String, ShortcutHistory> getAllShortcutHistories(Context context) {
        Cursor cursor = null;
        Map<String, ShortcutHistory> shortcutHistories = null;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(ShortcutHistoryTable.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                shortcutHistories = new HashMap<>();
                ShortcutHistory item;
                while (cursor.moveToNext()) {
                    item = ShortcutHistory.fromCursor(cursor);
                    if (item != null) {
                        shortcutHistories.put(item.getAppId(), item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ShortcutHistoryModel", "failed to query all ShortcutHistories!", e);
        } finally {
            // Runs on both success and failure so the cursor is always released.
            PlatformFileUtils.closeQuietly(cursor);
        }
        return shortcutHistories;
    }

    /**
     * 查找当日桌面图标创建记录集合
     */
    public static Map<String, ShortcutHistory> getShortcutHistoriesToday(Context context) {
        Cursor cursor = null;
        Map<String, ShortcutHistory> shortcutHistories = null;
        try {
            // Both bounds come from AppsModel.getDayBoundary as epoch milliseconds, and the query
            // below treats both as inclusive.
            long begin = AppsModel.getDayBoundary(true).getTime();
            long end = AppsModel.getDayBoundary(false).getTime();
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // Selection arguments are bound as text; SQLite converts them to numbers for the
            // comparison because the column has INTEGER affinity.
            cursor = db.query(ShortcutHistoryTable.TABLE_NAME, null, ShortcutHistoryTable.COLUMN_LAST_INSTALL_SHORTCUT_TIME
                            + " >= ?" + " and " + ShortcutHistoryTable.COLUMN_LAST_INSTALL_SHORTCUT_TIME + " <= ?",
                    new String[] {String.valueOf(begin), String.valueOf(end)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                shortcutHistories = new HashMap<>();
                ShortcutHistory item;
                while (cursor.moveToNext()) {
                    item = ShortcutHistory.fromCursor(cursor);
                    if (item != null) {
                        shortcutHistories.put(item.getAppId(), item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ShortcutHistoryModel", "failed to query all ShortcutHistories today!", e);
        } finally {
            PlatformFileUtils.closeQuietly(cursor);
        }
        return shortcutHistories;
    }

    /**
     * Deletes every row for appId on the worker and returns at once, so a read made right after
     * may still see the row. An appId with no rows deletes zero rows.
     */
    public static void removeShortcutHistory(Context context, String appId) {
        if (context == null) {
            Logger.warn("ShortcutHistoryModel", "context is null when removeShortcutHistory");
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                String whereClause = ShortcutHistoryTable.COLUMN_APP_ID + " = ?";
                int delete = database.delete(ShortcutHistoryTable.TABLE_NAME, whereClause, new String[] {appId});
                Logger.debug("ShortcutHistoryModel", "removeShortcutHistory, ShortcutHistory = " + appId + ", delete = " + delete);
            }
        });
    }

    /**
     * Update-then-insert: the first save for an appId matches no row, so update returns 0 and a
     * new row is inserted; later saves match that row and update it. The Runnable reads
     * shortcutHistory when it runs, not when posted, so changes made to the object after this call
     * are what get saved.
     */
    public static void updateShortcutHistory(Context context, ShortcutHistory shortcutHistory) {
        if (context == null) {
            Logger.warn("ShortcutHistoryModel", "context is null when updateShortcutHistory");
            return;
        }
        if (shortcutHistory == null) {
            Logger.warn("ShortcutHistoryModel", "shortcutHistory is null when updateShortcutHistory");
            return;
        }
        ScheduleWorker.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = AppDatabaseHelper.getInstance(context).getWritableDatabase();
                ContentValues value = new ContentValues();
                shortcutHistory.toContentValues(value);
                String whereClause = ShortcutHistoryTable.COLUMN_APP_ID + " = ?";
                int update = database.update(ShortcutHistoryTable.TABLE_NAME, value, whereClause, new String[] {shortcutHistory.getAppId()});
                if (update <= 0) {
                    long insert = database.insert(ShortcutHistoryTable.TABLE_NAME, null, value);
                    Logger.debug("ShortcutHistoryModel", "updateShortcutHistory insert, shortcutHistoryItem = " + shortcutHistory.getAppId() + ", insertId = " + insert);
                } else {
                    Logger.debug("ShortcutHistoryModel", "updateShortcutHistory update, shortcutHistoryItem = " + shortcutHistory.getAppId() + ", insertId = " + update);
                }
                // Reached after both the update path and the insert path.
                PointsTaskUtils.notifyShortcutTask(context);
            }
        });
    }
}
