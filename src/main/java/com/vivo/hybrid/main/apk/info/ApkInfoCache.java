/*
 * Reads and writes ApkInfoBean records in the apk_info table, keyed by package name or download
 * id. saveApkInfo acts as an upsert: it updates rows with the same package name and inserts only
 * when none changed. Because the schema has no unique constraint, this is what keeps one row per
 * package. The lookups return the first matching row, or null on no match or on error.
 */
package com.vivo.hybrid.main.apk.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brivirel.webviewapp.util.Logger;

public class ApkInfoCache {
    private static final String TAG = "ApkInfoCache";

    public static boolean saveApkInfo(Context context, ApkInfoBean apkInfo) {
        if(apkInfo == null) {
            Logger.error(TAG, "apk info is null");
            return false;
        }

        boolean ok = true;
        int updated = 0;
        SQLiteDatabase db = ApkInfoDatabase.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        apkInfo.toContentValues(values);
        try {
            // If the update throws, updated stays 0 and the insert below is still tried.
            updated = db.update(ApkInfoDatabase.TABLE, values, "pkgName = ? ",
                                new String[] {apkInfo.getPackageName()});
        } catch (Exception e) {
            Logger.error(TAG, "saveApkInfo failed.");
        }

        // Any updated row counts as success, and no insert follows.
        if(updated > 0) {
            Logger.error(TAG, "saveApkInfo return with update > 0, update = " + updated);
            return true;
        }

        // insert returns -1 on failure, which becomes false.
        long id = db.insert(ApkInfoDatabase.TABLE, null, values);
        Logger.info(TAG, "update apk info ,info =" + apkInfo+",insert id = "+id);
        if(id == -1) {
            ok = false;
        }
        return ok;
    }

    public static ApkInfoBean getApkInfoByPackageName(Context context, String pkgName) {
        ApkInfoBean result=null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ApkInfoDatabase.getInstance(context).getReadableDatabase();
            // Only the first row is read if several share the package name.
            cursor = db.query(ApkInfoDatabase.TABLE, null,"pkgName = ? ", new String[]{pkgName}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                result = ApkInfoBean.fromCursor(cursor);
            }
            // Exceptions are logged and null is returned; the cursor is closed in finally on both
            // paths.
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "getApkInfoByPackageName failed.");
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    public static ApkInfoBean getApkInfoByDownloadId(Context context, long downloadId) {
        ApkInfoBean result=null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = ApkInfoDatabase.getInstance(context).getReadableDatabase();
            cursor = db.query(ApkInfoDatabase.TABLE, null,"download_id = ? ", new String[]{String.valueOf(downloadId)}, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                result = ApkInfoBean.fromCursor(cursor);
            }
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "getApkInfoByDownloadId failed.");
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns -1 both when no record exists and when the stored record has no download yet.
     */
    public static long getDownloadIdByPackageName(Context context, String pkgName) {
        ApkInfoBean bean = getApkInfoByPackageName(context, pkgName);
        if(bean != null) {
            return bean.getDownloadId();
        }
        return -1;
    }
}
