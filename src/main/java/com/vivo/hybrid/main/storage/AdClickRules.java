/*
 * Records each permission allow or deny event as a row in the PermissionUsage table, reads back
 * grouped counts over a window of whole UTC+8 days, and deletes rows for one app or rows older
 * than 30 days. Inserts and deletes are posted to PlatformExecutors.background(), so they return
 * before the database work runs. The three queries run on the caller's thread and return their
 * JSONArray directly. Every method reaches the database through the shared AppDatabaseHelper
 * instance.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.hybrid.common.util.PermissionUtils;
import com.vivo.hybrid.log.Logger;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.PlatformFileUtils;

public class AdClickRules {

    /**
     * Returns without recording on API levels below 23, or when context, pkg or pers is missing or
     * empty. Otherwise the inserts are queued on the background executor, so the rows may not
     * exist yet when this method returns.
     */
    public static void recordPermissions(Context context, String pkg, String[] pers, boolean allow) {
        Logger.debug("PermissionUsageModel", "update");
        if (!isPlatformSupported()) {
            return;
        }
        if (context == null || TextUtils.isEmpty(pkg) || pers == null || pers.length < 1) {
            Logger.info("PermissionUsageModel", "update fail,params is null pkg = " + pkg + "," + pers);
            return;
        }

        PlatformExecutors.background().post(() -> insertPermissionRecords(context, pers, pkg, allow));
    }

    /**
     * Gate used by recordPermissions and deleteAppRecords. The query methods and
     * deleteExpiredRecords do not check it.
     */
    private static boolean isPlatformSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug("PermissionUsageModel", "No-op for platform versions prior to Android 6.");
            return false;
        }
        return true;
    }

    /**
     * All rows for one call go into a single transaction. Any exception skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch, not just the failing
     * permission.
     */
    private static void insertPermissionRecords(Context context, String[] pers, String pkg, boolean allow) {
        SQLiteDatabase db = null;
        try {
            db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            db.beginTransaction();
            for (int i = 0; i < pers.length; i++){
                ContentValues values = new ContentValues();
                values.put(PermissionUsageSchema.Columns.APP_ID, pkg);
                // The per column stores whatever PermissionUtils.getPermissionName returns for
                // each entry, so queries filtering by per must use that form rather than the raw
                // entry.
                values.put(PermissionUsageSchema.Columns.PER, PermissionUtils.getPermissionName(context, pers[i]));
                // Allow is stored as RESULT_ALLOW (0) and deny as RESULT_DENY (1).
                values.put(PermissionUsageSchema.Columns.RESULT, allow ? PermissionUsageSchema.RESULT_ALLOW : PermissionUsageSchema.RESULT_DENY);
                long stamp = System.currentTimeMillis();
                // Whole minutes since the epoch; for example, stamp 125,000 gives minute 2.
                // queryUsageRecords groups rows by this value.
                long minute = stamp / 60000;
                values.put(PermissionUsageSchema.Columns.TIME, stamp);
                values.put(PermissionUsageSchema.Columns.MINUTE, minute);
                db.insert(PermissionUsageSchema.TABLE_NAME, null, values);
                Logger.debug("PermissionUsageModel", "insert per = " + pers[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("PermissionUsageModel", pkg + " inset per record failed!", e);
        } finally {
            // The inTransaction check means endTransaction runs only after beginTransaction has
            // succeeded; db stays null if opening the database threw.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns one {appId, count} object per app with rows at or after the window start, highest
     * count first. Returns null only if the cursor is null. On an exception it returns the objects
     * read so far, possibly none.
     */
    public static JSONArray queryAppUsage(Context context, int lastday){
        Logger.debug("PermissionUsageModel", "queryAllPer");
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            long today = (System.currentTimeMillis() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
            // today counts whole UTC+8 days since the epoch. Subtracting 8 hours makes start
            // midnight at UTC+8. With lastday = 1 the window opens at today * 86,400,000 -
            // 28,800,000; with lastday = 7 it opens six days earlier.
            long start = (today - ( lastday - 1)) * (24 * 60 * 60 * 1000) - 8 * 60 * 60 * 1000;
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // Grouping by appId with COUNT(*) aliased as count lets "count desc" sort the groups
            // and lets getColumnIndex("count") find the total.
            cursor = db.query(PermissionUsageSchema.TABLE_NAME, new String[]{PermissionUsageSchema.Columns.APP_ID, "COUNT(*) as count" }, PermissionUsageSchema.Columns.TIME + " >= ?", new String[]{String.valueOf(start)}, PermissionUsageSchema.Columns.APP_ID, null, "count desc");
            if (cursor == null) {
                return null;
            }
            while(cursor.moveToNext()){
                JSONObject json = new JSONObject();
                json.put("appId", cursor.getString(cursor.getColumnIndex(PermissionUsageSchema.Columns.APP_ID)));
                // The count is read with getString, so it is stored in the JSON as a string rather
                // than a number.
                json.put("count", cursor.getString(cursor.getColumnIndex("count")));
                array.put(json);
            }
        } catch (Exception e) {
            Logger.error("PermissionUsageModel","", e);
        } finally {
            PlatformFileUtils.closeQuietly(cursor);
        }
        return array;
    }

    /**
     * Uses the same day window as queryAppUsage, restricted to pkg and grouped by per, so each
     * object gives how often one permission was recorded for that app.
     */
    public static JSONArray queryPermissionUsage(Context context, String pkg, int lastday){
        Logger.debug("PermissionUsageModel", "queryAllPer");
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            long today = (System.currentTimeMillis() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
            long start = (today - ( lastday - 1)) * (24 * 60 * 60 * 1000) - 8 * 60 * 60 * 1000;
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(PermissionUsageSchema.TABLE_NAME, new String[]{PermissionUsageSchema.Columns.PER, "COUNT(*) as count" }, PermissionUsageSchema.Columns.TIME + " >= ? and " + PermissionUsageSchema.Columns.APP_ID + " = ? "  , new String[]{String.valueOf(start),  pkg }, PermissionUsageSchema.Columns.PER, null, "count desc");
            if (cursor == null) {
                return null;
            }
            while(cursor.moveToNext()){
                JSONObject json = new JSONObject();
                json.put("per", cursor.getString(cursor.getColumnIndex(PermissionUsageSchema.Columns.PER)));
                json.put("count", cursor.getString(cursor.getColumnIndex("count")));
                array.put(json);
            }
        } catch (Exception e) {
            Logger.error("PermissionUsageModel","", e);
        } finally {
            PlatformFileUtils.closeQuietly(cursor);
        }
        return array;
    }

    /**
     * Groups the rows for one app and permission by result and minute, newest minute first. An
     * allow and a deny in the same minute therefore give two objects, each with its own count.
     */
    public static JSONArray queryUsageRecords(Context context, String pkg, String per, int lastday){
        Logger.debug("PermissionUsageModel", "queryAllPer");
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            long today = (System.currentTimeMillis() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
            long start = (today - ( lastday - 1)) * (24 * 60 * 60 * 1000) - 8 * 60 * 60 * 1000;
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query(PermissionUsageSchema.TABLE_NAME, new String[]{ PermissionUsageSchema.Columns.RESULT, PermissionUsageSchema.Columns.MINUTE,  "COUNT(*) as count" }, PermissionUsageSchema.Columns.TIME + " >= ? and " + PermissionUsageSchema.Columns.APP_ID + " = ? and " + PermissionUsageSchema.Columns.PER + " = ? " , new String[]{String.valueOf(start),  pkg, per }, PermissionUsageSchema.Columns.RESULT + "," + PermissionUsageSchema.Columns.MINUTE , null, PermissionUsageSchema.Columns.MINUTE + " desc");
            if (cursor == null) {
                return null;
            }
            while(cursor.moveToNext()){
                JSONObject json = new JSONObject();
                json.put("result", cursor.getString(cursor.getColumnIndex(PermissionUsageSchema.Columns.RESULT)));
                json.put("minute", cursor.getString(cursor.getColumnIndex(PermissionUsageSchema.Columns.MINUTE)));
                json.put("count", cursor.getString(cursor.getColumnIndex("count")));
                array.put(json);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(json.getLong("minute") * 60000);
            }
        } catch (Exception e) {
            Logger.error("PermissionUsageModel","", e);
        } finally {
            PlatformFileUtils.closeQuietly(cursor);
        }
        return array;
    }

    /**
     * Removes every row for pkg on the background executor. Below API 23 it does nothing.
     */
    public static void deleteAppRecords(Context context, String pkg){
        Logger.debug("PermissionUsageModel", "delete " + pkg);
        if (!isPlatformSupported()) {
            return;
        }

        PlatformExecutors.background().post(()-> deleteAppRecordsSync(context, pkg));
    }

    private static void deleteAppRecordsSync(Context context, String pkg){
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            db.delete(PermissionUsageSchema.TABLE_NAME, PermissionUsageSchema.Columns.APP_ID + " = ?", new String[]{pkg});
        } catch (Exception ex){
            Logger.error("PermissionUsageModel", "failed to delet page by packageName!", ex);
        }
    }

    /**
     * Unlike the other write paths, this has no API-level gate before posting the cleanup.
     */
    public static void deleteExpiredRecords(Context context){
        Logger.debug("PermissionUsageModel", "delete day");
        PlatformExecutors.background().post(()->{
            deleteExpiredRecordsSync(context);
        });
    }

    private static void deleteExpiredRecordsSync(Context context){
        // Keeps today plus the 29 previous UTC+8 days: the cutoff is (today − 29) × 86,400,000 −
        // 28,800,000, the UTC+8 midnight 29 days before today's.
        long today = (System.currentTimeMillis() + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        long expired = (today - ( 30 - 1)) * (24 * 60 * 60 * 1000) - 8 * 60 * 60 * 1000;

        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // The strict "<" keeps a row stamped exactly at the cutoff, matching the ">=" the
            // queries use for their window start.
            db.delete(PermissionUsageSchema.TABLE_NAME, PermissionUsageSchema.Columns.TIME + " < ?", new String[]{String.valueOf(expired)});
        } catch (Exception ex){
            Logger.error("PermissionUsageModel", "failed to delet page by packageName!", ex);
        }
    }
}
