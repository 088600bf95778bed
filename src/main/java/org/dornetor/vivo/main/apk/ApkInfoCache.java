/*
 * Stores and looks up ApkInfoBean rows in the apk_info table of ApkInfoDbHelper's database, by
 * package name or download id. Lookups catch failures and return null. The download id lookup by
 * package returns -1 when nothing is found.
 */
package org.dornetor.vivo.main.apk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.dornetor.sdk.util.SdkLogger;

public class ApkInfoCache {

    /**
     * Upsert by package name: rows with the same pkgName are updated first, and a new row is
     * inserted only when none changed. Returns true if any row was updated or the insert gave a
     * row id; SQLiteDatabase.insert returns -1 on failure.
     */
    public static boolean saveApkInfo(Context context, ApkInfoBean info) {
        if (info == null) {
            SdkLogger.error("ApkInfoCache", "apk info is null");
            return false;
        }
        ApkInfoDbHelper dbOpenHelper = ApkInfoDbHelper.getInstance(context);
        // Opening the database is outside the try, so a failure here reaches the caller.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        info.toContentValues(values);

        long id = -1;
        int count = 0;
        try {
            count = db.update("apk_info", values, "pkgName = ? ",
                new String[]{info.getPackageName()});
        } catch (Exception e){
            // An update that throws leaves count at 0, so the method falls through to an insert.
            SdkLogger.error("ApkInfoCache", "saveApkInfo failed.");
        }

        if (count > 0) {
            SdkLogger.error("ApkInfoCache", "saveApkInfo return with update > 0, update = " + count);
            return true;
        } else {
            id = db.insert("apk_info", null, values);
            SdkLogger.info("ApkInfoCache", "update apk info ," + "info =" + info + ",insert id = " + id);
        }
        return id != -1;
    }

    public static ApkInfoBean getApkInfoByPackageName(Context context, String pkgName) {
        ApkInfoBean result = null;
        Cursor cursor = null;
        try {
            ApkInfoDbHelper dbOpenHelper = ApkInfoDbHelper.getInstance(context);
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            cursor = db.query("apk_info", null, "pkgName = ? ",
                new String[]{pkgName}, null, null, null);
            // Only the first matching row is read. moveToFirst is false on an empty result, which
            // leaves null.
            if (cursor != null && cursor.moveToFirst()) {
                result = ApkInfoBean.fromCursor(cursor);
            }
        } catch (Exception e) {
            SdkLogger.error("ApkInfoCache", "getApkInfoByPackageName failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    public static ApkInfoBean getApkInfoByDownloadId(Context context, long downloadId) {
        ApkInfoBean result = null;
        Cursor cursor = null;
        try {
            ApkInfoDbHelper dbOpenHelper = ApkInfoDbHelper.getInstance(context);
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            cursor = db.query("apk_info", null, "download_id = ? ",
                new String[]{String.valueOf(downloadId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = ApkInfoBean.fromCursor(cursor);
            }
        } catch (Exception e) {
            SdkLogger.error("ApkInfoCache", "getApkInfoByDownloadId failed.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * -1 stands for no row, including when the query failed.
     */
    public static long getDownloadIdByPackageName(Context context, String pkgName) {
        ApkInfoBean info = getApkInfoByPackageName(context, pkgName);
        if (info != null) {
            return info.getDownloadId();
        } else {
            return -1;
        }
    }
}
