/*
 * Keeps the time each page of each package was last left, one row per package and path, in the
 * PageHistory table. updatePageHistory updates or inserts that time, queryPageHistory returns the
 * rows left within a number of days as a JSON array newest first, and the delete methods drop rows
 * by age or by package and path. Errors are caught and logged.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageHistoryModel {
    private static final String TAG = "PageHistoryModel";


    public static void updatePageHistory(Context context, String pkgName, String path, String pathUri, long outTime) {
        Logger.info(TAG, "updateStettingByPkg");
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(path) || TextUtils.isEmpty(pathUri)) {
            Logger.info(TAG, "update path history fail,params is null " + pkgName);
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("outTime", outTime);
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            // Only outTime changes on an existing row; pathUri stays as first stored. When no row
            // matched, the other columns are added and a new row is inserted.
            int update = db.update("PageHistory", contentValues, "pkgName = ? AND path = ? ", new String[]{pkgName, path});
            if (update < 1) {
                contentValues.put("pkgName", pkgName);
                contentValues.put("path", path);
                contentValues.put("pathUri", pathUri);
                contentValues.put("outTime", outTime);
                db.insert("PageHistory", null, contentValues);
            }
        } catch (Exception e) {
            Logger.error(TAG, pkgName + " inset page history failed!", e);
        }
    }

    public static JSONArray queryPageHistory(Context context, int dayRange) {
        // 24L makes the product long before it can overflow int; for example dayRange 7 subtracts
        // 7 * 86,400,000 = 604,800,000 from now.
        long startTime = System.currentTimeMillis() - dayRange * 24L * 60 * 60 * 1000;
        Cursor cursor = null;
        JSONArray jsonArray = new JSONArray();
        try {
            SQLiteDatabase database = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            String select = "outTime >= ?";
            String[] selectionArgs = new String[]{String.valueOf(startTime)};
            cursor = database.query("PageHistory", null, select, selectionArgs, null, null, "outTime desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject json = new JSONObject();
                    Object value = cursor.getString(cursor.getColumnIndex("pkgName"));
                    json.put("pkgName", value);
                    value = cursor.getString(cursor.getColumnIndex("path"));
                    json.put("path", value);
                    value = cursor.getString(cursor.getColumnIndex("pathUri"));
                    json.put("pathUri", value);
                    // outTime is read as a string, so the JSON holds it as text, not as a number.
                    value = cursor.getString(cursor.getColumnIndex("outTime"));
                    json.put("outTime", value);
                    jsonArray.put(json);
                }
            } else {
                // A null cursor returns null instead of an empty array; the finally block still
                // runs.
                return null;
            }
        } catch (Exception e) {
            // After an exception, the array built so far is returned, possibly holding only some
            // rows.
            Logger.error(TAG, "failed to query page by packageName!", e);
        }finally {
            org.brivirel.common.utils.PlatformFileUtils.closeQuietly(cursor);
        }
        return jsonArray;
    }

    public static void deletePageHistoryBefore(Context context, int dayRange) {
        // Same cutoff arithmetic as queryPageHistory; rows strictly older than the cutoff go, so
        // rows exactly on it stay.
        long limitTime = System.currentTimeMillis() - dayRange * 24L * 60 * 60 * 1000;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            String where = "outTime < ?";
            String[] whereArgs = new String[]{String.valueOf(limitTime)};
            db.delete("PageHistory", where, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "delete page history failed!", e);
        }
    }

    public static int deletePageHistory(Context context, String pkgName, String path) {
        int delecteCount = 0;
        try {
            SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
            String where = "pkgName = ? and path = ? ";
            // String.valueOf turns a null path into the text null, which then matches only a row
            // whose path is that text.
            String[] whereArgs = new String[]{pkgName, String.valueOf(path)};
            delecteCount = db.delete("PageHistory", where, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "failed to delet page by packageName!", e);
        }
        // 0 when nothing matched or the delete threw.
        return delecteCount;
    }

}
